/*
 * Checks the daily game screen's recommendation and its sign-in and praise counts. One sign-in and
 * one praise should each raise their count by one, and the sign-in should open the results screen.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void todaysGameShowsItsCountsAndTakesASignInAndAPraise() throws Exception {
		Player.register(server);
		Player.install(server, "com.example.game1", "com.example.game2", "com.example.game3", "com.example.game4",
				"com.example.game5");
		final GameMainActivity screen = Player.open(GameMainActivity.class);
		server.until(() -> Player.text(screen, R.id.txRecommend2).length() > 0);
		assertEquals("塔防策略合集", Player.text(screen, R.id.txRecommend2));
		// Both counts are read as numbers, and parseInt throws if a view shows anything else.
		int signIns = Integer.parseInt(Player.text(screen, R.id.txMainSignin));
		int praises = Integer.parseInt(Player.text(screen, R.id.txMainComments));

		screen.findViewById(R.id.lnMainSignin).performClick();
		server.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// The count must rise by one on the screen itself, e.g. 12 becomes 13.
		assertEquals(String.valueOf(signIns + 1), Player.text(screen, R.id.txMainSignin));
		assertEquals(SignInResultsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(R.id.lnMainComments).performClick();
		// The latest toast still reads 签到成功 from the sign-in, so the wait is for a different
		// toast, not just any toast.
		server.until(() -> !"签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("感谢你对于游戏的支持", ShadowToast.getTextOfLatestToast());
		// The praise count also rises by exactly one.
		assertEquals(String.valueOf(praises + 1), Player.text(screen, R.id.txMainComments));
	}
}
