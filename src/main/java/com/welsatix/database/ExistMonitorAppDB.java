/*
 * Keeps the list of detected apps (id, package, display name) in the exist_app_list table of
 * BaseHelperDB's database. Writes hold BaseHelperDB.LOCK_APPDB and use REPLACE, so a row with an
 * existing id or package takes the place of the old one. The batch insert and delete each run in
 * one transaction. Readers skip the lock and return one app by package, all ids joined by commas,
 * or lists of names or ids.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.ScanGameList.TargeApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExistMonitorAppDB {
	public static final String TABLE_NAME = "exist_app_list";
	public static final String TABLE_FIELD_APPID = "app_id";
	public static final String TABLE_FIELD_PKG = "package";
	public static final String TABLE_FIELD_NAME = "name";


	/**
	 * app_id is the primary key and package is UNIQUE, so a REPLACE removes any row that conflicts
	 * on either column.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "
				+ TABLE_NAME
				+ " ( "
				+ TABLE_FIELD_APPID
				+ " INTEGER PRIMARY KEY UNIQUE NOT NULL, "
				+ TABLE_FIELD_PKG
				+ " TEXT UNIQUE NOT NULL, "
				+ TABLE_FIELD_NAME +
				" TEXT NOT NULL); ");
	}

	/**
	 * Returns the row id from replace, or -1 when the replace fails.
	 */
	public static long insert(TargeApp targeApp) {
		Log.e("cw", "insert app " + targeApp.getId() + "   "
				+ targeApp.getGameName() + " "
				+ targeApp.getPacketName() );

		ContentValues cv = new ContentValues();
		cv.put(TABLE_FIELD_APPID, targeApp.getId());
		cv.put(TABLE_FIELD_PKG, targeApp.getPacketName());
		cv.put(TABLE_FIELD_NAME, targeApp.getGameName());

		synchronized (BaseHelperDB.LOCK_APPDB) {
			BaseHelperDB db = BaseHelperDB.getInstanceScan();
			long row = db.getWritableDatabase().replace(TABLE_NAME, null,
					cv);
			return row;
		}
	}

	/**
	 * Each row has its own try, so a failing row is logged and skipped and the transaction still
	 * commits the rest; e.g. three apps, one with a null name (NOT NULL violation), returns 2.
	 */
	public static int insertAll(List<TargeApp> apps) {
		int success = 0;
		if ((apps != null) && (apps.size() > 0)) {
			synchronized (BaseHelperDB.LOCK_APPDB) {
				BaseHelperDB db = BaseHelperDB.getInstanceScan();
				SQLiteDatabase sqLiteDatabase= db.getWritableDatabase();
				sqLiteDatabase.beginTransaction();
				for (TargeApp app : apps) {
					try {
						ContentValues cv = new ContentValues();
						cv.put(TABLE_FIELD_APPID, app.getId());
						cv.put(TABLE_FIELD_PKG, app.getPacketName());
						cv.put(TABLE_FIELD_NAME, app.getGameName());
						if (sqLiteDatabase.replaceOrThrow(TABLE_NAME, null,
								cv) > 0) {
							success += 1;
						}
					} catch (Exception e) {
						Log.e("Monitor App DB ", "Insert----Error " +app.getGameName());
					}
				}
				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase .endTransaction();
			}

		}
		return success;
	}
	/**
	 * Returns null for a null package or when nothing matches; the TargeApp made beforehand is
	 * dropped in that case.
	 */
	public static TargeApp query(String pkgName){
		TargeApp targeApp = null;
		if (pkgName == null) {
			return targeApp;
		}
		BaseHelperDB db = BaseHelperDB.getInstanceScan();
		Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM "
				+ TABLE_NAME + " where " + TABLE_FIELD_PKG + " = ?",
				new String[] { pkgName });

		targeApp = new TargeApp();
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			targeApp.setId(c.getLong(c
					.getColumnIndex(TABLE_FIELD_APPID)));
			targeApp.setGameName(c.getString(c
					.getColumnIndex(TABLE_FIELD_NAME)));

			targeApp.setPacketName(c.getString(c
					.getColumnIndex(TABLE_FIELD_PKG)));
			c.close();
		} else {
			c.close();
			targeApp= null;
		}
		return targeApp;
	}

	/**
	 * Deletes by id inside one transaction and counts only the ids that matched a row; a null or
	 * empty list returns 0.
	 */
	public static int deleteAll(List<TargeApp> apps) {
		int suceess = 0;
		if ((apps != null) && (apps.size() > 0)) {
			synchronized (BaseHelperDB.LOCK_APPDB) {
				BaseHelperDB db = BaseHelperDB.getInstanceScan();
				SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
				sqLiteDatabase.beginTransaction();
				for (TargeApp app : apps) {
					int result = sqLiteDatabase.delete(
							TABLE_NAME, TABLE_FIELD_APPID + "=? ",
							new String[] { String.valueOf(app.getId()) });
					if (result > 0) {
						suceess += 1;
					}
				}
				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();
				return suceess;
			}
		}
		return suceess;
	}

	/**
	 * Joins every id with commas and removes the trailing one: ids 5 and 9 give "5,9", and an
	 * empty table gives "".
	 */
	public static String queryGameId() {
		String result = "";
		BaseHelperDB db = BaseHelperDB.getInstanceScan();
		SQLiteDatabase mExistDB = db.getReadableDatabase() ;
		Cursor c =mExistDB.rawQuery("select " + TABLE_FIELD_APPID
				+ " from " + TABLE_NAME, null);
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			do {
				result += c.getString(c
						.getColumnIndex(TABLE_FIELD_APPID))+",";

			} while (c.moveToNext());
		}
		if(result!=null && result.length()>0){
			result=result.substring(0, result.length()-1);
		}
		c.close();
		Log.e("cw", "id is "+result);
		return result;

	}

	/**
	 * Each map holds the single key "name" with one app's name, in cursor order.
	 */
	public static List<Map<String, String>> getqueryGameNameTo() {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		BaseHelperDB db = BaseHelperDB.getInstanceScan();
		Cursor c = db.getReadableDatabase().rawQuery("select " + TABLE_FIELD_NAME
				+ " from " + TABLE_NAME, null);
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			do {
				Map<String, String> map = new HashMap<String, String>();
				map.put(TABLE_FIELD_NAME, c.getString(c
						.getColumnIndex(TABLE_FIELD_NAME)));
				list.add(map);
			} while (c.moveToNext());
		}
		c.close();
		return list;

	}
	/**
	 * The ids come back as strings, read with getString from the INTEGER column.
	 */
	public static List<String> getqueryGameIdTo() {

		List<String> list = new ArrayList<String>();
		BaseHelperDB db = BaseHelperDB.getInstanceScan();
		Cursor c = db.getReadableDatabase().rawQuery("select " + TABLE_FIELD_APPID
				+ " from " + TABLE_NAME, null);
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			do {
				list.add(c.getString(c
						.getColumnIndex(TABLE_FIELD_APPID)));
			} while (c.moveToNext());
		}
		c.close();
		return list;

	}
	/**
	 * Returns -1 for a null package; otherwise it returns the rows removed, at most 1 because
	 * package is UNIQUE.
	 */
	public static int delete(String pkgname) {
		int result = -1;
		if (pkgname != null ) {
			synchronized (BaseHelperDB.LOCK_APPDB) {
				BaseHelperDB db = BaseHelperDB.getInstanceScan();
				result = db.getWritableDatabase().delete(TABLE_NAME,
						TABLE_FIELD_PKG + "=?",
						new String[] { pkgname });
			}
		}
		return result;
	}
}
