package com.welsatix.yxdr.activity;

import static com.welsatix.yxdr.activity.Accounts.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInServer;
import com.welsatix.standin.VersionPaths;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.view.subview.MessageSystemSubView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	private static final String APK = "/downloads/android/gamemaster_V1.1.0_default.apk";

	/**
	 * VersionPaths keeps its flags in static fields. Without this reset, a new version flagged in
	 * one test would still be offered in later tests.
	 */
	@After
	public void noNewVersion() {
		VersionPaths.newVersion = false;
		VersionPaths.newVersionName = "1.1.0";
	}

	/** The offer's positive button opens the apk on the stand-in, which serves it. */
	private void download(int button, android.app.Activity from) throws Exception {
		// Presses the given button on the newest alert dialog, then waits for the activity it
		// starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		server.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent view = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(StandInServer.url() + APK, view.getDataString());
		assertEquals(200, ((HttpURLConnection) new URL(view.getDataString()).openConnection()).getResponseCode());
	}

	/** 检查新版本: 没有则回到主界面; 有则提示更新, 状态栏的通知也提示, 下载来自设置中的服务器 */
	@Test
	public void checkForANewVersion() throws Exception {
		logIn(server, "gamer02");
		ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class).setup();
		MessageListActivity messages = controller.get();
		MessageSystemSubView system = (MessageSystemSubView) messages.findViewById(R.id.system_subview);
		// With no new version flagged, the check leads back to the main screen.
		system.update_app(new Intent());
		server.until(() -> shadowOf(messages).peekNextStartedActivity() != null);
		assertEquals(YXDRActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

		// With a new version flagged, the same call shows the update offer instead.
		VersionPaths.newVersion = true;
		system.update_app(new Intent());
		server.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		download(DialogInterface.BUTTON_POSITIVE, messages);
		// destroyed, so that its minute's poll reaches no later test
		controller.destroy();

		// Clears the earlier dialog, so the wait below can only end on the main screen's own
		// offer.
		ShadowAlertDialog.reset();
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		server.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is kept before the download, because pressing the offer's button removes it,
		// as the next assertion checks.
		Notification notice = shadowOf(nm).getNotification("update", 0);
		download(DialogInterface.BUTTON_POSITIVE, main);
		assertNull(shadowOf(nm).getNotification("update", 0));

		// The notice's pending intent gives back the intent it would start. Opening UpdateActivity
		// with that intent must offer the same download.
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		ShadowAlertDialog.reset();
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, tap).setup().get();
		download(AlertDialog.BUTTON_POSITIVE, update);
	}

	/** A version name with a part that is not a number offers no update at the start. */
	@Test
	public void aVersionNameThatIsNotANumberOffersNothing() throws Exception {
		logIn(server, "gamer02");
		VersionPaths.newVersion = true;
		VersionPaths.newVersionName = "1.2.beta";
		Robolectric.buildActivity(YXDRActivity.class).setup();
		server.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
