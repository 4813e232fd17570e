/*
 * Keeps one DataBaseForSQLite helper for the whole process. getDbHelper creates and opens it on
 * first use, and the table classes that extend this one then reuse it. closeDbHelper closes it and
 * clears the reference, so the next call opens a new connection.
 */
package com.gartavan.aiyou.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB_Base {
	public DB_Base() {

	}

	private static DataBaseForSQLite instance = null;

	public synchronized static DataBaseForSQLite getDbHelper() {

		if (instance == null) {
			instance =new DataBaseForSQLite();
			instance.openThisConntent();
			instance.getSQLiteHandler();
		}
		return instance;
	}

	public synchronized static SQLiteDatabase getSQLiteDatabase() {

		DataBaseForSQLite dataBaseForSQLite = getDbHelper();

		if (dataBaseForSQLite != null) {
			return dataBaseForSQLite.getSQLiteHandler();
		}else {
			return null;
		}

	}

	public static void closeCursor(Cursor cur) {
		if (cur != null) {
			try {
				cur.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void closeDbHelper() {
		if (null != instance) {
			instance.closeConntent();
		}
		// The reference is cleared even when it was already null, so the next getDbHelper call
		// always builds a new helper.
		instance = null;
	}
}
