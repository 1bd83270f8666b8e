/*
 * Base for the table controllers: the constructor opens the app database, wraps it in a DaoMaster
 * and starts a new session, from which each subclass picks its DAO into dao.
 */
package com.zalrovo.shijingshan.db.sqlite.DBController;

import com.zalrovo.shijingshan.common.base.MyApplication;
import com.zalrovo.shijingshan.db.DbHelper;
import com.zalrovo.shijingshan.db.dao.DaoMaster;
import com.zalrovo.shijingshan.db.dao.DaoSession;

import org.greenrobot.greendao.AbstractDao;

abstract public class IController {
    protected AbstractDao dao;
    DaoMaster master;
    protected DaoSession daoSession;

    protected IController() {
        if (master == null) {
            master = new DaoMaster(DbHelper.openDatabse(MyApplication.getInstance()));
        }
        if (daoSession == null) {
            daoSession = master.newSession();
        }
    }

}
