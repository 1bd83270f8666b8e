/*
 * Keeps UserTask rows, each pairing a user id with a task id, through the session's UserTaskDao,
 * with single and batch inserts that replace rows of the same key and deletes that look rows up
 * first.
 */
package com.zalrovo.shijingshan.db.sqlite.DBController;

import com.zalrovo.shijingshan.db.dao.UserTaskDao;
import com.zalrovo.shijingshan.entity.UserTask;
import com.telsatix.lib.utils.Logger;

import java.util.List;

public class UserTaskController extends IController {

    Logger logger = Logger.getLogger(UserTaskController.class);

    public UserTaskController() {
        super();
        dao = daoSession.getUserTaskDao();
    }

    public boolean isEmpty() {
        return dao.queryBuilder().count() <= 0;

    }

    public void deleteItem(String userId, int taskId) {
        // Deleting a pair that is not stored does nothing.
        UserTask userTask = getUserTaskById(userId, taskId);
        if (userTask != null) {
            dao.delete(userTask);
        }
    }

    public void deleteItemsByUserId(String userId) {
        if (userId != null) {
            // The lookup returns null when the user has no tasks, which the check below turns into
            // a no-op; all found rows are deleted in one transaction.
            List<UserTask> userTasks = getUserTaskListByUserId(userId);
            if (userTasks != null) {
                dao.deleteInTx(userTasks);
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

    public void insertList(List<UserTask> list) {
        if (list != null && list.size() != 0) {
            dao.insertOrReplaceInTx(list);
        }
    }

    public List<UserTask> getUserTaskListByUserId(String userId) {
        List<UserTask> temp = dao.queryBuilder().where(UserTaskDao.Properties.UserId.eq(userId)).list();
        if (temp == null || temp.size() == 0) {
            temp = null;
        }
        return temp;
    }

    public UserTask getUserTaskById(String userId, int taskId) {
        // Both the task id and the user id must match.
        return (UserTask) dao
                .queryBuilder()
                .where(UserTaskDao.Properties.TaskId.eq(taskId), UserTaskDao.Properties.UserId.eq(userId))
                .limit(1)
                .unique();
    }

}
