/*
 * Stores one long value per owner string in the time_stamps table of the scan database.
 * insertOrUpdate writes under BaseHelperDB.LOCK_APPDB, while query and queryNo read the value back
 * without the lock and return -1 when no row exists.
 */
package com.welsatix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TimeStampDB {
	public final static String TABLE_NAME = "time_stamps";
	public final static String TABLE_FIELD_OWNER = "owner";
	public final static String TABLE_FIELD_STAMP = "time_long";
	
	public static void createTable(SQLiteDatabase database){
		database.execSQL("CREATE TABLE time_stamps ( owner TEXT PRIMARY KEY UNIQUE NOT NULL, time_long INTEGER );");
	}
	
	public static void insertOrUpdate(String owner, long timeStamp){
		// A null owner is ignored and nothing is written.
		if (owner != null) {
			Object[] obj = new Object[]{owner,new Long(timeStamp)};
			synchronized (BaseHelperDB.LOCK_APPDB) {
				SQLiteDatabase database = BaseHelperDB.getInstanceScan().getWritableDatabase();
				// INSERT OR REPLACE on the owner primary key, so a second call for the same owner
				// overwrites the earlier value.
				database.execSQL("INSERT OR REPLACE INTO "+TABLE_NAME+"("+TABLE_FIELD_OWNER+", "+TABLE_FIELD_STAMP+") VALUES(?, ?)",obj);
			}
		}
	}
	
	public static long query(String owner){
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT "+TABLE_FIELD_STAMP+" FROM "+TABLE_NAME+" WHERE "+TABLE_FIELD_OWNER+"=?", new String[]{owner});
		long res = -1;
		if (c!=null&&c.getCount()>0) {
			c.moveToFirst();
			res = c.getLong(0);
		}
		c.close();
		return res;
	}
	public static long queryNo(String Userid){
		long n=-1;
		// Unlike query, a null id returns -1 without touching the database.
		if(Userid!=null){
			SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
			Cursor c = db.rawQuery("SELECT "+TABLE_FIELD_STAMP+" FROM "+TABLE_NAME+" WHERE "+TABLE_FIELD_OWNER+"=?", new String[]{Userid});
			
			if (c!=null&&c.getCount()>0) {
				c.moveToFirst();
				n = c.getLong(0);
			}
			c.close();
		}
		return n;
	}
}
