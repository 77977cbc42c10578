/*
 * Checks that tapping an item in the friends' feed starts the screen that matches the item's type,
 * carrying the ids that screen needs. One photo item is put into StandInServer.store and clicked
 * through the real list. The other types are sent straight to BaseActivity.clickDynamicItem, so no
 * stored item of each type is needed.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaRenDynamicActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void eachFeedItemOpensTheScreenOfItsType() throws Exception {
		String poster = StandInServer.store.addUser("photoposter", "摄影师", "123456", 0).getString("id");
		// The target id given here, 77, is what must reach the album screen as photo_id.
		StandInServer.store.addFeed(poster, "photo", "77", "上传了照片：", "日出", "", null);
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer03", "123456", "", reply);
		server.await(reply);
		DaRenDynamicActivity feed = Robolectric.buildActivity(DaRenDynamicActivity.class).setup().get();
		final ListView list = (ListView) feed.findViewById(R.id.daren_dynamic_listview);
		// Waits for the adapter, since row 0 has to exist before the click below.
		server.until(() -> list.getAdapter() != null);
		// the newest news: the photo opens the poster's album at the photo, under the poster's name
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(AlbumDetailNewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("摄影师", intent.getStringExtra("user_name"));
		assertEquals(poster, intent.getStringExtra("user_id"));
		assertEquals("77", intent.getStringExtra("photo_id"));

		// Each row gives the item type, the simple name of the expected activity, and the extra
		// key that must carry the target id 101.
		String[][] routes = { { "weibo", "NewThingDetailsActivity", "id" }, { "blog", "NewThingDetailsActivity", "id" },
				{ "monitor_application", "GameDetailActivity", "game_id" }, { "user", "TaSpaceActivity", "id" },
				{ "internal_application", "OriginalGameActivity", "game_id" } };
		for (String[] route : routes) {
			BaseActivity.clickDynamicItem(feed, route[0], "101", "10002", "小雪", "阿强");
			intent = shadowOf(feed).getNextStartedActivity();
			// The type is the assertion message, so a failure names the route that broke.
			assertEquals(route[0], "com.welsatix.yxdr.activity." + route[1], intent.getComponent().getClassName());
			assertEquals(route[0], "101", intent.getStringExtra(route[2]));
			// Only blog expects type 1. For the other types 0 also passes when the extra is
			// missing, because 0 is getIntExtra's default here.
			assertEquals(route[0], "blog".equals(route[0]) ? 1 : 0, intent.getIntExtra("type", 0));
		}
	}
}
