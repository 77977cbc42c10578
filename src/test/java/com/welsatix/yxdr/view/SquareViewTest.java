package com.welsatix.yxdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.activity.NewThingActivity;
import com.welsatix.yxdr.activity.RotateImageActivity;
import com.welsatix.yxdr.control.BaseCallback.Status;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SquareViewTest {
	@Rule
	public StandInRule server = new StandInRule();

	/** Logs the user in as the app does; returns the user's id. */
	public static String logIn(StandInRule server, String name) throws Exception {
		Reply reply = new Reply();
		// Every account shares the password 123456; a code other than 200 fails here, before the
		// current user is read.
		OFHttpProxy.getInstance().login(name, "123456", "", reply);
		assertEquals(200, server.await(reply).code);
		return OFHttpProxy.getInstance().getCurrentUser().userID();
	}

	/** Keeps what a control answers. */
	public static class Answer implements ModelCallback {
		/**
		 * volatile so the test thread polling in await sees values the callback wrote on another
		 * thread.
		 */
		public volatile Object model;
		public volatile Status status;

		public void onSuccess(Object model) {
			this.model = model;
		}

		public void onFailed(Status status, String message) {
			this.status = status;
		}

		public void cacheCall(Object obj) {
		}

		/** Waits for the answer; fails on a failure. */
		public Object await(StandInRule server) throws InterruptedException {
			// Ends on either answer; a failure status then fails the assertion instead of
			// returning a null model.
			server.until(() -> model != null || status != null);
			assertEquals(null, status);
			return model;
		}
	}

	/** Publishes a post through the app's control, as the screens do with the composer's result. */
	public static void post(StandInRule server, String body) throws Exception {
		Answer done = new Answer();
		NewthingControl.getInstance().publishedNewThing(body, null, done, false, false);
		// A successful post answers with the model "2".
		assertEquals("2", done.await(server));
	}

	/** The bodies of the list's rows, header and footer left out. */
	public static List<String> rows(ListView list) {
		List<Object> items = new ArrayList<Object>();
		// The adapter is read on each pass, so an adapter not yet set gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return bodies(items);
	}

	/** The bodies of a list of posts or comments. */
	@SuppressWarnings("unchecked")
	public static List<String> bodies(Object list) {
		List<String> bodies = new ArrayList<String>();
		// Only map items add their body; other items are skipped, and a map without a body adds
		// null.
		for (Object item : (List<Object>) list) {
			if (item instanceof Map) {
				bodies.add(((Map<String, String>) item).get("body"));
			}
		}
		return bodies;
	}

	@Test
	public void browseAllAndFriendsSortRefreshAndMore() throws Exception {
		logIn(server, "gamer03");
		// Ten posts from gamer03 fill more than one page of 10, so the footer offers more.
		for (int i = 1; i <= 10; i++) {
			post(server, "阿强的第" + i + "条");
		}
		logIn(server, "gamer01");
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("square");
		View square = main.findViewById(R.id.square_view);
		final ListView list = (ListView) square.findViewById(android.R.id.list);
		final View progress = square.findViewById(R.id.progress_small);
		server.until(() -> progress.getVisibility() == View.GONE && list.getAdapter() != null);

		// all, by reply time: a page of 10 and the footer to load more
		assertEquals(10, rows(list).size());
		assertEquals("阿强的第10条", rows(list).get(0));
		// The footer is the adapter's last position, built here with getView to read its
		// visibility.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The footer click loads the next page onto the list.
		server.until(() -> progress.getVisibility() == View.GONE && rows(list).size() > 10);

		// a comment moves an older post up when sorted by reply time, not by post time
		Answer commented = new Answer();
		// The comment goes to post id 1, whose body is then expected first after the reload.
		NewthingControl.getInstance().publishedNewThingComment(1, "顶", null, commented);
		commented.await(server);
		square.findViewById(R.id.right_btn).performClick();
		server.until(() -> progress.getVisibility() == View.GONE);
		assertEquals("大家好，我在玩#星际塔防#，一起来守基地吧！", rows(list).get(0));
		square.findViewById(R.id.bt_choice).performClick();
		ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.square_list_right);
		// Sort row 1 orders by post time, which puts the newest post back on top.
		sorts.performItemClick(null, 1, 0);
		server.until(() -> progress.getVisibility() == View.GONE);
		assertEquals("阿强的第10条", rows(list).get(0));

		// pull to refresh shows a new post
		post(server, "刚刚发的");
		// square_list is the pull-to-refresh view that wraps the list, and it receives the drag.
		View pull = square.findViewById(R.id.square_list);
		// A 390 px drag, as in the pull-to-refresh list test, is long enough to refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 400);
		touch(pull, MotionEvent.ACTION_UP, 400);
		server.until(() -> progress.getVisibility() == View.GONE);
		assertEquals("刚刚发的", rows(list).get(0));

		// friends: mine and my friends' posts, not 阿强's
		TabHost tabs = (TabHost) square.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("friends");
		server.until(() -> progress.getVisibility() == View.GONE && list.getAdapter() != null);
		assertEquals("刚刚发的", rows(list).get(0));
		assertTrue(rows(list).contains("@游戏达人 今天签到了吗？"));
		assertFalse(rows(list).contains("阿强的第10条"));
	}

	/** The composer counts the characters left and shows the count on one line (real text widths). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void composeShowsTheCharactersLeft() throws Exception {
		logIn(server, "gamer01");
		NewThingActivity editor = Robolectric.buildActivity(NewThingActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.content_et)).setText("一起玩");
		TextView remain = (TextView) editor.findViewById(R.id.remain_tv);
		// Three characters typed leave 137, so the count starts from 140.
		assertEquals("137字", remain.getText().toString());
		// Native graphics measure real text widths, so the line count is the one a device would
		// show.
		assertEquals(1, remain.getLineCount());
	}

	@Test
	public void publishTextPictureFriendAndTopic() throws Exception {
		logIn(server, "gamer01");
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("square");
		View square = main.findViewById(R.id.square_view);
		final ListView list = (ListView) square.findViewById(android.R.id.list);
		final View progress = square.findViewById(R.id.progress_small);
		// The wait also covers the friend list stored in preferences, which the composer's @
		// picker reads.
		server.until(() -> progress.getVisibility() == View.GONE
				&& SquareView.getFriendsPreferences().getAll().containsValue("小雪"));

		square.findViewById(R.id.left_btn).performClick();
		IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
		NewThingActivity editor = Robolectric.buildActivity(NewThingActivity.class, compose.intent).setup().get();
		editor.findViewById(R.id.right_btn).performClick();
		// An empty post is refused with a toast and the composer stays open.
		assertEquals("说点儿什么吧", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		EditText content = (EditText) editor.findViewById(R.id.content_et);
		content.setText("一起玩");
		editor.findViewById(R.id.at_btn).performClick();
		((ListView) editor.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		editor.findViewById(R.id.jing_btn).performClick();
		final ListView topics = (ListView) editor.findViewById(R.id.jing_list);
		server.until(() -> topics.getVisibility() == View.VISIBLE);
		// typing in the topic's place keeps the topics that hold the word
		int start = Math.min(content.getSelectionStart(), content.getSelectionEnd());
		content.getText().replace(start, Math.max(content.getSelectionStart(), content.getSelectionEnd()), "星际");
		assertEquals(View.VISIBLE, topics.getVisibility());
		// Typing the word narrows the topic list to two rows.
		assertEquals(2, topics.getAdapter().getCount());
		topics.performItemClick(null, 1, 0);
		assertEquals("一起玩@小雪 #星际塔防# ", content.getText().toString());

		// a picture picked from the phone, then saved by the rotate screen
		editor.findViewById(R.id.photograph_btn).performClick();
		// Item 1 of the picture dialog picks from the phone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		File picture = new File(editor.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A 16×12 JPEG at quality 90 stands in for the picked picture.
		Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Returns the picked file's URI as the result, after which the composer starts the rotate
		// screen.
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult turn = shadowOf(editor).getNextStartedActivityForResult();
		final RotateImageActivity rotate = Robolectric.buildActivity(RotateImageActivity.class, turn.intent).setup().get();
		rotate.findViewById(R.id.ok_btn).performClick();
		// The rotate screen finishes only once it has saved the picture, so the test waits for
		// that before reading its result.
		server.until(rotate::isFinishing);
		shadowOf(editor).receiveResult(turn.intent, Activity.RESULT_OK, shadowOf(rotate).getResultIntent());

		editor.findViewById(R.id.right_btn).performClick();
		assertTrue(editor.isFinishing());
		// The composer's result code and intent are passed to the main screen by hand, which then
		// publishes and reloads the list.
		shadowOf(main).receiveResult(compose.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		server.until(() -> progress.getVisibility() == View.GONE);
		assertEquals("成功发布新鲜事，获得2积分奖励", ShadowToast.getTextOfLatestToast());
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(0);
		assertEquals("一起玩@小雪 #星际塔防#", first.get("body"));
		assertTrue(first.get("picture_url_small").startsWith("http://"));
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
