package com.welsatix.yxdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.activity.AlbumDetailNewActivity;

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
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer01", "123456", "", reply);
		server.await(reply);
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		final ListView feed = (ListView) main.findViewById(R.id.space_friend_dynamic_list);
		server.until(() -> feed.getAdapter() != null);
		assertEquals("游戏达人", ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("我的空间", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
		String types = "";
		for (int i = 1; i < feed.getAdapter().getCount(); i++) {
			types += ((Map<?, ?>) feed.getAdapter().getItem(i)).get("target_type") + " ";
		}
		// my post and my friend 小雪's photo
		assertTrue(types, types.contains("weibo") && types.contains("photo"));

		final ListAdapter all = feed.getAdapter();
		main.findViewById(R.id.bt_by_type).performClick();
		ListView filters = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.square_list_right);
		filters.performItemClick(null, 2, 2);
		server.until(() -> feed.getAdapter() != all);
		assertTrue(feed.getAdapter().getCount() > 1);
		for (int i = 1; i < feed.getAdapter().getCount(); i++) {
			assertEquals("photo", ((Map<?, ?>) feed.getAdapter().getItem(i)).get("target_type"));
		}

		// a photo opens its album at that photo's comments
		feed.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumDetailNewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(((Map<?, ?>) feed.getAdapter().getItem(1)).get("targer_id"), intent.getStringExtra("photo_id"));
	}
}
