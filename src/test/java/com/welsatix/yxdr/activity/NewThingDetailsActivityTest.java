/*
 * Robolectric tests of a post's detail screen, using the login, row and answer helpers of
 * SquareViewTest. The first test opens a post from the square tab, comments on it, replies to
 * another comment from its row, and follows the post's topic link to the topic's posts. The second
 * publishes a blog through the dashboard control and finds its id through the list control. It
 * then opens the blog as the feed does, comments on it, deletes it, and checks that it is gone
 * from the user's list. Each screen opened by a click is built from the intent the shadow
 * recorded.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.DashboardControl;
import com.welsatix.yxdr.control.NewthingListControl;
import com.welsatix.yxdr.view.SquareViewTest;
import com.welsatix.yxdr.view.SquareViewTest.Answer;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewThingDetailsActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * The post text whose #星际塔防# part becomes the topic link.
	 */
	private static final String TOWER = "大家好，我在玩#星际塔防#，一起来守基地吧！";

	@Test
	public void openAPostCommentAndReplyThenItsTopic() throws Exception {
		SquareViewTest.logIn(server, "gamer02");
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("square");
		final ListView square = (ListView) main.findViewById(R.id.square_view).findViewById(android.R.id.list);
		// The square list is polled until the post's text appears among its rows; its index then
		// gives the click position.
		server.until(() -> SquareViewTest.rows(square).contains(TOWER));
		square.performItemClick(null, SquareViewTest.rows(square).indexOf(TOWER), 0);

		final NewThingDetailsActivity details = Robolectric
				.buildActivity(NewThingDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView comments = (ListView) details.findViewById(android.R.id.list);
		// The post's details are checked only once the comments have loaded.
		server.until(() -> SquareViewTest.rows(comments).contains("塔防高手求带！"));
		assertEquals("游戏达人", ((TextView) details.findViewById(R.id.name_tv)).getText().toString());
		assertEquals(TOWER, ((TextView) details.findViewById(R.id.content_tv)).getText().toString());

		server.settle();
		((EditText) details.findViewById(R.id.comment_et)).setText("我也来");
		details.findViewById(R.id.ok_btn).performClick();
		server.until(() -> SquareViewTest.rows(comments).contains("我也来"));
		// A comment on another user's post earns 1 point, and the toast says so.
		assertEquals("评论成功，获得1积分", ShadowToast.getTextOfLatestToast());

		// reply to 阿强's comment from its row
		server.settle();
		// getView takes adapter positions, so the header views are added to the comment's index.
		int row = comments.getHeaderViewsCount() + SquareViewTest.rows(comments).indexOf("塔防高手求带！");
		comments.getAdapter().getView(row, null, comments).findViewById(R.id.comment_btn).performClick();
		// The row's comment button opens a reply dialog titled with the author's name.
		Dialog reply = ShadowDialog.getLatestDialog();
		assertEquals("回复阿强", ((TextView) reply.findViewById(R.id.name_tv)).getText().toString());
		((EditText) reply.findViewById(R.id.comment_et)).setText("带你");
		reply.findViewById(R.id.ok_btn).performClick();
		server.until(() -> SquareViewTest.rows(comments).contains("带你"));
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());

		// the #topic# opens the topic's posts
		Spanned text = (Spanned) ((TextView) details.findViewById(R.id.content_tv)).getText();
		// The first clickable span in the content is the #星际塔防# link; it opens the topic screen
		// with the name, hashes included.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(null);
		Intent topic = shadowOf(details).getNextStartedActivity();
		assertEquals("#星际塔防#", topic.getStringExtra("name"));
		ShijianActivity shijian = Robolectric.buildActivity(ShijianActivity.class, topic).setup().get();
		final ListView posts = (ListView) shijian.findViewById(android.R.id.list);
		server.until(() -> SquareViewTest.rows(posts).contains(TOWER));
		// Only posts carrying the topic are listed, so another post by the same account is absent.
		assertFalse(SquareViewTest.rows(posts).contains("@游戏达人 今天签到了吗？"));
	}

	@Test
	public void commentOnMyBlogAndDeleteIt() throws Exception {
		SquareViewTest.logIn(server, "gamer03");
		Answer published = new Answer();
		DashboardControl.getInstance().publishedBlog("阿强的日志：今天通关了", null, published, false, false);
		published.await(server);
		Answer mine = new Answer();
		// Page 1 with a page size of 1 of the user's own list returns only the newest item, the
		// blog just published.
		NewthingListControl.getInstance().reqNewThingList("my", 1, 1, "", mine);
		@SuppressWarnings("unchecked")
		String id = ((List<Map<String, String>>) mine.await(server)).get(0).get("id");

		// as a blog item of the news feed opens it
		Intent open = new Intent().putExtra("id", id).putExtra("type", 1);
		final NewThingDetailsActivity blog = Robolectric.buildActivity(NewThingDetailsActivity.class, open).setup().get();
		final ListView comments = (ListView) blog.findViewById(android.R.id.list);
		final TextView title = (TextView) blog.findViewById(R.id.title_tv);
		// The title reads 我的日志 for the user's own blog, and the right button, the delete button,
		// is then visible.
		server.until(() -> "我的日志".equals(title.getText().toString()));
		assertEquals(View.VISIBLE, blog.findViewById(R.id.right_btn).getVisibility());

		((EditText) blog.findViewById(R.id.comment_et)).setText("自己顶一下");
		blog.findViewById(R.id.ok_btn).performClick();
		server.until(() -> SquareViewTest.rows(comments).contains("自己顶一下"));
		// A comment on one's own blog shows a different toast, with no points.
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());

		blog.findViewById(R.id.right_btn).performClick();
		// Deleting asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes itself once the delete succeeds.
		server.until(blog::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		Answer after = new Answer();
		NewthingListControl.getInstance().reqNewThingList("my", 1, 10, "", after);
		// A fresh page of 10 from the user's list no longer holds the blog text.
		assertFalse(SquareViewTest.bodies(after.await(server)).contains("阿强的日志：今天通关了"));
	}
}
