/*
 * Holds one process-wide greenDAO database opened from the file "db". openDatabse must run first,
 * because table creation and dropping use the static handle it sets.
 */
package com.zalrovo.wenmingcc.db;

import android.content.Context;

import com.zalrovo.wenmingcc.db.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DbHelper {

	private static DaoMaster.DevOpenHelper devOpenHelper;

	private static Database db;

	/**
	 * Later calls return the same handle, and once both fields are set the ctx passed in is
	 * ignored.
	 */
	public static  synchronized Database openDatabse( Context ctx) {
		if (devOpenHelper == null)
			devOpenHelper = new DaoMaster.DevOpenHelper(ctx, "db", null);
		if (db == null)
			db = devOpenHelper.getWritableDb();
		return db;

	}

	public static synchronized void createAllTable() {
		// The true flag makes greenDAO skip tables that already exist.
		DaoMaster.createAllTables(db, true);
	}

	public static synchronized void dropAllTable() {
		DaoMaster.dropAllTables(db, true);
	}
}
