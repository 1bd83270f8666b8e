/*
 * Base for the DAO controllers: its constructor opens the app database, wraps it in a DaoMaster
 * and starts a session, from which each subclass sets dao.
 */
package com.zalrovo.wenmingcc.db.sqlite.DBController;

import com.zalrovo.wenmingcc.common.base.MyApplication;
import com.zalrovo.wenmingcc.db.DbHelper;
import com.zalrovo.wenmingcc.db.dao.DaoMaster;
import com.zalrovo.wenmingcc.db.dao.DaoSession;

import org.greenrobot.greendao.AbstractDao;

public abstract class IController {
    protected AbstractDao dao;

    /**
     * 数据库查询工具
     */
    protected DaoSession daoSession;
    /**
     * 数据库
     */
    DaoMaster master;


    protected IController() {
        // Both fields belong to the instance and start null, so each controller builds its own
        // master and session.
        if (master == null) {
            //获取数据库
            master = new DaoMaster(DbHelper.openDatabse(MyApplication.getInstance()));
        }
        if (daoSession == null) {
            daoSession = master.newSession();
        }
    }
}
