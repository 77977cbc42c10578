/*
 * Singleton SQLiteOpenHelper for monitorapp.db, which holds the app_time, origin_game,
 * exist_app_list and other monitor tables. init sets up the message stores, then on its first call
 * runs checkDB and builds the single helper. checkDB may copy a bundled database file on a
 * background thread. Both database getters poll copySuccess every 50 ms until that copy has
 * finished, then reuse one cached handle each under LOCK_COPY_APPDB. Table classes hold LOCK_APPDB
 * around writes, and closeDB takes the same lock on its own thread before closing the write
 * handle.
 */
package com.welsatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsatix.utils.storage.FileUtil;
import com.welsatix.yxdr.Log;

import java.io.File;

public class BaseHelperDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "monitorapp.db";

	/**
	 * Null until init runs and again after release, so table classes that call getInstanceScan
	 * depend on init coming first.
	 */
	private static BaseHelperDB instanceScan = null;


	private static final String MONITORAPP = "monitorapp.db";
	private static final String MONITORAPP_40 = "monitorapp40.db";
	private static final String MONITORAPP_48 = "monitorapp48.db";
	private SQLiteDatabase scanWritedb;
	private SQLiteDatabase scanReaddb;

	/**
	 * Volatile so threads spinning in the getters see the value set by the copy thread.
	 */
	private static volatile boolean copySuccess=false;


	public static BaseHelperDB getInstanceScan() {
		return instanceScan;
	}

	public static void release() {
		instanceScan = null;
	}

	/**
	 * Runs on a new thread so callers don't block; taking LOCK_APPDB keeps the close from landing
	 * in the middle of a table class's write, and any exception is ignored before the cache and
	 * message databases are closed.
	 */
	public static void closeDB() {
		new Thread(){
			@Override
			public void run() {
				if (null != instanceScan) {
					if (null != instanceScan.scanWritedb) {
						try {
							synchronized (LOCK_APPDB) {
								if (instanceScan.scanWritedb.isOpen())
									instanceScan.scanWritedb.close();

								instanceScan.scanWritedb=null;

							}
						} catch (Exception e) {
						}
					}
				}
				CachesDB.closeDB();

				MessageDB.close();

				MessageListDB.close();

			}
		}.start();

	}

	/**
	 * The message stores are created on every call, but the check, copy and helper construction
	 * happen only once.
	 */
	public static void init(Context context, int dbVersion) {
		MessageDB.create(context);
		MessageListDB.create(context);
		if (null == instanceScan) {
			checkDB(context);
			instanceScan = new BaseHelperDB(context);
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Wait until the bundled database has been copied into place.
		while(!copySuccess){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
		
		// Opens a new handle when none is cached or the cached one was closed, for example by
		// closeDB.
		synchronized (LOCK_COPY_APPDB) {
			if (scanReaddb == null || !scanReaddb.isOpen()) {
				scanReaddb = super.getReadableDatabase();
			}
			
			return scanReaddb;
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
				
		while(!copySuccess){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
		
		synchronized (LOCK_COPY_APPDB) {
			if ((scanWritedb == null) || (!scanWritedb.isOpen())) {
				scanWritedb = super.getWritableDatabase();
			}
			return scanWritedb;
		}
	}

	/**
	 * MONITOR_DB_PATH is a directory, so only a missing databases directory triggers the copy; on
	 * first run it is created and the asset is copied in the background, while on later runs
	 * copySuccess is set at once.
	 */
	private static void checkDB(Context context) {
		File dbFile = new File(MONITOR_DB_PATH);
		if (!dbFile.exists()) {
			if (!dbFile.exists()) {
				dbFile.mkdirs();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK_COPY_APPDB) {
						Log.i("BaseHelperDB", "copyDB: " + MONITORAPP);
						FileUtil.copy(getClass().getResourceAsStream("/assets/" + MONITORAPP), MONITOR_DB_PATH + MONITORAPP);

						copySuccess=true;
					}
				}
			}).start();

		}else{
			copySuccess=true;
		}
	}

	/**
	 * Passed to the SQLiteOpenHelper constructor, so raising it makes onUpgrade run on existing
	 * databases.
	 */
	public static int dbVersion = 3;
	private static String MONITOR_DB_PATH = "/data/data/com.welsatix.yxdr/databases/";

	/**
	 * Empty arrays used only as monitors; the copy lock also guards the cached handles.
	 */
	private static final byte[] LOCK_COPY_APPDB=new byte[0];
	public static final byte[] LOCK_APPDB=new byte[0];

	private BaseHelperDB(Context context) {
		super(context, DB_NAME, null, dbVersion);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		MonitorAppDB.createTable(db);
		OriginGameDB.createTable(db);
		AppTimeDB.createTable(db);
		TimeStampDB.createTable(db);
		ExistMonitorAppDB.createTable(db);
		Log.e("cw", "create table finish");
	}

	/**
	 * Only databases older than version 3 gain origin_game, so 2→3 creates it and 3 onward changes
	 * nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 3) {
			OriginGameDB.createTable(db);
			Log.e("ych", "update db...v" + oldVersion + "->v" + newVersion + "...  " + " create table: origin_game.");
		}
		Log.e("cw", "update table finish");
	}
}
