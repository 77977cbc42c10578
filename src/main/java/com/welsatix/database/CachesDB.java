/*
 * Maps picture ids to URLs in the pictureurl table, kept in a separate cache.db whose helper also
 * creates NotificationDB's table. init must run before any other method, because both database
 * getters call the static helper directly. insert, delete and closeDB hold LOCK_CACHEDB, and
 * insert is also synchronized on the class. queryUrl reads without a lock.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;

public class CachesDB {

	private static final String CACHE_DB_FILE_NAME = "cache.db";

	private static final String TABLE_NAME = "pictureurl";
	private static final String TABLE_FIELD_ID = "picture_id";
	private static final String TABLE_URL = "picture_url";

	/**
	 * Full path of cache.db under Const.sdFileRoot, used on SDK levels above 7.
	 */
	private static String CACHE_DB_PATH = Const.sdFileRoot + CACHE_DB_FILE_NAME;

	private static CachesDBHelper cachesDBHelper = null;

	/**
	 * Both columns are UNIQUE, so a REPLACE with an existing URL under a new id deletes the old
	 * row holding that URL.
	 */
	public static void createTable(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE "
				+ TABLE_NAME
				+ " ( "
				+ TABLE_FIELD_ID
				+ " TEXT PRIMARY KEY UNIQUE NOT NULL, "
				+ TABLE_URL
				+ " TEXT UNIQUE NOT NULL" +
				"); ");

	}

	public static final byte[] LOCK_CACHEDB = new byte[0];

	/**
	 * Returns -1 for null or empty arguments, or when the replace throws; otherwise it returns the
	 * row id, and an existing id has its URL overwritten.
	 */
	public static synchronized long insert(String id, String url) {
		long flag = -1;//失败
		if (id == null || url == null) {
			return flag;
		}
		if (id.equals("") || url.equals("")) {
			return flag;
		}
		ContentValues cv = new ContentValues();
		cv.put(TABLE_FIELD_ID, id);
		cv.put(TABLE_URL, url);
		try {
			synchronized (LOCK_CACHEDB) {
				flag = getWriteableDatabase().replaceOrThrow(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			Log.i("", "插入失败");
		}
		return flag;
	}

	/**
	 * Returns null for a null or empty id or when no row matches; otherwise it returns the URL of
	 * the first match.
	 */
	public static String queryUrl(String id) {
		String url = null;
		if (id == null || id.equals("")) {
			return url;
		}
		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.query(TABLE_NAME, new String[] { TABLE_URL }, TABLE_FIELD_ID + " =? ", new String[] { id }, null, null, null);

		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			url = c.getString(c.getColumnIndex(TABLE_URL));
			c.close();
		} else {
			c.close();
		}
		return url;
	}

	public static void delete(String id) {
		if ((id != null) && !"".equals(id)) {
			synchronized (LOCK_CACHEDB) {
				SQLiteDatabase db = getWriteableDatabase();
				db.delete(TABLE_NAME, TABLE_FIELD_ID + " = ?", new String[] { id });
			}
		}
	}

	public static SQLiteDatabase getReadableDatabase() {
		return cachesDBHelper.getReadableDatabase();
	}

	public static SQLiteDatabase getWriteableDatabase() {
		return cachesDBHelper.getWritableDatabase();

	}

	public static void closeDB() {
		synchronized (LOCK_CACHEDB) {
			if (null != cachesDBHelper) {
				try {
					cachesDBHelper.close();
				} catch (Exception e) {

				}

			}
		}
	}

	public static void init(Context cxt) {
		if (null == cachesDBHelper) {
			// Above SDK 7 the helper gets the full path; at 7 or below it gets a bare name, which
			// SQLiteOpenHelper places in the app's private databases directory.
			int sdk = android.os.Build.VERSION.SDK_INT;
			if (sdk > 7) {
				cachesDBHelper = new CachesDBHelper(cxt, CACHE_DB_PATH);
			} else {
				cachesDBHelper = new CachesDBHelper(cxt, CACHE_DB_FILE_NAME);
			}
		}
	}

	private static class CachesDBHelper extends SQLiteOpenHelper {

		/**
		 * onUpgrade does nothing, so raising this value alters no existing table.
		 */
		private static final int version = 3;

		public CachesDBHelper(Context context, String name) {

			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
			NotificationDB.createTable(db);
			Log.i("ych", "create cache tables");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
