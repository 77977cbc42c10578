/*
 * Keeps a list of games from a scan list in origin_game_list on the scan database from
 * BaseHelperDB.getInstanceScan(), with an exist flag marking whether each package is installed.
 * insertAll writes apps with that flag taken from the installed package list, the
 * checkAndUpdateExist methods change it later, and the queries return all rows, installed rows,
 * their ids joined into one string, or a single lookup by package or app id. Every write holds
 * BaseHelperDB.LOCK_APPDB, the batch writes run inside one transaction each, and reads take no
 * lock.
 */
package com.welsatix.database;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.model.ScanGameList.TargeApp;

import java.util.ArrayList;
import java.util.List;

public class OriginGameDB {
	
	public final static String TABLE_NAME = "origin_game_list";
	public final static String TABLE_FIELD_APPID = "app_id";
	public final static String TABLE_FIELD_PKG = "package";
	public final static String TABLE_FIELD_NAME = "name";
	public final static String TABLE_FIELD_EXIST = "exist";
	
	public static void createTable(SQLiteDatabase database){
		// Both app_id and package are unique, so a row that repeats either one conflicts with an
		// existing row.
		database.execSQL("CREATE TABLE origin_game_list ( app_id INTEGER PRIMARY KEY UNIQUE NOT NULL, package TEXT UNIQUE NOT NULL, name TEXT NOT NULL, exist INTEGER );");
		Log.e("ych", "create tabale : "+TABLE_NAME);
	}
	
