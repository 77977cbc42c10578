/*
 * Checks that the exclusive-games list shows a start button for an installed game. Pressing it
 * should launch that game's package and give the player 5 points.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameExclusiveActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void exclusiveGamesAndTheStartOfAnInstalledOne() throws Exception {
		final String me = Player.register(server);
		Player.install(server, "com.example.game1");
		final GameExclusiveActivity screen = Player.open(GameExclusiveActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.gameexclusive_listview);
		server.until(() -> list.getChildCount() > list.getHeaderViewsCount());
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("星际塔防", Player.text(first, R.id.tx_item1));
		// The button reads 启 动 for com.example.game1, which was marked installed above.
		assertEquals("启 动", Player.text(first, R.id.bt_item3));

		// Points are read before the click. The reward is then waited for and not read at once,
		// e.g. 20 points must become 25.
		int points = Player.points(me);
		first.findViewById(R.id.bt_item3).performClick();
		assertEquals("com.example.game1", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
		server.until(() -> Player.points(me) == points + 5);
	}
}
