/*
 * Registers a new user, opens the main screen and checks the play tab's row of today's tasks and
 * its dialog. The tasks load from the server, so the test waits until the first and third slots
 * have images and a click listener, and checks that the fourth slot has none. A tap on a new-task
 * button shows the hint toast; a tap on the first task opens a dialog whose button starts
 * GameDetailActivity for game 102 and closes the dialog.
 */
package com.welsatix.yxdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.activity.GameDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayViewModifyTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void todaysTasksOpenThroughTheNewTaskDialog() throws Exception {
		// a new user: none of today's tasks is done
		Reply reply = new Reply();
		// The nanosecond suffix makes the name unique; the email is left empty.
		OFHttpProxy.getInstance().regist("play" + System.nanoTime(), "", "123456", "123456", "1", reply);
		assertEquals(200, server.await(reply).code);
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		ImageView task = (ImageView) main.findViewById(R.id.main_play_task_bt1);
		// three tasks, so the other slots stay idle
		final ImageView third = (ImageView) main.findViewById(R.id.main_play_task_bt3);
		// Images and listeners are set only once the task reply arrives, so all three conditions
		// are waited on together.
		server.until(() -> task.hasOnClickListeners() && task.getDrawable() != null && third.getDrawable() != null);
		assertFalse(main.findViewById(R.id.main_play_task_bt4).hasOnClickListeners());

		main.findViewById(R.id.main_play_new_bt3).performClick();
		assertEquals("请点击屏幕上方灰色图标完成任务！", ShadowToast.getTextOfLatestToast());

		task.performClick();
		// The dialog is shown from a posted task, so the looper is idled before getLatestDialog is
		// read.
		shadowOf(main.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("签到", ((TextView) dialog.findViewById(R.id.tx_task_title)).getText().toString());
		assertEquals("在任意一款游戏签到", ((TextView) dialog.findViewById(R.id.tx_task_info)).getText().toString());
		Button go = (Button) dialog.findViewById(R.id.bt_task);
		assertEquals("现在就去", go.getText().toString());
		go.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
		// The sign-in task's button must open the detail screen for game id 102.
		assertEquals("102", next.getStringExtra("game_id"));
		assertFalse(dialog.isShowing());
	}
}
