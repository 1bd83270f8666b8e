/*
 * Reads, writes and deletes UserTask rows through the user-task DAO taken from the base class's
 * session. A row is identified by user id and task id together. Deletes look the rows up first and
 * do nothing when none match.
 */
package com.zalrovo.wenmingcc.db.sqlite.DBController;

import com.zalrovo.wenmingcc.db.dao.UserTaskDao;
import com.zalrovo.wenmingcc.entity.UserTask;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class UserTaskController extends IController {

    Logger logger = Logger.getLogger(UserTaskController.class);

    public UserTaskController() {
        dao = daoSession.getUserTaskDao();
    }


    public boolean isEmpty() {
        if (dao.queryBuilder().count() > 0) {
            return false;
        }
        return true;
    }

    public void deleteItem(String userId, int taskId) {
        UserTask task = getUserTaskById(userId, taskId);
        if (task != null) {
            dao.delete(task);
        }
    }

    public void deleteItemsByUserId(String userId) {
        if (userId != null) {
            List<UserTask> tasks = getUserTaskListByUserId(userId);
            // The list lookup returns null rather than an empty list, so this check keeps a user
            // with no tasks from reaching deleteInTx. The tasks that are found are deleted in one
            // transaction.
            if (tasks != null) {
                dao.deleteInTx(tasks);
            }
        }

    }

    protected <T> void insertItem(T t) {
        if (t instanceof UserTask) {
            dao.insertOrReplace(t);
        }
    }

    public void insertUserTask(UserTask task) {
        insertItem(task);
    }

    public void insertList(List<UserTask> tasks) {
        if (tasks == null || tasks.size() == 0) {
            return;
        }

        dao.insertOrReplaceInTx(tasks);
    }


    public List<UserTask> getUserTaskListByUserId(String userId) {
        List<UserTask> tasks = dao.queryBuilder().where(UserTaskDao.Properties.UserId.eq(userId)).list();
        if (tasks == null || tasks.size() == 0) {
            tasks = null;
        }
        return tasks;
    }

    public UserTask getUserTaskById(String userId, int taskId) {
        // Task id and user id must both match. limit(1) keeps unique() from throwing on
        // duplicates, and no match gives null.
        return (UserTask) dao.queryBuilder().where(UserTaskDao.Properties.TaskId.eq(taskId),
                UserTaskDao.Properties.UserId.eq(userId)).limit(1).unique();
    }

}
