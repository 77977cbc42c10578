/*
 * Stores timing rows for an app (its id, a formatted start time and a count) in the app_time table
 * of the shared database that BaseHelperDB opens. Every method gets the helper from
 * BaseHelperDB.getInstanceScan(), so BaseHelperDB.init must have run before any of them. Insert
 * and the two deletes hold BaseHelperDB.LOCK_APPDB; queryExist reads without it.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppTimeDB {
	private static final String TABLE_NAME = "app_time";
	private static final String TABLE_FIELD_APPID = "app_id";
	private static final String TABLE_FIELD_START = "start_time";
	private static final String TABLE_FIELD_COUNT_TIME = "count_time";

	/**
	 * Run from BaseHelperDB.onCreate; count_time has TEXT affinity, so the long passed to insert
	 * is kept as its decimal text.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "
				+ TABLE_NAME
				+ " ( "+TABLE_FIELD_APPID+" INTEGER   NOT NULL, "
				+ TABLE_FIELD_START + " TEXT NOT NULL, " + TABLE_FIELD_COUNT_TIME
				+ " TEXT NOT NULL); ");
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; startDate is
	 * epoch milliseconds, so 0 becomes the epoch instant rendered in the local zone.
	 */
	public static long insert(long id, long startDate, long countTime) {
		ContentValues cv = new ContentValues();
		cv.put(TABLE_FIELD_APPID, id);
		Date d=new Date(startDate);
		// "HH" is hour of day 0–23, so midnight is stored as 00. The text uses the default locale
		// and time zone.
		cv.put(TABLE_FIELD_START, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
		cv.put(TABLE_FIELD_COUNT_TIME, countTime);
		synchronized (BaseHelperDB.LOCK_APPDB) {
			BaseHelperDB db = BaseHelperDB.getInstanceScan();
			long result=db.getWritableDatabase().insert(TABLE_NAME, null, cv);
			return result;
		}
	}

	/**
	 * Returns true when app_time holds at least one row and false when it is empty; the finally
	 * block closes the cursor on every return path.
	 */
	public static boolean queryExist(String pkgname) {
			BaseHelperDB db = BaseHelperDB.getInstanceScan();
			Cursor c = null;

			try {
				c = db.getReadableDatabase().rawQuery("SELECT * FROM "
						+ TABLE_NAME, null);
				if (c == null) {
					return false;
				}
				if (c.getCount() <= 0) {
					return false;
				}
				return true;
			} finally {
				if (c != null) {
					c.close();
				}
			}
	}

	/**
	 * A null where clause deletes every row, and the returned value is how many rows were removed
	 * (0 for an empty table).
	 */
	public static long deleteExist() {
		synchronized (BaseHelperDB.LOCK_APPDB) {
			BaseHelperDB db = BaseHelperDB.getInstanceScan();
			long result=db.getWritableDatabase().delete(TABLE_NAME, null,
					null);
			return result;
		}
	}

	/**
	 * Also empties the table, but returns no count and needs an instance.
	 */
	public void clear() {
		synchronized (BaseHelperDB.LOCK_APPDB) {
			BaseHelperDB db = BaseHelperDB.getInstanceScan();
			db.getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME + " WHERE 1=1");
		}
	}
}
