/*
 * Keeps the local app databases in step with the server's monitored-app list and the packages
 * installed on the device. insertOrUpdateDB starts a thread that stores the context in mContext,
 * schedules a delayed package scan, and requests the list changes since the timestamp saved under
 * app_list. A 200 reply is parsed on another thread into added, deleted and internal apps. These
 * are written to MonitorAppDB, OriginGameDB and ExistMonitorAppDB before the new timestamp is
 * saved and the callback hears the result. mContext is shared by these threads and the icon
 * lookup.
 */
package com.welsatix.yxdr.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.database.MonitorAppDB;
import com.welsatix.database.OriginGameDB;
import com.welsatix.database.TimeStampDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.ScanGameList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanListControl {
	/**
	 * Set by each _insertOrUpdateDB run and read later by the timer task, resolve and
	 * getApplicationIcon.
	 */
	private Context mContext;
	/**
	 * Path for the list changes, sent without login through makeNotLoginRequest.
	 */
	private static String path = "/zh/c9/monitor/update_monitor_app_list";

	private static ScanListControl instance = null;
	static {
		instance = new ScanListControl();
	}

	private ScanListControl() {
	}

	public static ScanListControl getInstance() {
		return instance;
	}

	/**
	 * Returns at once; the whole sync, the callback included, runs off the caller's thread.
	 */
	public void insertOrUpdateDB(final Context context,
			final ScanListCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("cw", "insert or update db");
				_insertOrUpdateDB(context, callback);
			}
		}).start();

	}

	private void _insertOrUpdateDB(final Context context,
			final ScanListCallback callback) {
		mContext = context;

		// scan app
		scanInstalledApp();

		OrderedArgList args = new OrderedArgList();
		// StringBuilder.append turns whatever TimeStampDB.query returns into the text sent as
		// timestamp.
		args.put("timestamp", new StringBuilder().append(TimeStampDB.query("app_list")).toString());
		BaseRequest br = OFHttpProxy.getInstance().makeNotLoginRequest(path,
				OFHttpProxy.Method.Get, args, new HttpCallback() {
					@Override
					public void onResponse(int status, final byte[] body) {
						Log.e("cxs", "responseBody = " + body.length);
						final String str = new String(body);
						Log.i("ScanListControl", "update applist   size "
								+ body.length);
						Log.i("ScanListControl", "update applist body: " + str);
						// Only status 200 is parsed, on a fresh thread so the database writes stay
						// off the HTTP callback thread; any other status reports failure at once.
						if (status == 200) {
							new Thread() {
								public void run() {
									resolve(str, callback);
								};
							}.start();

						} else {
							callback.onFailed("网络连接异常");

						}

					}
				});
		OFHttpProxy.getInstance().executeRequest(br);

	}

	/**
	 * Runs once, 20,000 ms later, on a Timer thread; cancelling the timer inside run ends that
	 * timer's thread after this single run. It refreshes ExistMonitorAppDB and lets OriginGameDB
	 * update its rows from the package list.
	 */
	private void scanInstalledApp() {
		final Timer time = new Timer();
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				time.cancel();

				// mContext is read when the task fires, so it holds whatever the latest
				// _insertOrUpdateDB stored.
				if (mContext != null) {
					ScanListControl.getInstance().initialExistAppDB(mContext);

					// scan
					PackageManager pm = mContext.getPackageManager();

					List<PackageInfo> mList = pm.getInstalledPackages(0);

					// update origin games

					int updates = OriginGameDB.checkAndUpdateExist(mList);

					Log.i("ych", "原创游戏列表扫描，更新数：" + updates);

				}

			}
		};
		time.schedule(tt, 20000);

	}

	/**
	 * Steps run in this order: add and delete monitored apps, replace all origin-game rows with
	 * internal_apps, drop removed apps from ExistMonitorAppDB and rescan, then save the timestamp.
	 * Any exception skips the remaining steps and the timestamp save, so the next sync asks again
	 * with the old timestamp.
	 */
	private void resolve(String result, ScanListCallback callback) {
		List<ScanGameList.TargeApp> addApp = new ArrayList<ScanGameList.TargeApp>();
		List<ScanGameList.TargeApp> removeApp = new ArrayList<ScanGameList.TargeApp>();
		List<ScanGameList.TargeApp> internalApp = new ArrayList<ScanGameList.TargeApp>();

		try {
			long timeStamp = parseJson(result, addApp, removeApp, internalApp);

			// insert
			int insertApp = MonitorAppDB.insertAll(addApp);
			Log.e("ych", "insert app " + insertApp + " sign enabled");
			MonitorAppDB.deleteAll(removeApp);
			
			
			// update origin game db
			// clear
			int clearOri = OriginGameDB.clean();
			Log.i("ych", "origin games -> clear  rows:" + clearOri);

			// insert
			int insertOri = OriginGameDB.insertAll(internalApp);
			Log.i("ych", "insert origin games : " + insertOri);


			ExistMonitorAppDB.deleteAll(removeApp);
			initialExistAppDB(mContext);
			
			// update app_list timestamp
			TimeStampDB.insertOrUpdate("app_list", timeStamp);

		} catch (Exception e) {
			callback.onFailed("数据解析出错" + e.toString());
			return;
		}

		// Called outside the try, so an exception thrown by onSuccess is not turned into onFailed.
		callback.onSuccess(addApp, removeApp);
	}

	/**
	 * Fills the three caller lists and returns the reply's timestamp. timestamp and all three
	 * arrays are required, and each element needs id, name and package_identifier. Any missing key
	 * throws JSONException and leaves partly filled lists, which resolve does not pass on.
	 */
	protected long parseJson(String result, List<ScanGameList.TargeApp> addApp2,
			List<ScanGameList.TargeApp> removeApp2, List<ScanGameList.TargeApp> internalApp)
			throws JSONException {
		ScanGameList.TargeApp app;
		Log.e("cw", result);
		JSONObject jo = new JSONObject(result);
		long time_stamp = jo.getLong("timestamp");
		JSONArray jaApp = jo.getJSONArray("added_apps");
		int sz = jaApp.length();
		for (int i = 0; i < sz; i++) {
			JSONObject joApp = jaApp.getJSONObject(i);
			app = new ScanGameList.TargeApp();
			app.setId(joApp.getLong("id"));
			app.setGameName(joApp.getString("name"));
			app.setPacketName(joApp.getString("package_identifier"));
			addApp2.add(app);
		}
		jaApp = jo.getJSONArray("deleted_apps");
		sz = jaApp.length();
		for (int i = 0; i < sz; i++) {
			JSONObject joApp = jaApp.getJSONObject(i);
			app = new ScanGameList.TargeApp();
			app.setId(joApp.getLong("id"));
			app.setGameName(joApp.getString("name"));
			app.setPacketName(joApp.getString("package_identifier"));
			removeApp2.add(app);
		}
		
		jaApp = jo.getJSONArray("internal_apps");
		sz = jaApp.length();
		for (int i = 0; i < sz; i++) {
			JSONObject joApp = jaApp.getJSONObject(i);
			app = new ScanGameList.TargeApp();
			app.setId(joApp.getLong("id"));
			app.setGameName(joApp.getString("name"));
			app.setPacketName(joApp.getString("package_identifier"));
			internalApp.add(app);
		}

		return time_stamp;
	}

	/**
	 * Copies into ExistMonitorAppDB each monitored app, looked up by package name in MonitorAppDB,
	 * that is installed now. It is synchronized because the timer task and resolve both call it
	 * from their own threads.
	 */
	public synchronized void initialExistAppDB(Context context) {
		List<String> list = scanLocalApp(context);
		if (list != null && list.size() > 0) {
			for (String mapp : list) {
				ScanGameList.TargeApp app = MonitorAppDB.query(mapp);
				if (app != null) {
					ExistMonitorAppDB.insert(app);
				}
			}

		}
		Log.e("cw", list.toString());
	}

	/**
	 * Flag 0 asks PackageManager for the installed packages without extra details; only their
	 * names are kept.
	 */
	private List<String> scanLocalApp(Context context) {
		PackageManager pm = context.getPackageManager();

		List<PackageInfo> mList = pm.getInstalledPackages(0);
		List<String> list = new ArrayList<String>();
		for (PackageInfo packageInfo : mList) {
			list.add(packageInfo.packageName);
		}

		return list;
	}

	/**
	 * Loads the icon of pkgName on a new thread and passes it to icb; when no installed package
	 * matches, icb is never called. The package list comes from mContext, so an earlier
	 * insertOrUpdateDB call must have set it.
	 */
	public void getApplicationIcon(final Context context,
			final String pkgName, final IconCallback icb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PackageManager pm = mContext.getPackageManager();
				List<PackageInfo> mList = pm.getInstalledPackages(0);
				for (PackageInfo packageInfo : mList) {
					if (packageInfo.packageName.equals(pkgName)) {
						Drawable d = packageInfo.applicationInfo
								.loadIcon(context.getPackageManager());
						icb.onSuccess(d);
					}
				}
			}
		}).start();

	}

	/**
	 * Uses the first launcher activity PackageManager reports. At least one must exist, since
	 * get(0) on an empty list throws IndexOutOfBoundsException.
	 */
	public Drawable getIcon(Context context) {
		PackageManager pm = context.getPackageManager();

		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> rList = pm.queryIntentActivities(it, 0);
		ResolveInfo first = rList.get(0);
		Drawable d = first.loadIcon(pm);
		return d;
	}

}
