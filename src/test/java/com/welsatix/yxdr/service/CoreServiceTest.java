package com.welsatix.yxdr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import android.widget.TextView;

import com.welsatix.database.BaseHelperDB;
import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.database.MonitorAppDB;
import com.welsatix.database.OriginGameDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.receiver.NotificationtReceiver;
import com.welsatix.receiver.ScanListReceiver;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.WaitActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.signpopup.SignPopupToActivity;
import com.welsatix.yxdr.signpopup.SignPopupToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * The cast holds only while the test manifest names YXDRApplication as the application class.
	 */
	private final YXDRApplication app = (YXDRApplication) RuntimeEnvironment.getApplication();
	private ServiceController<CoreService> service;

	/** The service as the application's start starts it. */
	private CoreService start() {
		// getNextStartedService pops the queued intent, so start() may be called only once per
		// queued start; startCommand(0, 1) delivers it with flags 0 and start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
		return service.get();
	}

	/** A fresh install: the monitored-games database of this test's app, not one an earlier test left. */
	@Before
	public void freshInstall() {
		// The old helper is closed before release drops it, and init then builds a new one at
		// dbVersion for the current application.
		BaseHelperDB.getInstanceScan().close();
		BaseHelperDB.release();
		BaseHelperDB.init(app, BaseHelperDB.dbVersion);
	}

	/** Stops the service and lets its watch end its last scan, which would otherwise run into the next test. */
	@After
	public void stop() throws Exception {
		SignPopupToast.hideOldPopup();
		if (service != null) {
			service.destroy();
		}
		// One full scan interval plus a 300 ms margin, so a scan that began just before destroy
		// has time to end.
		Thread.sleep(CoreService.TIME_INTERVAL_NORMAL + 300);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Matches an alarm by the class name of the component in its PendingIntent's saved intent;
	 * returns the first match, or null when the service scheduled none for that receiver.
	 */
	private ScheduledAlarm alarmOf(Class<?> receiver) {
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Android installs the package, and the daily alarm goes off. */
	private void installAndRefresh(String pkg) throws Exception {
		install(pkg);
		// Fires the alarm's PendingIntent directly rather than advancing the clock; alarmOf
		// returns null until the service has scheduled it, so start() must come first.
		alarmOf(ScanListReceiver.class).operation.send();
		// The package is installed before the alarm fires so the scan sees it; the wait ends once
		// the scan has stored pkg as an installed monitored game.
		server.until(() -> ExistMonitorAppDB.query(pkg) != null);
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Only the shadow package manager learns of the package; no broadcast goes out, so the
		// receivers are driven by packageBroadcast.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Android hands the package broadcast to the receivers whose manifest filters match it
	 * (Robolectric's own delivery matches manifest receivers by action alone, not by the data scheme).
	 */
	private void packageBroadcast(String action, String pkg) throws Exception {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// Resolving through the package manager applies the manifest filters, including the
		// package: scheme, which direct delivery would skip.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must match; a second match or a lost filter fails here.
		assertEquals(1, receivers.size());
		for (ResolveInfo r : receivers) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	private ShadowWindowManagerImpl screenOf(Context context) {
		// The shadow lists the views added through this window manager, which is how the tests see
		// the popup appear.
		return Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
	}

	/**
	 * Replaces the whole running-task list with one task whose base and top activity are pkg's
	 * Main, so the watch sees pkg in front; each call gives a new id so a switch reads as a new
	 * task.
	 */
	private void inFront(int taskId, String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.id = taskId;
		task.numRunning = 1;
		task.baseActivity = new ComponentName(pkg, pkg + ".Main");
		task.topActivity = task.baseActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@Test
	public void startSetsTheTwoAlarmsAndDestroyStartsItAgain() throws Exception {
		start();
		// The daily alarm repeats every 86,400,000 ms (24 h) and the notice alarm every 1,200,000
		// ms (20 min).
		ScheduledAlarm daily = alarmOf(ScanListReceiver.class), notices = alarmOf(NotificationtReceiver.class);
		assertEquals(24 * 60 * 60 * 1000, daily.interval);
		assertEquals(20 * 60 * 1000, notices.interval);

		service.destroy();
		// Nulled so the @After hook does not destroy the service a second time.
		service = null;
		// Destroying the service asks for it to be started again, and the daily alarm is
		// cancelled.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(alarmOf(ScanListReceiver.class));
	}

	@Test
	public void dailyAlarmFillsTheMonitoredGames() throws Exception {
		start();
		installAndRefresh("com.example.game1");
		// After the first scan game2 is in the monitored list but, not being installed, not in the
		// installed list, while game5 has a row in the origin table and game2 has none.
		assertEquals("消除大作战", MonitorAppDB.query("com.example.game2").getGameName());
		assertNull(ExistMonitorAppDB.query("com.example.game2"));
		assertNotNull(OriginGameDB.query("com.example.game5"));
		assertNull(OriginGameDB.query("com.example.game2"));

		// the next day's alarm, with the list up to date, keeps the internal games
		installAndRefresh("com.example.game3");
		assertNotNull(OriginGameDB.query("com.example.game5"));
	}

	@Test
	public void installingAMonitoredGameListsItAndRemovingItTakesItOut() throws Exception {
		start();
		installAndRefresh("com.example.game1");
		String pkg = "com.example.game5";
		File apk = new File(app.getFilesDir(), "game5.apk");
		assertTrue(apk.createNewFile());
		// The path stored under the package name stands for a downloaded installer; the added
		// broadcast must delete that file.
		AppStorage.getInstance().putValue(pkg, apk.getPath());

		install(pkg);
		// ACTION_PACKAGE_ADDED lists the game with its name from the monitored list, marks it in
		// the origin table and deletes the stored file.
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		assertEquals("欢乐斗地主", ExistMonitorAppDB.query(pkg).getGameName());
		assertTrue(OriginGameDB.checkExist(pkg));
		assertFalse(apk.exists());

		shadowOf(app.getPackageManager()).removePackage(pkg);
		// ACTION_PACKAGE_REMOVED takes the game out of both the installed list and the origin
		// table.
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		assertNull(ExistMonitorAppDB.query(pkg));
		assertFalse(OriginGameDB.checkExist(pkg));
	}

	@Test
	public void screenOffStopsTheWatchAndScreenOnStartsItAgain() throws Exception {
		ShadowWindowManagerImpl screen = screenOf(start());
		installAndRefresh("com.example.game1");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcasts are delivered on the main looper, so it is idled before the service can act
		// on screen-off.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(CoreService.TIME_INTERVAL_NORMAL + 500); // the scan under way ends
		inFront(7, "com.example.game1");
		// Two scan intervals with the monitored game in front; with the watch stopped no popup is
		// added.
		Thread.sleep(2 * CoreService.TIME_INTERVAL_NORMAL);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.getViews().isEmpty());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		server.until(() -> !screen.getViews().isEmpty());
		// Screen-on shows the popup again and asks for the service to be started.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void gameInFrontCountsItsTimeAndOffersSignIn() throws Exception {
		CoreService core = start();
		Reply login = new Reply();
		// The popup is checked with a logged-in user; the code 200 assertion ensures the login
		// answered before the game is brought forward.
		OFHttpProxy.getInstance().login("gamer01", "123456", "", login);
		assertEquals(200, server.await(login).code);
		installAndRefresh("com.example.game1");
		ShadowWindowManagerImpl screen = screenOf(core);
		inFront(7, "com.example.game1");
		server.until(() -> !screen.getViews().isEmpty());
		// The first view added to the window must be the sign-in popup, and it names the game that
		// came to the front.
		SignPopupToast popup = (SignPopupToast) screen.getViews().get(0);
		assertEquals("星际塔防", ((TextView) popup.findViewById(R.id.Popup_TextView_Name)).getText().toString());

		Thread.sleep(2 * CoreService.TIME_INTERVAL_NORMAL);
		inFront(8, "com.android.launcher");
		// The counted time is written in the background, so the test polls the scan database until
		// app 101's row holds at least one interval; the cursor is closed in finally even when no
		// row exists yet.
		server.until(() -> {
			Cursor c = BaseHelperDB.getInstanceScan().getReadableDatabase()
					.rawQuery("select count_time from app_time where app_id = 101", null);
			try {
				return c.moveToFirst() && c.getLong(0) >= CoreService.TIME_INTERVAL_NORMAL;
			} finally {
				c.close();
			}
		});

		// The popup's OK button must start the sign-in activity, and building that activity from
		// the captured intent shows the same game name.
		popup.findViewById(R.id.PopupAcctivity_Button_Ok).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SignPopupToActivity.class.getName(), opened.getComponent().getClassName());
		SignPopupToActivity signIn = Robolectric.buildActivity(SignPopupToActivity.class, opened).setup().get();
		assertEquals("星际塔防", ((TextView) signIn.findViewById(R.id.name_pop2)).getText().toString());
	}

	@Test
	public void noticeAlarmLogsInWhenNobodyIsThenShowsTheServerNotices() throws Exception {
		start();
		OFHttpProxy http = OFHttpProxy.getInstance();
		// Each name takes up to five digits of System.nanoTime() % 100000 so a run registers new
		// accounts.
		String a = "notice" + System.nanoTime() % 100000, b = "sender" + System.nanoTime() % 100000;
		Reply reply;
		http.regist(a, "a@b.example", "secret1", "secret1", "1", reply = new Reply());
		assertEquals(200, server.await(reply).code);
		// Read straight after a's registration, while a is the current user.
		String aId = http.getCurrentUser().userID();
		http.regist(b, "b@b.example", "secret1", "secret1", "0", reply = new Reply());
		assertEquals(200, server.await(reply).code);
		// A one-element array lets the anonymous callback hand its result to the polling lambda;
		// either success or failure ends the wait.
		final Object[] added = { null };
		// b is current after its registration, so the friend request goes from b to a.
		SearchFriendControl.getInstance().reqAddFriend(aId, a, new BaseCallback() {
			public void onSuccess(Object model) {
				added[0] = model;
			}

			public void onFailed(Status status, String message) {
				added[0] = status;
			}
		});
		server.until(() -> added[0] != null);
		// Logging out leaves nobody logged in, which the first notice alarm needs.
		http.logout(reply = new Reply());
		assertEquals(200, server.await(reply).code);

		// a's saved log-in, while nobody is logged in
		app.getSharedPreferences(OFHttpProxy.PREFERENCES_STRING, Context.MODE_PRIVATE).edit()
				.putString("autoLogin_name", a).putString("autoLogin_password", "secret1").commit();
		// With nobody logged in, the first firing logs in with a's saved name and password.
		alarmOf(NotificationtReceiver.class).operation.send();
		server.until(() -> http.getCurrentUser() != null);
		assertEquals(aId, http.getCurrentUser().userID());

		ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The second firing, now as a, fetches the server notices and posts the friend request as
		// a notification.
		alarmOf(NotificationtReceiver.class).operation.send();
		server.until(() -> bar.size() > 0);
		Notification notice = bar.getAllNotifications().get(0);
		assertEquals("请求加你为好友", notice.tickerText.toString());
		// Tapping the notification opens WaitActivity with the_type set to friend_request.
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(WaitActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("friend_request", tap.getStringExtra("the_type"));
	}
}
