/*
 * Stores notification records in a table on the cache database that CachesDB provides. createTable
 * builds the schema, insert writes or overwrites a row keyed by id, queryAll reads every row back
 * into EntityNotification objects, and delete removes one row by id. Both writes hold
 * CachesDB.LOCK_CACHEDB while using the writable database, but the read takes no lock. The
 * timestamp column is written on insert and is not copied into the objects queryAll returns.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsatix.yxdr.model.EntityNotification;

import java.util.ArrayList;

public class NotificationDB {

	public static String TABLE_NAME = "notification";
	public static String TABLE_FIELD_ID = "id";
	public static String TABLE_FIELD_TARGET_ID = "target_id";
	public static String TABLE_FIELD_STARTTIME = "starttime";
	public static String TABLE_FIELD_ENDTIME = "endtime";
	public static String TABLE_FIELD_CONTENT = "content";
	public static String TABLE_FIELD_TITLE = "title";
	public static String TABLE_NAME_TIMESTAMP = "timestamp";
	/**
	 * Column name for the integer timestamp that insert stores with each notification.
	 */
	public static String TABLE_FIELD_TIMESTAMP = "timestampNum";
	
	public static void createTable(SQLiteDatabase database){
		try {
			// The statement has no IF NOT EXISTS, so running it when the table already exists
			// throws; the catch prints the trace and the method returns normally.
			database.execSQL(" CREATE TABLE  "+TABLE_NAME+ " ( "+TABLE_FIELD_ID+" INTEGER PRIMARY KEY , "+
					TABLE_FIELD_TARGET_ID + "  INTEGER NOT NULL, "+
					TABLE_FIELD_STARTTIME + " TEXT NOT NULL, "+
					TABLE_FIELD_ENDTIME + " TEXT NOT NULL, "+
					TABLE_FIELD_TITLE + " TEXT NOT NULL, "+
					TABLE_FIELD_CONTENT + "  TEXT NOT NULL, "+
					TABLE_FIELD_TIMESTAMP+" INTERGER NOT NULL ); ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * startTime and endTime must be non-null, because toString is called on them before anything
	 * is stored.
	 */
	public static long insert(long id,long targetID,String startTime,String endTime,String content,String title,int timestamp){
		ContentValues cv= new ContentValues();
		cv.put(TABLE_FIELD_ID, id);
		cv.put(TABLE_FIELD_TARGET_ID, targetID);
		cv.put(TABLE_FIELD_STARTTIME, startTime.toString());
		cv.put(TABLE_FIELD_ENDTIME, endTime.toString());
		cv.put(TABLE_FIELD_CONTENT, content);
		cv.put(TABLE_FIELD_TITLE, title);
		cv.put(TABLE_FIELD_TIMESTAMP, timestamp);
		long res = -1;
		 synchronized (CachesDB.LOCK_CACHEDB) {
			 SQLiteDatabase db = CachesDB.getWriteableDatabase();
			// replace removes any row with the same primary key id before inserting, so two
			// inserts with id 7 leave only the second one's values; the result is the new row id,
			// or -1 on failure.
			res = db.replace(TABLE_NAME, null, cv);	 
		}
		
		return res;
	}
	
	
	public static ArrayList<EntityNotification> queryAll(Context ctx){
		ArrayList<EntityNotification> nfs = new ArrayList<EntityNotification>();
		SQLiteDatabase db =CachesDB.getReadableDatabase();
		Cursor c = 	db.rawQuery("select * from "+TABLE_NAME, null);
		if(c!=null){
			if(c.getCount()>0){
				c.moveToFirst();
				do {
					EntityNotification nf = new EntityNotification();
					long id  = c.getLong(c.getColumnIndex(TABLE_FIELD_ID));
					long targetID  = c.getLong(c.getColumnIndex(TABLE_FIELD_TARGET_ID));
					String startTime  = c.getString(c.getColumnIndex(TABLE_FIELD_STARTTIME));
					String endTime  = c.getString(c.getColumnIndex(TABLE_FIELD_ENDTIME));
					String content  = c.getString(c.getColumnIndex(TABLE_FIELD_CONTENT));
					String title  = c.getString(c.getColumnIndex(TABLE_FIELD_TITLE));
					
					nf.setID(id);
					nf.setTargetID(targetID);
					// A null or empty start time becomes "0", so callers get a non-empty string;
					// the same rule applies to the end time below.
					if (startTime == null || startTime.equals("")) 
					{
						startTime ="0";
					}
					nf.setStartTime(startTime);
					if (endTime == null || endTime.equals("")) 
					{
						endTime ="0";
					}
					nf.setEndTime(endTime);
					nf.setContent(content);
					nf.setTitle(title);
					nfs.add(nf);
				} while (c.moveToNext());
				c.close();
			}
			c.close();
		}
		return nfs;
	}
	
	/**
	 * Returns the id argument whether or not a row matched, so a missing id still returns that id.
	 */
	public static long delete(long id){ 
		 synchronized (CachesDB.LOCK_CACHEDB) {
			 SQLiteDatabase db = CachesDB.getWriteableDatabase();
			 // The id is appended as a number, so id 42 gives the clause "id=42".
			 db.delete(TABLE_NAME, TABLE_FIELD_ID+"="+id, null);
		}
		return id;
		
	}
}
