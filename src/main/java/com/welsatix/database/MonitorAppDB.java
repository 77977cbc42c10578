/*
 * Keeps the app_list table of monitored apps in the database owned by BaseHelperDB. Each row holds
 * a server id, a package name, a display name and an exist flag. Writes synchronize on
 * BaseHelperDB.LOCK_APPDB, and batch writes run in one transaction. New rows start with exist at
 * 0, and the checkAndUpdateExist methods set it to 1 for matching package names.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.ScanGameList;

import java.util.ArrayList;
import java.util.List;

public class MonitorAppDB {

	public static final String TABLE_NAME = "app_list";
	public static final String TABLE_FIELD_APPID = "app_id";
	public static final String TABLE_FIELD_PKG = "package";
	public static final String TABLE_FIELD_NAME = "name";
	/**
	 * Written as 0 or 1 by the write methods; no query in this class reads it back.
	 */
	public static final String TABLE_FIELD_EXIST = "exist";

	/**
	 * Column order matters: queryALL reads app_id, package and name by positions 0, 1 and 2.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
				.append(TABLE_FIELD_APPID)
				.append(" INTEGER PRIMARY KEY UNIQUE NOT NULL, ")
				.append(TABLE_FIELD_PKG).append(" TEXT UNIQUE NOT NULL, ")
				.append(TABLE_FIELD_NAME).append(" TEXT NOT NULL, ")
				.append(TABLE_FIELD_EXIST).append(" INTEGER )").append(";");

		db.execSQL(sql.toString());
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, for example when the app_id or package
	 * already exists.
	 */
	public static long insert(ScanGameList.TargeApp app) {
		long row;
		ContentValues cv = new ContentValues();
		cv.put(TABLE_FIELD_APPID, app.getId());
		cv.put(TABLE_FIELD_PKG, app.getPacketName());
		cv.put(TABLE_FIELD_NAME, app.getGameName());
		cv.put(TABLE_FIELD_EXIST, 0);
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan()
					.getWritableDatabase();
			row = db.insert(TABLE_NAME, null, cv);
		}
		return row;
	}

	/**
	 * 不知道是否已经存在直接插入
	 */
	public static int insertAll(List<ScanGameList.TargeApp> list) {
		// Counts rows written. replaceOrThrow replaces any row that clashes on app_id or package,
		// so a replaced app's exist flag goes back to 0.
		int success = 0;
		if (list != null && list.size() > 0) {
			synchronized (BaseHelperDB.LOCK_APPDB) {
				SQLiteDatabase db = BaseHelperDB.getInstanceScan()
						.getWritableDatabase();
				db.beginTransaction();
				long result = 0;
				for (ScanGameList.TargeApp gl : list) {
					// An error on one app is logged and skipped; the rest of the batch still
					// commits, since the transaction is marked successful after the loop.
					try {
						ContentValues cv = new ContentValues();
						cv.put(TABLE_FIELD_APPID, gl.getId());
						cv.put(TABLE_FIELD_PKG, gl.getPacketName());
						cv.put(TABLE_FIELD_NAME, gl.getGameName());
						cv.put(TABLE_FIELD_EXIST, 0);
						// Gets a writable handle again if the current one is no longer open.
						if (!db.isOpen()) {
							db = BaseHelperDB.getInstanceScan()
									.getWritableDatabase();
						}
						result = db.replaceOrThrow(TABLE_NAME, null, cv);
						if (result > 0)
							++success;
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Monitor App DB ", "Insert or replace----Error "
								+ gl.getGameName());
					}

				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		return success;
	}

	/**
	 * Deletes by app_id inside one transaction and returns how many apps matched; an id with no
	 * row adds nothing.
	 */
	public static int deleteAll(List<ScanGameList.TargeApp> list) {

		int suceess = 0;
		int result = 0;
		if (list != null && list.size() > 0) {
			synchronized (BaseHelperDB.LOCK_APPDB) {
				SQLiteDatabase db = BaseHelperDB.getInstanceScan()
						.getWritableDatabase();
				db.beginTransaction();
				for (ScanGameList.TargeApp gl : list) {
					String where = TABLE_FIELD_APPID + "=? ";
					String[] wherevalue = { String.valueOf(gl.getId()) };
					result = db.delete(TABLE_NAME, where, wherevalue);
					if (result > 0)
						++suceess;
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		return suceess;

	}

	/**
	 * Returns every app with id, package and name read by column position, without the exist flag;
	 * an empty table gives an empty list.
	 */
	public static ArrayList<ScanGameList.TargeApp> queryALL() {
		ArrayList<ScanGameList.TargeApp> apps = new ArrayList<ScanGameList.TargeApp>();
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + MonitorAppDB.TABLE_NAME, null);

		if (c != null && c.getCount() > 0) {
			ScanGameList.TargeApp app = null;
			c.moveToFirst();
			do {
				app = new ScanGameList.TargeApp();
				app.setId(c.getLong(0));
				app.setPacketName(c.getString(1));
				app.setGameName(c.getString(2));
				apps.add(app);
			} while (c.moveToNext());
		}
		c.close();
		return apps;

	}

	/**
	 * Looks up one app by package name; returns null for a null name or no match. package is
	 * UNIQUE, so at most one row can match.
	 */
	public static ScanGameList.TargeApp query(String pkgname) {
		ScanGameList.TargeApp app = null;

		if (pkgname != null) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan()
					.getReadableDatabase();
			if (!db.isOpen()) {
				db = BaseHelperDB.getInstanceScan().getReadableDatabase();
			}
			Cursor c = db.rawQuery("SELECT * FROM " + MonitorAppDB.TABLE_NAME+" where "+MonitorAppDB.TABLE_FIELD_PKG+" = ?", new String[] { pkgname });
			
			app = new ScanGameList.TargeApp();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				app.setId(c.getLong(c.getColumnIndex(TABLE_FIELD_APPID)));
				app.setGameName(c.getString(c.getColumnIndex(TABLE_FIELD_NAME)));
				app.setPacketName(c.getString(c.getColumnIndex(TABLE_FIELD_PKG)));
				c.close();
			} else {
				c.close();
				app = null;
			}

		}
		return app;
	}

	/**
	 * True when some row has this package name.
	 */
	public static boolean checkExist(String pkgName) {
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + MonitorAppDB.TABLE_NAME
				 + " WHERE "+TABLE_FIELD_PKG+"=?",
				 new String[]{pkgName});
		boolean result = false;
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		c.close();
		return result;

	}

	/**
	 * Marks one package as present and returns the rows changed, which is 0 or 1 since package is
	 * UNIQUE.
	 */
	public static int checkAndUpdateExist(String packageName) {
		int result = 0;
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan()
					.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TABLE_FIELD_EXIST, 1);
			result = db.update(MonitorAppDB.TABLE_NAME, cv, TABLE_FIELD_PKG
					+ "=?", new String[] { packageName });

		}
		return result;
	}

	/**
	 * Marks each listed package found in the table as present, all in one transaction, and returns
	 * how many matched. Packages not in the table are ignored, and apps missing from the list keep
	 * their flag.
	 */
	public static int checkAndUpdateExist(List<PackageInfo> packages) {
		int success = 0;
		int result = 0;
		// One argument array is reused for every update, with its single slot overwritten for each
		// package.
		String[] args = new String[1];
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan()
					.getWritableDatabase();
			db.beginTransaction();
			for (PackageInfo info : packages) {
				args[0] = info.packageName;
				ContentValues cv = new ContentValues();
				cv.put(TABLE_FIELD_EXIST, 1);
				result = db.update(MonitorAppDB.TABLE_NAME, cv, TABLE_FIELD_PKG
						+ "=?", args);
				if (result > 0) {
					success++;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();

		}
		Log.e("Monitor DB updateExist", "Total Success / Size = " + success
				+ " / " + packages.size());
		return success;
	}
}
