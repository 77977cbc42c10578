/*
 * Runs as a started service that polls the foreground task on its own thread and measures how long
 * a monitored app stays in front. On the first onStart it starts the polling thread, registers a
 * screen on/off receiver, creates the handler and schedules two repeating alarms: one daily to
 * ScanListReceiver and one every 20 minutes to NotificationtReceiver. Each poll compares the top
 * task with the tracked one. A new task whose package ExistMonitorAppDB knows becomes mAppRunning
 * and may show a sign-in popup. A repeat of the same task adds the poll interval to its run time,
 * and leaving a timed app posts an AppTimeDB insert to the handler. The handler stops polling on
 * SCREEN_OFF and starts a fresh polling thread on SCREEN_ON.
 */
package com.welsatix.yxdr.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welsatix.database.AppTimeDB;
import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.receiver.NotificationtReceiver;
import com.welsatix.receiver.ScanListReceiver;
import com.welsatix.receiver.SwitchReceiver;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.model.ScanGameList;
import com.welsatix.yxdr.signpopup.SignPopupToast;

import java.util.List;

public class CoreService extends Service {
	/**
	 * Volatile so each polling loop sees replacements; a loop exits once this no longer points at
	 * its own thread, so assigning a new thread or null retires the old loop.
	 */
	private volatile Thread scanThread;

	public final static int TIME_INTERVAL_NORMAL = 1500;
	public final static int TIME_INTERVAL_SLOW = 3000;
	public final static int TIME_INTERVAL_VERYSLOW = 5000;
	/**
	 * Used both as the sleep between polls and as the milliseconds added to a tracked app's run
	 * time per poll; this class never reassigns it, so it stays 1500.
	 */
	private static int timeInterval = TIME_INTERVAL_NORMAL;
	public final static long UPDATE_INTERVAL = 30 * 1000;
	/**
	 * When false, popup() skips the toast; SignPopupToActivity2 sets it back to true.
	 */
	public static boolean ispop=true;

	/**
	 * Null until the first onStart creates it; runnables posted here from the scan thread run on
	 * the thread that called onStart.
	 */
	public static Handler mHandler;

	private ActivityManager activityManager;
	private SwitchReceiver switchReceiver;
	private AlarmManager alarmManager;

	/**
	 * Guards the one-time setup, since onStart runs on every startService call.
	 */
	private boolean mInitialed = false;
	/**
	 * Id of the tracked task; -1 means none, so any real top task id differs from it.
	 */
	private int mLastTaskId = -1;
	private String mSelfPackageName = "";

	private ScanGameList.TargeApp mAppRunning = null;

	/**
	 * Loop condition for the polling thread, cleared by SCREEN_OFF and by onDestroy.
	 */
	private boolean isRunning = true;

	public final static int SCREEN_ON = 0;// 开屏
	public final static int SCREEN_OFF = 1;// 屏幕锁屏

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {

	}

