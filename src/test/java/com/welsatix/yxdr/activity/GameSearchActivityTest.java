package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.tools.KeywordsFlow;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSearchActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void hotKeywordsNewBatchAndSearchesWithoutAndWithResult() throws Exception {
		Player.logIn(server, "gamer02");
		final GameSearchActivity screen = Player.open(GameSearchActivity.class);
		final KeywordsFlow words = (KeywordsFlow) screen.findViewById(R.id.keywordsFlow);
		server.until(() -> words.getChildCount() > 0);
		View shown = words.getChildAt(0);
		screen.findViewById(R.id.bt_checkmore_game).performClick(); // 换一批
		// A new batch replaces the child views instead of reusing them, so the first child is a
		// different object.
		assertNotSame(shown, words.getChildAt(0));

		final ListView found = (ListView) screen.findViewById(R.id.listview_gamesearch);
		((EditText) screen.findViewById(R.id.ed_gamesearch)).setText("不存在的游戏");
		screen.findViewById(R.id.bt_gamesearch).performClick();
		// A search with no result shows the message view, and the assertions below check that the
		// list is hidden at the same time.
		server.until(() -> screen.findViewById(R.id.tx_gamesearch).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.getVisibility());
		assertEquals("没有找到相关的游戏", Player.text(screen, R.id.tx_gamesearch));

		// The back key is sent with a null event between the two searches, so the key handler must
		// not read the event for this key.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		((EditText) screen.findViewById(R.id.ed_gamesearch)).setText("飞车");
		screen.findViewById(R.id.bt_gamesearch).performClick();
		server.until(() -> found.getAdapter() != null);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("极速飞车", ((Map<?, ?>) found.getAdapter().getItem(0)).get("name"));
	}
}
