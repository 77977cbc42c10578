package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Who plays a game: its 达人 and the games friends play. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayersTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void aGamesBossesFromItsDetail() throws Exception {
		Player.logIn(server, "gamer03");
		final GameDetailActivity detail = Player.open(GameDetailActivity.class, "game_id", "101");
		// The entry is clicked only after it turns visible, which happens once the detail has
		// loaded.
		server.until(() -> detail.findViewById(R.id.ln_gamedetail_gameboy).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.ln_gamedetail_gameboy).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();

		final GameBoyListActivity bosses = Robolectric.buildActivity(GameBoyListActivity.class, intent).setup().get();
		final ListView list = (ListView) bosses.findViewById(R.id.gameboy_listview);
		// A non-null adapter can still hold only header views, so the wait needs more items than
		// headers; the first real row then sits at index getHeaderViewsCount().
		server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		assertEquals("星际塔防的达人", Player.text(bosses, R.id.tx_gameboy));
		assertEquals("小雪", ((Map<?, ?>) list.getItemAtPosition(list.getHeaderViewsCount())).get("username"));
	}

	@Test
	public void gamesFriendsPlayOrWhyNone() throws Exception {
		Player.register(server);
		final GameFriendPlayActivity alone = Player.open(GameFriendPlayActivity.class);
		// A freshly registered account has no friends, so the info text is shown in place of rows.
		server.until(() -> alone.findViewById(R.id.tx_friendplay_info).getVisibility() == View.VISIBLE);
		assertEquals("你还没有好友，认识点志趣相同的朋友吧", Player.text(alone, R.id.tx_friendplay_info));

		// Logging in again switches the account; a new screen instance is opened for it, and the
		// first one is left alone.
		Player.logIn(server, "gamer01");
		final GameFriendPlayActivity screen = Player.open(GameFriendPlayActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.gamefriendplay_listview);
		server.until(() -> list.getAdapter() != null);
		Map<?, ?> game = (Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("星际塔防", game.get("name"));
		// The name is checked on a row view the adapter builds with no recycled view, not on the
		// data map.
		Player.assertShows((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tx_friendplay_name));
		assertTrue(((String) game.get("count")).endsWith("个好友在玩"));
	}
}
