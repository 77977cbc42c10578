package com.welsatix.yxdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.activity.AccountActivity;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.activity.StartingSelectActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YXDRActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	private ActivityController<YXDRActivity> controller;
	private YXDRActivity main;

	@Before
	public void logInAndOpen() throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer02", "123456", "", reply);
		server.await(reply);
		controller = Robolectric.buildActivity(YXDRActivity.class).setup();
		main = controller.get();
		final View task = main.findViewById(R.id.main_play_task_bt1);
		server.until(() -> task.hasOnClickListeners());
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether a shown text under view, or in a row of its lists (laid out or not), matches regex. */
	private static boolean shows(View view, String regex) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && Pattern.compile(regex).matcher(((TextView) view).getText()).find()) {
			return true;
		}
		Adapter rows = view instanceof ListView ? ((ListView) view).getAdapter() : null;
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (shows(rows.getView(i, null, (ViewGroup) view), regex)) {
				return true;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), regex)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachTabShowsWhatTheServerSent() throws Exception {
		// the play tab's daily missions came before the test (logInAndOpen); the other four tabs:
		final TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] shown = { "", "消除大作战", "签到\\d+次", "小雪", "一起来守基地" };
		// the games tab is left before its banners start turning (3 s after they load): under
		// Robolectric's still clock a turning Gallery never lets the looper go idle
		for (int i = 1; i < shown.length; i++) {
			tabHost.setCurrentTab(i);
			final String text = shown[i];
			server.until(() -> shows(tabHost.getCurrentView(), text));
		}
		assertTrue(main.isSquareTab());
	}

	@Test
	public void theMenusHomeAndExitDoWhatTheFlagSays() {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(4);
		shadowOf(main).clickMenuItem(Menu.FIRST);
		controller.newIntent(next());
		assertEquals(0, tabHost.getCurrentTab());
		assertFalse(main.isFinishing());

		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		controller.newIntent(next());
		assertTrue(main.isFinishing());
		assertNull(next());
	}

	@Test
	public void aLogOutFromTheAccountScreenReturnsToTheStartScreens() throws Exception {
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		Activity account = Robolectric.buildActivity(AccountActivity.class, next()).setup().get();
		account.findViewById(R.id.logout_tv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		server.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		controller.newIntent(next());
		assertTrue(main.isFinishing());
		Intent start = next();
		assertEquals(StartingSelectActivity.class.getName(), start.getComponent().getClassName());
		Activity select = Robolectric.buildActivity(StartingSelectActivity.class, start).setup().get();
		assertFalse(select.isFinishing());
		assertNull(next());
	}

	@Test
	public void dailyTaskDialogGoesToTheTaskTarget() {
		HashMap<String, String> task = new HashMap<String, String>();
		task.put("name", "签到一款游戏");
		task.put("description", "在游戏详细页签到");
		task.put("icon", "");
		task.put("complete", "false");
		task.put("mission_type", "monitor_application");
		task.put("target_id", "7");
		Message msg = new Message();
		msg.obj = task;
		YXDRActivity.mHandler.sendMessage(msg);
		shadowOf(main.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("签到一款游戏", ((TextView) dialog.findViewById(R.id.tx_task_title)).getText().toString());
		dialog.findViewById(R.id.bt_task).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("game_id"));
	}
}
