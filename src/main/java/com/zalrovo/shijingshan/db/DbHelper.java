/*
 * Holds one process-wide greenDAO database named "db", opened lazily, and creates or drops all DAO
 * tables on it.
 */
package com.zalrovo.shijingshan.db;

import android.content.Context;

import com.zalrovo.shijingshan.db.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DbHelper {
	private static DaoMaster.DevOpenHelper devOpenHelper = null;
	private static Database db = null;

	/**
	 * The table methods use the static db set here, so this must run before them.
	 */
	public static synchronized Database openDatabse(Context context) {
		if (devOpenHelper == null) {
			devOpenHelper = new DaoMaster.DevOpenHelper(context, "db", null);
		}
		if (db == null)
			db = devOpenHelper.getWritableDb();
		return db;
	}

	public static synchronized void createAllTable() {
		DaoMaster.createAllTables(db, true);
	}

	public static synchronized void dropAllTable() {
		DaoMaster.dropAllTables(db, true);
	}

}
