/*
 * Stores chat messages in a local SQLite table and reads them back as MsgTalk objects. create must
 * run first to build the static helper that every read and write goes through; writes and close
 * synchronize on LOCK. Each message carries an only_id key that groups one conversation. Reads
 * page through a conversation by created_at, list the current user's conversations, or return the
 * latest message of each.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.MsgTalk;

import java.util.ArrayList;
import java.util.List;

public class MessageDB {
	/**
	 * Null until create runs; any read or write before that throws a NullPointerException.
	 */
	private static SQLiteOpenHelper instance;
	/**
	 * Zero-length array used only as the monitor for writes and close.
	 */
	private static final byte[] LOCK = new byte[0];

	public static String TABLE_NAME = "messages";
	public static String TABLE_FIELD_ID = "id";
	public static String TABLE_FIELD_SENDER_ID = "sender_id";
	public static String TABLE_FIELD_SENDER_ICON = "sender_icon";
	public static String TABLE_FIELD_RECEIVER_ID = "receiver_id";
	public static String TABLE_FIELD_CONTENT = "content";
	public static String TABLE_FIELD_TIME = "created_at";
	/**
	 * Conversation key: delete_all builds it as the user ID followed by the other party's ID, and
	 * queryMyContacts matches it by the current user's ID as a prefix.
	 */
	public static String TABLE_FIELD_USER_RECEIVER_ID = "only_id";
	public static String TABLE_FIELD_USER_NAME = "user_name";
	public static String TABLE_FIELD_MAIN_ICON = "main_icon";
	public static String TABLE_FIELD_IS_DISPLAYTIME = "is_displaytime";

	private static String DB_NAME = "message";
	private static int DB_VERSION = 1;

	/**
	 * Replaces any earlier helper without closing it; the database file opens on the first get
	 * call, and onCreate builds the table at that point.
	 */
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
	 * Errors from closing are swallowed, so callers never see a failure here.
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
	 * Called from the helper's onCreate. created_at is the only nullable column, so a MsgTalk with
	 * any other field null makes insert return -1.
	 */
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
				.append(TABLE_FIELD_ID)
				.append(" INTEGER PRIMARY KEY , ")
				.append(TABLE_FIELD_SENDER_ID).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_SENDER_ICON).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_RECEIVER_ID).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_MAIN_ICON).append(" TEXT NOT NULL ,")
				.append(TABLE_FIELD_TIME).append(" TEXT ,")
				.append(TABLE_FIELD_CONTENT).append(" TEXT NOT NULL,")
				.append(TABLE_FIELD_USER_NAME).append(" TEXT NOT NULL,")
				.append(TABLE_FIELD_USER_RECEIVER_ID).append(" TEXT NOT NULL ")
				.append("); ");
		db.execSQL(sql.toString());
	}

	/**
	 * SQLite assigns the id; the returned row id, or -1 when the insert fails, is written back as
	 * the message's local id.
	 */
	public static void insert(MsgTalk msgTalk) {
		ContentValues cv = new ContentValues();
		cv.put(TABLE_FIELD_SENDER_ID, msgTalk.getSenderId());
		cv.put(TABLE_FIELD_SENDER_ICON, msgTalk.getSenderIcon());
		cv.put(TABLE_FIELD_RECEIVER_ID, msgTalk.getReceiverId());
		cv.put(TABLE_FIELD_CONTENT, msgTalk.getContent());
		cv.put(TABLE_FIELD_TIME, msgTalk.getCreateTime());
		cv.put(TABLE_FIELD_USER_RECEIVER_ID, msgTalk.getUser_receiverId());
		cv.put(TABLE_FIELD_USER_NAME, msgTalk.getUserName());
		cv.put(TABLE_FIELD_MAIN_ICON, msgTalk.getIcon());
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDB();
			msgTalk.setLocalId(db.insert(TABLE_NAME, null, cv));
		}
		Log.d("zqt", "msgTalk.getLocalId(): " + msgTalk.getLocalId());
	}

	/**
	 * Returns up to pageSize messages of one conversation that are older than createTime, oldest
	 * first; a createTime of 0 or less starts from the newest. With times 10, 20, 30, 40,
	 * createTime 35 and pageSize 2, rows 30 and 20 are picked and returned as [20, 30].
	 */
	public static List<MsgTalk> query(String userReceiverId, long createTime,
			int pageSize) {
		String where = TABLE_FIELD_USER_RECEIVER_ID + " = ?";
		String[] whereArgs = null;
		if (createTime > 0) {
			where = "(" + where + ") AND " + TABLE_FIELD_TIME + " < ?";
			// The time is bound as a string, matching the TEXT column type.
			whereArgs = new String[] { userReceiverId, "" + createTime };
		} else {
			whereArgs = new String[] { userReceiverId };
		}

		return query(where, whereArgs, pageSize, null);
	}

	/**
	 * Returns one latest message per conversation of the current user, each passed through
	 * convertContent, in the order queryMyContacts returns them; conversations with no row are
	 * skipped.
	 */
	public static List<MsgTalk> queryLastRecords() {
		List<MsgTalk> lastMsgTalks = new ArrayList<MsgTalk>();
		List<String> userReceiverIds = queryMyContacts();
		for (String userReceiverId : userReceiverIds) {
			MsgTalk lastMsgTalk = getLastMsgTalk(userReceiverId);
			if (lastMsgTalk == null) {
				continue;
			}
			lastMsgTalk.convertContent();
			lastMsgTalks.add(lastMsgTalk);
		}
		return lastMsgTalks;
	}

	/**
	 * Returns the distinct only_id values that begin with the signed-in user's ID, or an empty
	 * list when no user is signed in. With user ID 12 and stored keys 1234, 125 and 3412, the
	 * result holds 1234 and 125.
	 */
	private static List<String> queryMyContacts() {
		CurrentUser user = OpenFeintInternal.getInstance().getCurrentUser();
		List<String> userReceiverIds = new ArrayList<String>();
		if (user != null) {
			String selection = TABLE_FIELD_USER_RECEIVER_ID + " LIKE ? ";
			String[] selectionArgs = { user.userID() + "%" };
			// The leading true makes this SELECT DISTINCT, so each conversation appears once.
			Cursor cursor = getReadableDB().query(true, TABLE_NAME,
					new String[] { TABLE_FIELD_USER_RECEIVER_ID }, selection,
					selectionArgs, null, null, null, null);
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					userReceiverIds.add(cursor.getString(cursor
							.getColumnIndex(TABLE_FIELD_USER_RECEIVER_ID)));
				}
			}
			cursor.close();
		}
		return userReceiverIds;
	}

	/**
	 * Orders the conversation by created_at descending with LIMIT 1 to take its newest row;
	 * returns null when the conversation has none.
	 */
	private static MsgTalk getLastMsgTalk(String userReceiverId) {
		String selection = TABLE_FIELD_USER_RECEIVER_ID + " =? ";
		String[] selectionArgs = { userReceiverId };
		Cursor cursor = getReadableDB().query(TABLE_NAME, null, selection,
				selectionArgs, null, null, TABLE_FIELD_TIME + " DESC", "1");
		MsgTalk msgTalk = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			msgTalk = getMsgTalkFromCursor(cursor);
		}

		cursor.close();
		return msgTalk;
	}

	/**
	 * A pageSize of 0 or more becomes the LIMIT, so 0 yields an empty list; a negative pageSize
	 * returns every match. Rows arrive newest first and each is inserted at index 0, so rows 30,
	 * 20, 10 become [10, 20, 30].
	 */
	private static List<MsgTalk> query(String where, String[] whereArgs,
			int pageSize, String gruopBy) {
		Cursor cursor = null;
		if (pageSize >= 0) {
			cursor = getReadableDB().query(TABLE_NAME, null, where, whereArgs,
					gruopBy, null, TABLE_FIELD_TIME + " DESC",
					pageSize + "");
		} else {
			cursor = getReadableDB().query(TABLE_NAME, null, where, whereArgs,
					gruopBy, null, TABLE_FIELD_TIME + " DESC");
		}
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
	 * Maps one row onto a new MsgTalk by column name; created_at is read back as a long although
	 * the column is declared TEXT.
	 */
	private static MsgTalk getMsgTalkFromCursor(Cursor cursor) {
		MsgTalk msgTalk = new MsgTalk();
		msgTalk.setLocalId(cursor.getLong(cursor
				.getColumnIndex(TABLE_FIELD_ID)));
		msgTalk.setSenderId(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_SENDER_ID)));
		msgTalk.setSenderIcon(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_SENDER_ICON)));
		msgTalk.setReceiverId(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_RECEIVER_ID)));
		msgTalk.setContent(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_CONTENT)));
		msgTalk.setUser_receiverId(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_USER_RECEIVER_ID)));
		msgTalk.setCreateTime(cursor.getLong(cursor
				.getColumnIndex(TABLE_FIELD_TIME)));
		msgTalk.setUserName(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_USER_NAME)));
		msgTalk.setIcon(cursor.getString(cursor
				.getColumnIndex(TABLE_FIELD_MAIN_ICON)));
		return msgTalk;
	}

	public static void delete(long localId) {
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDB();
			String where = TABLE_FIELD_ID + "=?";
			String[] wherevalue = { localId + "" };
			db.delete(TABLE_NAME, where, wherevalue);
		}
	}

	/**
	 * Deletes a whole conversation. The key is the two IDs joined with no separator, so userId 12
	 * and sendId 34 match only_id 1234.
	 */
	public static void delete_all(String userId, String sendId) {
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDB();
			String where = TABLE_FIELD_USER_RECEIVER_ID + "=? ";
			String[] wherevalue = { userId + sendId };
			db.delete(TABLE_NAME, where, wherevalue);
		}

	}

	/**
	 * onCreate runs once, when the message database file does not exist yet.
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
