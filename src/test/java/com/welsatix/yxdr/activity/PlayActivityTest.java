/*
 * Checks that the play screen lists only the games installed on the device and that launching one
 * from its popup menu signs the user in automatically. A fresh user with one installed package
 * gives a grid of exactly one game. Tapping it opens a popup menu whose second entry starts the
 * package, and a toast then confirms the automatic sign-in.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void myInstalledGamesAndALaunchThatSignsIn() throws Exception {
		Player.register(server);
		// Installing com.example.game2 is what puts 消除大作战 in the grid; the other monitored games
		// stay absent.
		Player.install(server, "com.example.game2");
		final PlayActivity screen = Player.open(PlayActivity.class);
		final GridView grid = (GridView) screen.findViewById(R.id.play_grid);
		server.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("消除大作战", ((Map<?, ?>) grid.getItemAtPosition(0)).get("name"));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The popup is tracked by the application's shadow, not the activity's.
		PopupWindow menu = shadowOf(Player.app()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.tracks);
		// Index 1 of the menu items is the launch entry.
		assertEquals("立即启动", Player.text(items.getChildAt(1), R.id.tv_title));
		items.getChildAt(1).performClick();
		assertEquals("com.example.game2", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
		server.until(() -> "已帮您自动签到".equals(ShadowToast.getTextOfLatestToast()));
	}
}
