package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;

import java.util.Map;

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
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer03", "123456", "", reply);
		server.await(reply);
		DaRenDynamicActivity feed = Robolectric.buildActivity(DaRenDynamicActivity.class).setup().get();
		final ListView list = (ListView) feed.findViewById(R.id.daren_dynamic_listview);
		server.until(() -> list.getAdapter() != null);
		int row = 0;
		while (!"周末去爬山".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("content"))) {
			row++;
		}
		// 小雪's photo opens her album at the photo, under her name
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(AlbumDetailNewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("小雪", intent.getStringExtra("user_name"));
		assertEquals(((Map<?, ?>) list.getAdapter().getItem(row)).get("target_id"), intent.getStringExtra("photo_id"));

		String[][] routes = { { "weibo", "NewThingDetailsActivity", "id" }, { "blog", "NewThingDetailsActivity", "id" },
				{ "monitor_application", "GameDetailActivity", "game_id" }, { "user", "TaSpaceActivity", "id" },
				{ "internal_application", "OriginalGameActivity", "game_id" } };
		for (String[] route : routes) {
			BaseActivity.clickDynamicItem(feed, route[0], "101", "10002", "小雪", "阿强");
			intent = shadowOf(feed).getNextStartedActivity();
			assertEquals(route[0], "com.welsatix.yxdr.activity." + route[1], intent.getComponent().getClassName());
			assertEquals(route[0], "101", intent.getStringExtra(route[2]));
			assertEquals(route[0], "blog".equals(route[0]) ? 1 : 0, intent.getIntExtra("type", 0));
		}
	}
}
