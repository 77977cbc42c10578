/*
 * Follows one comment from start to finish. A user posts a weibo item, opens its detail screen by
 * id, and comments on it. That comment then shows up as the newest entry of the friends' feed, and
 * clicking it leads back to the same detail screen. The user and the item are created directly in
 * StandInServer.store, while login, commenting and the feed go through the app.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendDynamicDetailActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void aCommentShowsUnderTheDynamicAndItsNewsOpensIt() throws Exception {
		String me = StandInServer.store.addUser("dyncommenter", "评论家", "123456", 1).getString("id");
		// The returned id is both the dynamic_id the detail screen is opened with and the id the
		// feed click must hand back at the end.
		String id = StandInServer.store.addFeed(me, "weibo", "1", "发表了新鲜事：", "今天天气不错", "", null).getString("id");
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("dyncommenter", "123456", "", reply);
		server.await(reply);

		final FriendDynamicDetailActivity detail = Robolectric.buildActivity(FriendDynamicDetailActivity.class,
				new Intent().putExtra("dynamic_id", id)).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.tx_dynamic_detail_name);
		server.until(() -> name.getText().length() > 0);
		// The header joins poster name, action text and body with nothing between them: 评论家 +
		// 发表了新鲜事： + 今天天气不错.
		assertEquals("评论家发表了新鲜事：今天天气不错", name.getText().toString());
		assertEquals("当前还没有人对此进行评论，点评一下吧！", ((TextView) detail.findViewById(R.id.tx_dynamic_info)).getText().toString());

		((EditText) detail.findViewById(R.id.ed_dynamic)).setText("说得好");
		detail.findViewById(R.id.bt_dynamic).performClick();
		final ListView comments = (ListView) detail.findViewById(R.id.dynamic_detail_listView);
		// The toast alone doesn't show that the list holds the comment yet, so the wait also needs
		// more than one entry. The comment is then read at position 1, which means position 0
		// holds another entry.
		server.until(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()) && comments.getAdapter().getCount() > 1);
		assertEquals("说得好", ((Map<?, ?>) comments.getAdapter().getItem(1)).get("body"));

		// the comment is news in the friends' feed, and opens this dynamic
		DaRenDynamicActivity feed = Robolectric.buildActivity(DaRenDynamicActivity.class).setup().get();
		final ListView list = (ListView) feed.findViewById(R.id.daren_dynamic_listview);
		server.until(() -> list.getAdapter() != null);
		// Entry 0 is the newest feed entry, and its target_type news_feed is the type whose click
		// is expected to open FriendDynamicDetailActivity.
		assertEquals("news_feed", ((Map<?, ?>) list.getAdapter().getItem(0)).get("target_type"));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(FriendDynamicDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("dynamic_id"));
	}
}
