/*
 * Checks the web-game list: each game row starts WebGameActivity with a web_url extra. The first
 * game requests portrait orientation and the second requests landscape. The started activity's
 * WebView loads the URL taken from that extra. Started intents are built into activities by hand,
 * because Robolectric does not launch them.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void webGamesOpenInPortraitOrLandscape() throws Exception {
		Player.logIn(server, "gamer01");
		final PlaygroundActivity screen = Player.open(PlaygroundActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// Because of the header, list positions 1 and 2 are the two games, and child views and
		// adapter positions share the same index.
		server.until(() -> list.getAdapter().getCount() == 4); // header, two games, footer
		assertEquals("打地鼠", Player.text(list.getChildAt(1), R.id.internalGameListItemName));

		int[] orientations = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };
		for (int row = 1; row <= 2; row++) {
			// The row number is passed as view, position and id alike, so row 1 is the first game.
			list.performItemClick(list.getChildAt(row), row, row);
			Intent intent = shadowOf(screen).getNextStartedActivity();
			WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, intent).setup().get();
			// orientations[row - 1] maps row 1 to portrait and row 2 to landscape.
			assertEquals(orientations[row - 1], game.getRequestedOrientation());
			// The WebView is the first child of the content frame, which is where the activity
			// puts it as its content view.
			ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
			assertEquals(intent.getStringExtra("web_url"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		}
	}
}
