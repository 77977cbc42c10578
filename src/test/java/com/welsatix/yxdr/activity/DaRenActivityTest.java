/*
 * Opens another user's space as a newly added user and follows two of its grid buttons. Position 2
 * starts DaRenActivity, whose list must lead with the expected game, and a click on that row must
 * start GameDetailActivity with its game_id. Position 1 starts FriendGameActivity, whose list of
 * played games is checked the same way. Each list is awaited until its adapter has at least one
 * row, because the items arrive asynchronously.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.view.SpaceView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaRenActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void theGamesAUserIsDaRenOfAndTheGamesTheUserPlays() throws Exception {
		StandInServer.store.addUser("darenfan", "粉丝", "123456", 1);
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("darenfan", "123456", "", reply);
		server.await(reply);
		// 小雪 signed in to 星际塔防 the most
		final TaSpaceActivity space = Robolectric.buildActivity(TaSpaceActivity.class, new Intent().putExtra("id", "10002")).setup().get();
		final SpaceView view = (SpaceView) space.findViewById(R.id.space_view);
		// The grid is used only after the dashboard is set and the progress indicator is hidden,
		// that is, once the space has loaded.
		server.until(() -> view.dashboard != null && !space.getProgressVisible());
		GridView buttons = (GridView) space.findViewById(R.id.button_grid);

		// performItemClick with a null view acts on the position alone; the id passed here simply
		// repeats the position.
		buttons.performItemClick(null, 2, 2);
		DaRenActivity daren = Robolectric.buildActivity(DaRenActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
		final ListView bossOf = (ListView) daren.findViewById(android.R.id.list);
		server.until(() -> bossOf.getAdapter() != null && bossOf.getAdapter().getCount() > 0);
		// Row 0 must be the game listed first for this user.
		assertEquals("星际塔防", ((Map<?, ?>) bossOf.getAdapter().getItem(0)).get("name"));
		bossOf.performItemClick(null, 0, 0);
		Intent game = shadowOf(daren).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("101", game.getStringExtra("game_id"));

		buttons.performItemClick(null, 1, 1);
		FriendGameActivity games = Robolectric.buildActivity(FriendGameActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
		final ListView played = (ListView) games.findViewById(R.id.signin_listview);
		server.until(() -> played.getAdapter() != null && played.getAdapter().getCount() > 0);
		Map<?, ?> first = (Map<?, ?>) played.getAdapter().getItem(0);
		assertEquals("星际塔防", first.get("name"));
		played.performItemClick(null, 0, 0);
		// Both lists must lead to the same game_id for that game.
		assertEquals("101", shadowOf(games).getNextStartedActivity().getStringExtra("game_id"));
	}
}
