/*
 * Drives the pull-to-refresh list with synthetic touches in a plain Activity under the stock
 * Application, so the app's own start-up never runs. A drag from y 10 to 400 (390 px) calls the
 * refresh listener once and leaves the header visible with the refreshing label. onRefreshComplete
 * hides the header again. A drag from 10 to 14 (4 px) does not refresh, so the count stays 1.
 */
package com.welsatix.yxdr.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.yxdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	@Test
	public void pullCallsListenerAndCompleteReturnsToRest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView list = new PullToRefreshListView(activity, null);
		activity.setContentView(list);
		// A one-element array so the anonymous listener can count refreshes.
		final int[] refreshes = { 0 };
		// as the square screens do: labels with the time, then a listener that reloads page 1
		list.setPullLabel("下拉可以刷新\n1");
		list.setRefreshingLabel("加载中...\n1");
		list.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		// Idled so layout has run before the header is looked up and touched.
		shadowOf(Looper.getMainLooper()).idle();
		View header = list.findViewById(R.id.pull_to_refresh_text);

		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals(1, refreshes[0]);
		// The header is checked through its parent, the row that shows and hides.
		assertEquals(View.VISIBLE, ((View) header.getParent()).getVisibility());
		assertEquals("加载中...\n1", ((android.widget.TextView) header).getText().toString());

		list.onRefreshComplete();
		assertEquals(View.GONE, ((View) header.getParent()).getVisibility());
		// a short drag does not refresh
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 14);
		touch(list, MotionEvent.ACTION_UP, 14);
		assertEquals(1, refreshes[0]);
	}

	/**
	 * Down time and event time share one clock reading; x stays at 50 and the meta state is 0.
	 * Each event is recycled after dispatch.
	 */
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