	PendingIntent sender;
	PendingIntent noSender;

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("cw", "start service");
		if (!mInitialed) {
			initialReceiver();
			NotificationtReceiver.setSpecifiedTime();
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intent1 = new Intent(this, ScanListReceiver.class);
			intent1.setAction("hello world");
			// Both PendingIntents use request code 0, but their components and actions differ, so
			// neither replaces the other.
			sender = PendingIntent.getBroadcast(this, 0, intent1, 0);

			Intent intent2 = new Intent(this, NotificationtReceiver.class);
			intent2.setAction("time chage");
			noSender = PendingIntent.getBroadcast(this, 0, intent2, 0);

			mSelfPackageName = getPackageName();
			activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			// A trigger at elapsed time 0 is already past, so the alarm fires at once and then
			// repeats at the given interval.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
					AlarmManager.INTERVAL_DAY, sender);// 每天更新一次游戏列表

			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
					20 * 60 * 1000, noSender); // 每20分钟更新一条通知
			mInitialed = true;
		}

	}

	@Override
	public void onDestroy() {
		Log.e("Service-----------", "destroy");
		super.onDestroy();
		// Clearing the reference fails the loop's identity check, so the current thread stops
		// after its sleep.
		if (scanThread != null) {
			scanThread = null;
		}
		isRunning = false;

		unregisterBroadcast();
		alarmManager.cancel(sender);

		// Starts the service again after destruction; a new instance begins with mInitialed false
		// and repeats the setup.
		Intent intent = new Intent();
		intent.setClass(this, CoreService.class);
		startService(intent);
	}

	private void initialReceiver() {
		// On the first start isRunning is already true from its initializer, so polling can begin
		// before the line below runs.
		startThread();

		switchReceiver = new SwitchReceiver();

		isRunning = true;

		registerBroadcast();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SCREEN_ON:
					// The new thread replaces scanThread; an older loop still running sees it is
					// no longer current and exits.
					isRunning = true;
					startThread();
					break;
				case SCREEN_OFF:
					isRunning = false;
					break;
				default:
					break;
				}
			}
		};
	}

	private void registerBroadcast() {
		// One receiver is registered under two filters; unregisterReceiver removes both with a
		// single call.
		IntentFilter myIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(switchReceiver, myIntentFilter);
		myIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(switchReceiver, myIntentFilter);
	}

	private void unregisterBroadcast() {
		unregisterReceiver(switchReceiver);
	}

	private void startThread() {
		scanThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (isRunning && scanThread == Thread.currentThread()) {
						try {
							Thread.sleep(timeInterval);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// Rechecked after the sleep because the thread may have been replaced
							// or cleared while it slept.
							if (scanThread == Thread.currentThread())
								scaning();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Returning here keeps a normal loop exit away from the restart code below.
					return;
				} catch (Exception e) {
				}
				// the scan loop failed unexpectedly, restart the service
				Intent intent = new Intent();
				intent.setClass(CoreService.this, CoreService.class);
				startService(intent);
			}
		});

		scanThread.start();
	}

	private void scaning() {
		// Asking for one task returns at most the top task; its baseActivity package identifies
		// the app in front.
		List<ActivityManager.RunningTaskInfo> runningList = activityManager
				.getRunningTasks(1);
		if (null != runningList && runningList.size() > 0) {
			ActivityManager.RunningTaskInfo taskinfo = runningList.get(0);
			if (taskinfo.numRunning > 0) {
				// Taken when the top task id changed and does not belong to com.welsatix.yxdr;
				// otherwise the else branch keeps timing the tracked app.
				if (mLastTaskId != taskinfo.id
						&& !"com.welsatix.yxdr".equals(taskinfo.baseActivity
								.getPackageName())) {
					String pkgName = taskinfo.baseActivity.getPackageName();

					// Only a tracked app that has gathered time is closed out here; one with zero
					// time is replaced by the lookup below with no database insert.
					if (mAppRunning != null
							&& mAppRunning.getCountRunTime() > 0) {
						// Same package under a new task id keeps timing and skips the lookup; for
						// example, 4500 ms becomes 6000 after one more poll.
						if (pkgName.equals(mAppRunning.getPacketName())) {
							mAppRunning.setCountRunTime(mAppRunning
									.getCountRunTime() + timeInterval);
							return;
						} else {
							// Held in a final local because mAppRunning is cleared below before
							// the posted insert runs.
							final ScanGameList.TargeApp quitApp = mAppRunning;
							mHandler.post(new Runnable() {

								public void run() {
									AppTimeDB.insert(quitApp.getId(),
											quitApp.getStartTime(),
											quitApp.getCountRunTime());
									Log.e(
											"cw",
											"insert into appTime"
													+ quitApp.getId() + " "
													+ quitApp.getGameName()
													+ " "
													+ quitApp.getStartTime()
													+ " "
													+ quitApp
															.getCountRunTime());

								}
							});
							Log.e("Service",
									"Post! Old "
											+ mAppRunning.getPacketName());

							mAppRunning = null;
							mLastTaskId = -1;
						}
					}
					// ExistMonitorAppDB.query yields null for unmonitored packages, which leaves
					// nothing tracked.
					if (!mSelfPackageName.equals(pkgName)) {
						mAppRunning = ExistMonitorAppDB.query(pkgName);
						if (mAppRunning != null) {
							Log.e("cw", "in monitor");

							mLastTaskId = taskinfo.id;
							// Both counters start at zero; the start time is stamped on the first
							// later poll that sees the same task id.
							mAppRunning.setCountRunTime(0);
							mAppRunning.setStartTime(0);
							final ScanGameList.TargeApp newApp = mAppRunning;

							mHandler.post(new Runnable() {

								public void run() {
									// No popup for the launcher, this app or the package in
									// YXDRApplication.lastSignAndStartPackage.
									if (!"com.android.launcher"
											.equals(newApp.getPacketName())
											&& !"com.welsatix.yxdr"
													.equals(newApp
															.getPacketName())
											&& !newApp
													.getPacketName()
													.equals(YXDRApplication.lastSignAndStartPackage))
										popup(newApp);

								}
							});

						}
					}
				} else {
					if (mAppRunning != null) {
						// The start time is stamped on the first repeat poll, so it lags the
						// actual switch by about one interval.
						if (mAppRunning.getStartTime() == 0) {
							mAppRunning.setStartTime(System.currentTimeMillis());
						}
						// Each repeat poll adds timeInterval; after three repeats at 1500 ms the
						// count is 4500.
						mAppRunning.setCountRunTime(mAppRunning
								.getCountRunTime() + timeInterval);
						Log.e("Service", "Found! same "
								+ mAppRunning.getCountRunTime());
					}
				}
			}
		}
	}

	private void popup(final ScanGameList.TargeApp app) {
		// Any exception from building or showing the overlay is printed and dropped, so the posted
		// runnable never throws on the handler's thread.
		try {
			if(ispop){
				Log.e("cw", "-------------pop the toast------------");
				new SignPopupToast(this, app).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
