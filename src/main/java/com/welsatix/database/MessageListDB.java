/*
 * Keeps one summary row per conversation, keyed by only_id, for the recent-conversations list in
 * its own SQLite database. create must run first to set the static helper. insert updates the
 * conversation's row when Update_message finds it, and otherwise adds a new row. queryList then
 * reads all rows newest first, and writes and close synchronize on LOCK.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.MsgTalk;

import java.util.ArrayList;
import java.util.List;

public class MessageListDB {
	private static SQLiteOpenHelper instance;
	private static final byte[] LOCK = new byte[0];

	public static String TABLE_NAME = "messagesrecent";
	public static String TABLE_FIELD_ID = "id";
	public static String TABLE_FIELD_RECEIVER_ICON = "receiver_icon";
	public static String TABLE_FIELD_RECEIVER_ID = "receiver_id";
	public static String TABLE_FIELD_TIME = "created_at";
	public static String TABLE_FIELD_USER_NAME = "user_name";
	public static String TABLE_FIELD_SENDER_ID = "sender_id";
	/**
	 * Conversation key; insert keeps at most one row per value through its update-or-insert step.
	 */
	public static String TABLE_FIELD_USER_RECEIVER_ID = "only_id";

	private static String DB_NAME = "messagerecent";
	private static int DB_VERSION = 1;

	public static void create(Context context) {
		instance = new MessageDBHelper(context, DB_NAME, DB_VERSION);
	}

	private static SQLiteDatabase getWritableDB() {
		return instance.getWritableDatabase();
	}

	private static SQLiteDatabase getReadableDB() {
		return instance.getReadableDatabase();
	}

	/**
	 * created_at is the only nullable column, so every other field must be set on a MsgTalk passed
	 * to insert.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
				.append(TABLE_FIELD_ID).append(" INTEGER PRIMARY KEY , ")
				.append(TABLE_FIELD_RECEIVER_ICON).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_RECEIVER_ID).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_TIME).append(" TEXT ,")
				.append(TABLE_FIELD_USER_NAME).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_SENDER_ID).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_USER_RECEIVER_ID)
				.append(" TEXT NOT NULL)");
		db.execSQL(sql.toString());
	}

	/**
	 * Errors from closing are swallowed.
	 */
	public static void close() {
		if (instance != null) {
			synchronized (LOCK) {
				try {
					instance.close();
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * Stores only the summary fields, not the message content. The existence check and the write
	 * share one LOCK block, so two calls here for the same key cannot both add a row. On the
	 * update path the local id of msgTalk is left as it was; only a new row sets it, to the row id
	 * or -1.
	 */
	public static void insert(MsgTalk msgTalk) {
		ContentValues cv = new ContentValues();
		cv.put(TABLE_FIELD_RECEIVER_ICON, msgTalk.getIcon());
		cv.put(TABLE_FIELD_RECEIVER_ID, msgTalk.getReceiverId());
		cv.put(TABLE_FIELD_SENDER_ID, msgTalk.getSenderId());
		cv.put(TABLE_FIELD_TIME, msgTalk.getCreateTime());
		cv.put(TABLE_FIELD_USER_NAME, msgTalk.getUserName());
		cv.put(TABLE_FIELD_USER_RECEIVER_ID, msgTalk.getUser_receiverId());
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDB();
			if (Update_message(msgTalk.getUser_receiverId())) {
				String where = TABLE_FIELD_USER_RECEIVER_ID + " = ?";
				db.update(TABLE_NAME, cv, where,
						new String[] { msgTalk.getUser_receiverId() });
			} else {
				msgTalk.setLocalId(db.insert(TABLE_NAME, null, cv));
			}
		}
		Log.d("zqt", "msgTalk.getLocalId(): " + msgTalk.getLocalId());

	}

	/**
	 * Returns true when a row with this only_id already exists; it changes nothing.
	 */
	public static boolean Update_message(String User_receiverId) {
		boolean ishave = false;
		String where = TABLE_FIELD_USER_RECEIVER_ID + " = ?";
		Cursor cursor = getReadableDB().query(TABLE_NAME, null, where,
				new String[] { User_receiverId }, null, null, null);
		if (cursor.getCount() > 0) {
			ishave = true;
		}
		cursor.close();
		return ishave;
	}

	/**
	 * The query sorts by created_at ascending and each row goes to index 0, so the list is newest
	 * first: times 10, 20, 30 give [30, 20, 10].
	 */
	public static List<MsgTalk> queryList() {
		Cursor cursor = getReadableDB().query(TABLE_NAME, null, null, null,
				null, null, TABLE_FIELD_TIME);
		List<MsgTalk> msgTalks = new ArrayList<MsgTalk>();
		if (cursor.getCount() > 0) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				msgTalks.add(0, getMsgTalkFromCursor(cursor));

			}
		}
		cursor.close();
		return msgTalks;
	}

	/**
	 * Fills only the summary fields; content and only_id stay unset on the returned MsgTalk.
	 */
	private static MsgTalk getMsgTalkFromCursor(Cursor cursor) {
		MsgTalk msgTalk = new MsgTalk();
		msgTalk.setLocalId(cursor.getLong(cursor
				.getColumnIndex(TABLE_FIELD_ID)));
		msgTalk.setIcon(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_RECEIVER_ICON)));
		msgTalk.setReceiverId(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_RECEIVER_ID)));
		msgTalk.setCreateTime(cursor.getLong(cursor
				.getColumnIndex(TABLE_FIELD_TIME)));
		msgTalk.setUserName(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_USER_NAME)));
		msgTalk.setSenderId(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_SENDER_ID)));
		return msgTalk;
	}

	/**
	 * Clears every conversation row.
	 */
	public static void deleteAll() {
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDB();
			db.delete(TABLE_NAME, null, null);
		}
	}

	/**
	 * Deletes by row id passed as a string, not by the only_id key.
	 */
	public static void delete(String id) {
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDB();
			String where = TABLE_FIELD_ID + "=? ";
			String[] wherevalue = { id };
			db.delete(TABLE_NAME, where, wherevalue);
		}
	}

	/**
	 * Same helper shape as in MessageDB, but it opens the separate messagerecent database.
	 */
	static class MessageDBHelper extends SQLiteOpenHelper {

		public MessageDBHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
