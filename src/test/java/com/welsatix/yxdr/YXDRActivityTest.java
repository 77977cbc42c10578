package com.welsatix.yxdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.activity.StartingSelectActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
	}

	@Test
	public void tabsAndTheFlagOfExit() {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		tabHost.setCurrentTab(4);
		assertTrue(main.isSquareTab());

		controller.newIntent(new Intent(main, YXDRActivity.class).putExtra("flag", 3));
		assertEquals(0, tabHost.getCurrentTab());
		assertFalse(main.isSquareTab());

		controller.newIntent(new Intent(main, YXDRActivity.class).putExtra("flag", 2));
		assertEquals(StartingSelectActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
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
