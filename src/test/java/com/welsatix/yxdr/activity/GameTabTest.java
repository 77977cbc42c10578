package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.view.GameView;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The games tab of the main screen: recommended, online and topics. */
@RunWith(RobolectricTestRunner.class)
public class GameTabTest {
	@Rule
	public StandInRule server = new StandInRule();

	private YXDRActivity main;
	private GameView games;

	@Before
	public void openTheGamesTab() throws Exception {
		Player.logIn(server, "gamer01");
		main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		games = (GameView) main.findViewById(R.id.game_view);
	}

	/**
	 * Counts data rows as adapter items minus header views, and gives 0 while no adapter is set,
	 * so it can be polled before loading. For example, 1 header and 6 items give 5.
	 */
	private static int rows(final ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void recommendedGamesWithBannersAndTheNextPage() throws Exception {
		final Gallery banners = (Gallery) games.gameSuggestSubView.findViewById(R.id.gallery1);
		server.until(() -> banners.getAdapter() != null);
		assertEquals("本周精选游戏", Player.text(games.gameSuggestSubView, R.id.tx_gamesuggest_content));
		final ListView list = (ListView) games.gameSuggestSubView.findViewById(R.id.suggest_listview);
		// The first page holds exactly five data rows.
		server.until(() -> rows(list) == 5);
		assertEquals("星际塔防", ((Map<?, ?>) list.getItemAtPosition(1)).get("name"));
		// five a page: the second comes when the list's end shows (the user scrolls there again
		// while an earlier request is still out)
		server.until(() -> {
			// The last position is selected again on every poll, so a scroll made while a request
			// is still pending is repeated until the second page arrives. Seven rows means it
			// added two to the first five.
			list.setSelection(list.getCount() - 1);
			return rows(list) == 7;
		});
	}

	@Test
	public void onlineGamesThenTopicsAndOneTopicsGames() throws Exception {
		TabHost tabs = (TabHost) games.findViewById(android.R.id.tabhost);
		// This is the GameView's own inner tab host, not the main one; index 1 is the online list.
		tabs.setCurrentTab(1);
		final ListView online = (ListView) games.gameOnlineSubView.findViewById(R.id.gameexclusive_listview);
		server.until(() -> rows(online) == 2);
		// Child views are laid-out rows, so the first data row follows the header views.
		assertEquals("三国群英传", Player.text(online.getChildAt(online.getHeaderViewsCount()), R.id.tx_item1));

		tabs.setCurrentTab(2);
		final ListView topics = (ListView) games.findViewById(R.id.gametopic_listview);
		server.until(() -> rows(topics) == 2);
		// A click on the first topic starts the topic screen; its id travels as a string extra.
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("topic_id"));

		// The topic screen is built from the recorded intent, so it reads the same topic_id.
		final GameColumnActivity topic = Robolectric.buildActivity(GameColumnActivity.class, intent).setup().get();
		final LinearLayout apps = (LinearLayout) topic.findViewById(R.id.ln_game_column);
		server.until(() -> apps.getChildCount() > 0);
		assertEquals("塔防策略合集", Player.text(topic, R.id.tx_game_column_content1));
		assertEquals("星际塔防", Player.text(apps.getChildAt(0), R.id.tx_column_item_name));
	}
}
