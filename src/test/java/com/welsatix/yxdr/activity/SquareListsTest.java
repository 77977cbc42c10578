package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.view.SquareViewTest;
import com.welsatix.yxdr.view.SquareViewTest.Answer;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SquareListsTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * TOWER never appears on the list of user 10002.
	 */
	private static final String TOWER = "大家好，我在玩#星际塔防#，一起来守基地吧！";
	/**
	 * SIGNED is a post of user 10002, who is gamer02. It shows on her lists and is the post that
	 * 签了 comments on.
	 */
	private static final String SIGNED = "@游戏达人 今天签到了吗？";

	@Test
	public void myPostsAndAUsersPosts() throws Exception {
		SquareViewTest.logIn(server, "gamer01");
		final NewThingListActivity mine = Robolectric.buildActivity(NewThingListActivity.class).setup().get();
		final ListView list = (ListView) mine.findViewById(android.R.id.list);
		server.until(() -> SquareViewTest.rows(list).size() > 0);
		assertEquals("我的新鲜事", ((TextView) mine.findViewById(R.id.title_tv)).getText().toString());
		assertFalse(SquareViewTest.rows(list).contains(SIGNED));
		// refresh shows what was posted meanwhile
		server.settle();
		SquareViewTest.post(server, "我的新动态");
		mine.findViewById(R.id.right_btn).performClick();
		// Newest posts come first, so the refreshed post is row 0.
		server.until(() -> "我的新动态".equals(SquareViewTest.rows(list).get(0)));

		// 小雪's posts, as her space opens them
		Intent hers = new Intent().putExtra("user_id", "10002").putExtra("user_name", "小雪");
		// The user_id and user_name extras switch the same screen to that user's posts, titled
		// Ta的新鲜事, with the left button hidden.
		NewThingListActivity ta = Robolectric.buildActivity(NewThingListActivity.class, hers).setup().get();
		final ListView taList = (ListView) ta.findViewById(android.R.id.list);
		server.until(() -> SquareViewTest.rows(taList).contains(SIGNED));
		assertEquals("Ta的新鲜事", ((TextView) ta.findViewById(R.id.title_tv)).getText().toString());
		assertFalse(SquareViewTest.rows(taList).contains(TOWER));
		assertEquals(View.GONE, ta.findViewById(R.id.left_btn).getVisibility());
	}

	@Test
	public void postsThatAtMeMyCommentsAndCommentsOnMe() throws Exception {
		SquareViewTest.logIn(server, "gamer03");
		SquareViewTest.post(server, "@小雪 来玩塔防");
		Answer commented = new Answer();
		// gamer03 comments 签了 on post 2 (SIGNED) and then, as gamer02, 小雪来了 on post 1, so each
		// account has a comment on the other side.
		NewthingControl.getInstance().publishedNewThingComment(2, "签了", null, commented);
		commented.await(server);
		SquareViewTest.logIn(server, "gamer02");
		commented = new Answer();
		NewthingControl.getInstance().publishedNewThingComment(1, "小雪来了", null, commented);
		commented.await(server);

		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("square");
		View square = main.findViewById(R.id.square_view);

		// @我的 from the title's menu
		square.findViewById(R.id.title_fl).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 2, 0);
		SquarePublishAtMeActivity atMe = Robolectric.buildActivity(SquarePublishAtMeActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// The pull-to-refresh widget wraps the ListView that actually holds the rows.
		final ListView posts = ((PullToRefreshListView) atMe.findViewById(android.R.id.list)).getRefreshableView();
		server.until(() -> SquareViewTest.rows(posts).contains("@小雪 来玩塔防"));
		assertFalse(SquareViewTest.rows(posts).contains(SIGNED));
		((TabHost) atMe.findViewById(android.R.id.tabhost)).setCurrentTabByTag("my");
		server.until(() -> SquareViewTest.rows(posts).contains(SIGNED));
		assertFalse(SquareViewTest.rows(posts).contains("@小雪 来玩塔防"));

		// 评论我的: 阿强's comment on my post, with my post under it
		square.findViewById(R.id.title_fl).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 4, 0);
		SquareCommentActivity comments = Robolectric.buildActivity(SquareCommentActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		final ListView rows = ((PullToRefreshListView) comments.findViewById(android.R.id.list))
				.getRefreshableView();
		server.until(() -> SquareViewTest.rows(rows).contains("签了"));
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) rows.getAdapter().getItem(SquareViewTest.rows(rows).indexOf("签了"));
		assertEquals(SIGNED, first.get("original"));
		assertFalse(SquareViewTest.rows(rows).contains("小雪来了"));
		// 我评论的
		((TabHost) comments.findViewById(android.R.id.tabhost)).setCurrentTabByTag("reply");
		server.until(() -> SquareViewTest.rows(rows).contains("小雪来了"));
		assertFalse(SquareViewTest.rows(rows).contains("签了"));
		// a row opens the post it comments on
		rows.performItemClick(null, SquareViewTest.rows(rows).indexOf("小雪来了"), 0);
		// 小雪来了 was made on post 1, so clicking it opens post 1.
		assertEquals("1", shadowOf(comments).getNextStartedActivity().getStringExtra("id"));
	}
}