	public static long insert(TargeApp app){
		ContentValues cv = new ContentValues();
		cv.put(TABLE_FIELD_APPID, app.getId());
		cv.put(TABLE_FIELD_PKG, app.getPacketName());
		cv.put(TABLE_FIELD_NAME, app.getGameName());
		// Unlike insertAll, insert does not check installation and always starts the flag at 0.
		cv.put(TABLE_FIELD_EXIST, 0);
		long result = 0;
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan().getWritableDatabase();
			// SQLiteDatabase.insert returns -1 instead of overwriting when the app id or package
			// already exists.
			result = db.insert(TABLE_NAME, null, cv);
		}
		return result;
	}
	
	
	/**
	 * insert or replace
	 * @param apps  from scanlist
	 * @return successd insert
	 */
	
	public static int insertAll(List<TargeApp> apps){
		int successed = 0;
		if (apps == null || apps.size() <= 0) {
			return 0;
		}
		synchronized (BaseHelperDB.LOCK_APPDB) {
			// The installed list is fetched once, so every app in the batch is matched against the
			// same snapshot.
			List<PackageInfo> installed = YXDRApplication.getInstance().getInstalledPackages();
			SQLiteDatabase db = BaseHelperDB.getInstanceScan().getWritableDatabase();
			db.beginTransaction();
			for(TargeApp app:apps){
				long resultId = 0;
				try {
					ContentValues cv = new ContentValues();
					cv.put(TABLE_FIELD_APPID, app.getId());
					cv.put(TABLE_FIELD_PKG, app.getPacketName());
					cv.put(TABLE_FIELD_NAME, app.getGameName());
					cv.put(TABLE_FIELD_EXIST, installedPackage(installed, app.getPacketName()) == true ? 1:0);
					if (!db.isOpen()) {
						db = BaseHelperDB.getInstanceScan().getWritableDatabase();
					}
					// replaceOrThrow drops any row that conflicts on app_id or package and then
					// inserts; an error is caught below, so one bad app is logged and the loop
					// goes on.
					resultId = db.replaceOrThrow(TABLE_NAME, null, cv);
					if (resultId > 0) {
						successed++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Monitor App DB ", "Insert or replace----Error "+app.getGameName());
				}
				
			}
			// The transaction is committed even if some rows failed, because each failure was
			// already caught inside the loop.
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}
		return successed;
	}
	
	
	/**
	 * Linear scan of the installed packages that returns true at the first exact name match.
	 */
	private static boolean installedPackage(List<PackageInfo> allPackage , String packageName){
		boolean installed = false;
		for(PackageInfo pi:allPackage){
			if (pi.packageName.equals(packageName)) {
				Log.e("OriginGameDB", "installed: "+packageName);
				installed = true;
				return installed;
			}
		}
		
		return installed;
	}
	
	/**
	 * 
	 * @param apps from scanlist
	 * @return nums successed
	 */
	
	public static int deleteAll(List<TargeApp> apps){
		int suceess = 0;
		if (apps == null || apps.size() <= 0) {
			return 0;
		}
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan().getWritableDatabase();
			db.beginTransaction();
			for(TargeApp app:apps){
				int result = 0;
				// The app id is bound as a string argument; delete returns how many rows matched,
				// so only apps that were stored add to the count.
				result = db.delete(TABLE_NAME, TABLE_FIELD_APPID+"=? ", new String[]{String.valueOf(app.getId())});
				if (result > 0) {
					suceess++;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		return suceess;
	}
	
	public static ArrayList<TargeApp> queryALL(){
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_NAME, null);
		ArrayList<TargeApp> apps = new ArrayList<TargeApp>();
		if (c!=null&&c.getCount()>0){
		 c.moveToFirst();
			do {
				TargeApp app = new TargeApp();
				// Columns are read by position 0, 1 and 2, which follow the create order app_id,
				// package, name; the exist flag is not read.
				app.setId(c.getLong(0));
				app.setPacketName(c.getString(1));
				app.setGameName(c.getString(2));
				apps.add(app);
			} while (c.moveToNext());
		}
		c.close();
		return apps;
	}
	
	
	public static ArrayList<TargeApp> queryInstalled(){
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		// Same mapping as queryALL, limited to rows whose exist flag is 1.
		Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_NAME + " WHERE exist = 1", null);
		ArrayList<TargeApp> apps = new ArrayList<TargeApp>();
		if (c!=null&&c.getCount()>0){
		 c.moveToFirst();
			do {
				TargeApp app = new TargeApp();
				app.setId(c.getLong(0));
				app.setPacketName(c.getString(1));
				app.setGameName(c.getString(2));
				apps.add(app);
			} while (c.moveToNext());
		}
		c.close();
		return apps;
	}
	//根据安装将列表中安装游戏的游戏ID提取出来
	public static String  queryGameId(){
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_NAME + " WHERE exist = 1", null);
		String s = "";
		if (c!=null&&c.getCount()>0){
		 c.moveToFirst();  
			do{
				// Ids 5 and 9 build "5,9," here, and the trim below turns that into "5,9"; with no
				// rows the result stays "".
				s =s+c.getString(c.getColumnIndex(TABLE_FIELD_APPID)) + ",";
			}while (c.moveToNext());
		}
		if(s!=null&&s.length()>0)s = s.substring(0, s.length()-1);
		c.close();
		Log.e("cw", "id is "+s);
		return s;
		
	}
	
	/**
	 * Returns null for a null name or for a package that has no row.
	 */
	public static TargeApp query(String pkgname){
		if (pkgname == null) {
			return null;
		}
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		if (!db.isOpen()) {
			db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		}
		Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_NAME+" where package = ?", new String[]{pkgname});
		TargeApp app = new TargeApp();
		if (c!=null&&c.getCount()>0){
		 c.moveToFirst();
		 app.setId(c.getLong(c.getColumnIndex(TABLE_FIELD_APPID)));
		 app.setGameName(c.getString(c.getColumnIndex(TABLE_FIELD_NAME)));
		 app.setPacketName(c.getString(c.getColumnIndex(TABLE_FIELD_PKG)));
		 c.close();
		}else{
			c.close();
			return null;
		}
		
		return app;
	}
	
	/**
	 * The argument is compared with app_id, so it must hold an app id as text; the result is the
	 * stored package for that id, or null.
	 */
	public static String query_gameId(String pkgname){
		if (pkgname == null) {
			return null;
		}
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		if (!db.isOpen()) {
			db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		}
		Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_NAME+" where app_id = ?", new String[]{pkgname});
		String s= "";
		if (c!=null&&c.getCount()>0){
		 c.moveToFirst();
		 s=c.getString(c.getColumnIndex(TABLE_FIELD_PKG));
			c.close();
		}else{
			c.close();
			return null;
		}
		return s;
	}
	
	
	
	
	public static boolean checkExist(String pkgName){
		SQLiteDatabase db = BaseHelperDB.getInstanceScan().getReadableDatabase();
		// True only when the package is stored and its flag is 1; a null name is turned into the
		// text "null" by String.valueOf.
		Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_NAME+" where package = ? AND exist = 1", new String[]{String.valueOf(pkgName)});
		boolean isExist = false;
		if (c!=null&&c.getCount()>0){
			isExist = true;
		 
		}
		c.close();
		return isExist;
	}
	
	/**
	 * 
	 * @param packageName
	 * @param exist  true if exist
	 */
	
	public static int checkAndUpdateExist(String packageName,boolean exist){
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan().getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TABLE_FIELD_EXIST, (exist == true) ? 1:0 );
			int count = db.update(TABLE_NAME, cv, TABLE_FIELD_PKG +"=?", new String[]{packageName});
			return count;
			
		}
	}
	
	/**
	 * Only sets the flag to 1 for listed packages; rows whose package is absent from the list keep
	 * their current flag.
	 */
	public static int checkAndUpdateExist(List<PackageInfo> packages){
		int success = 0;
		int row=0;
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan().getWritableDatabase();
			db.beginTransaction();
			for(PackageInfo pi : packages){
				row = 0;
				ContentValues cv = new ContentValues();
				cv.put(TABLE_FIELD_EXIST, 1);
				row = db.update(TABLE_NAME, cv, TABLE_FIELD_PKG +"=?", new String[]{pi.packageName});
				if (row>0) {
					success++;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		Log.e("Monitor DB updateExist", "Total Success / Size = "+success+" / "+packages.size());
		return success;
	}
	
	public static int clean(){
		int suceess = 0;
		synchronized (BaseHelperDB.LOCK_APPDB) {
			SQLiteDatabase db = BaseHelperDB.getInstanceScan().getWritableDatabase();
			// With a null where clause, delete removes every row and returns how many it removed.
			suceess = db.delete(TABLE_NAME, null, null);
		}
		return suceess;
	}
	
}
