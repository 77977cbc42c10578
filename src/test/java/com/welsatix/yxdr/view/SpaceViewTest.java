package com.welsatix.yxdr.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.standin.Store;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.activity.AlbumDetailNewActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpaceViewTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void mySpaceShowsMyFriendsFeedAndFiltersItsPhotos() throws Exception {
		Store store = StandInServer.store;
		String me = store.addUser("spaceowner", "空间主人", "123456", 1).getString("id");
		String friend = store.addUser("spacefriend", "好友甲", "123456", 0).getString("id");
		// Both directions are added so each user has the other as a friend.
		store.friendsOf(me).add(friend);
		store.friendsOf(friend).add(me);
		store.addFeed(me, "weibo", "1", "发表了新鲜事：", "今天签到了", "", null);
		store.addFeed(friend, "photo", "99", "上传了照片：", "海边", "", null);
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("spaceowner", "123456", "", reply);
		server.await(reply);
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		final ListView feed = (ListView) main.findViewById(R.id.space_friend_dynamic_list);
		// The adapter stays null until the feed has loaded.
		server.until(() -> feed.getAdapter() != null);
		assertEquals("空间主人", ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("我的空间", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
		// my post and my friend's photo, the newest first
		assertEquals(3, feed.getAdapter().getCount());
		assertEquals("photo", ((Map<?, ?>) feed.getAdapter().getItem(1)).get("target_type"));
		assertEquals("weibo", ((Map<?, ?>) feed.getAdapter().getItem(2)).get("target_type"));

		// The first adapter is kept so the wait can tell that the filter's reload set a new
		// adapter.
		final ListAdapter all = feed.getAdapter();
		main.findViewById(R.id.bt_by_type).performClick();
		ListView filters = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.square_list_right);
		// Picks filter row 2, with a null view and id 2.
		filters.performItemClick(null, 2, 2);
		server.until(() -> feed.getAdapter() != all);
		assertEquals(2, feed.getAdapter().getCount());
		assertEquals("photo", ((Map<?, ?>) feed.getAdapter().getItem(1)).get("target_type"));

		// a photo opens its album at that photo's comments; the keypad from the list's top passes the
		// header by, as it is no item of the feed
		feed.requestFocus();
		feed.setSelection(0);
		// Idled for 100 ms so the selection has settled before the key events arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumDetailNewActivity.class.getName(), intent.getComponent().getClassName());
		// The photo opens its album with photo_id 99, the target id given to the friend's feed
		// item.
		assertEquals("99", intent.getStringExtra("photo_id"));
	}
}
