/*
 * Walks one game's detail screen through its three tabs, in order: screenshots, players who signed
 * in, and comments. It then signs in with a message. Player's helpers register a user, mark a
 * package installed and open the screen with game_id 101. Each step waits on the screen's views or
 * on the latest toast before going on.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	private void toast(final String text) throws Exception {
		// Compares only the latest toast, so an earlier step's toast matches only if its text is
		// repeated.
		server.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void screenshotsSignInsCommentsAndASignInWithText() throws Exception {
		Player.register(server);
		Player.install(server, "com.example.game1");
		final GameDetailActivity screen = Player.open(GameDetailActivity.class, "game_id", "101");
		server.until(() -> "星际塔防".equals(Player.text(screen, R.id.tx_gamedetaileName_n1)));
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		final Gallery shots = (Gallery) tabs.getCurrentView().findViewById(R.id.gallery1);
		server.until(() -> shots.getAdapter() != null);

		tabs.setCurrentTab(1);
		final AbsListView signers = (AbsListView) tabs.getCurrentView().findViewById(R.id.mgridview);
		server.until(() -> signers.getAdapter() != null);
		assertEquals("小雪", ((Map<?, ?>) signers.getAdapter().getItem(0)).get("name"));

		tabs.setCurrentTab(2);
		View comments = tabs.getCurrentView();
		final ListView list = (ListView) comments.findViewById(R.id.game_detail_listview);
		server.until(() -> list.getAdapter() != null);
		comments.findViewById(R.id.bt_detail_signin).performClick();
		// An empty comment is refused with a toast.
		toast("评论内容不能为空");
		((EditText) comments.findViewById(R.id.ed_detail_signin)).setText("画面很漂亮");
		comments.findViewById(R.id.bt_detail_signin).performClick();
		toast("评论成功");
		// The new comment is expected at position 0, newest first, once the list holds it.
		server.until(() -> "画面很漂亮".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("body")));

		((EditText) screen.findViewById(R.id.ed_detail_signin)).setText("今天通关了");
		screen.findViewById(R.id.bt_detail_signin).performClick();
		toast("签到成功");
		// A sign-in with text then opens the results screen.
		assertEquals(SignInResultsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
