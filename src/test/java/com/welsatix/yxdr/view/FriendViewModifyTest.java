package com.welsatix.yxdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.activity.FriendSameGameActivity;
import com.welsatix.yxdr.activity.FriendScreensTest;
import com.welsatix.yxdr.activity.FriendSearchManGirlActivity;
import com.welsatix.yxdr.activity.FriendSearchNameActivity;
import com.welsatix.yxdr.activity.FriendShakeActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The friend tab of the main screen: the 达人 rankings and the recommended players. */
@RunWith(RobolectricTestRunner.class)
public class FriendViewModifyTest {
	@Rule
	public StandInRule server = new StandInRule();

	@After
	public void settle() throws Exception {
		FriendScreensTest.settle(server);
	}

	private FriendViewModify openFriendTab() throws Exception {
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		return (FriendViewModify) main.findViewById(R.id.friend_view);
	}

	@Test
	public void rankingsShowTheSignInGroupAndOpenAnotherGroup() throws Exception {
		FriendScreensTest.logIn(server, "gamer01");
		final FriendViewModify tab = openFriendTab();
		final ViewGroup signIn = (ViewGroup) tab.findViewById(R.id.signin_fm);
		// Rows come from the server asynchronously, so the test waits until the sign-in group has
		// a child; that child's own first child is the first row.
		server.until(() -> signIn.getChildCount() > 0);
		View first = ((ViewGroup) signIn.getChildAt(0)).getChildAt(0);
		// The label must be the fixed prefix, one or more digits, then the fixed suffix.
		assertTrue(((TextView) first.findViewById(R.id.tx_2)).getText().toString().matches("签到\\d+次"));
		first.performClick();
		assertEquals(TaSpaceActivity.class.getName(),
				shadowOf(tab.activity).getNextStartedActivity().getComponent().getClassName());

		// Opening another group shows lnn1 and hides lnn6; that group's list holds three rows,
		// each starting with the fixed prefix.
		tab.findViewById(R.id.fmm1).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.lnn1).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.lnn6).getVisibility());
		ViewGroup posts = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.literaryGrace_fm)).getChildAt(0);
		assertEquals(3, posts.getChildCount());
		assertTrue(((TextView) posts.getChildAt(0).findViewById(R.id.tx_2)).getText().toString().startsWith("发表了"));
	}

	@Test
	public void recommendedPlayersShareFriendsAndTakeAFriendRequest() throws Exception {
		// The users are named rec1 to rec3, and ids holds their ids in that order.
		String[] ids = FriendScreensTest.newUsers("rec", 3);
		// rec1 and rec3 are both friends of rec2
		FriendScreensTest.befriend(ids[0], ids[1]);
		FriendScreensTest.befriend(ids[2], ids[1]);
		FriendScreensTest.logIn(server, "rec1");
		FriendViewModify tab = openFriendTab();
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ViewGroup like = (ViewGroup) tab.findViewById(R.id.main_friend_tab2_like);
		// Both the outer container and its inner row group must be filled before rows are
		// searched.
		server.until(() -> like.getChildCount() > 0 && ((ViewGroup) like.getChildAt(0)).getChildCount() > 0);
		View row = null;
		ViewGroup rows = (ViewGroup) like.getChildAt(0);
		// Keeps the last row named rec3; if none is found, row stays null and the next line
		// throws.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if ("rec3".equals(((TextView) rows.getChildAt(i).findViewById(R.id.recommendname_tv)).getText().toString())) {
				row = rows.getChildAt(i);
			}
		}
		assertEquals("你们有1个共同好友", ((TextView) row.findViewById(R.id.recommendsame_tv)).getText().toString());
		row.findViewById(R.id.imageView_add_friend).performClick();
		server.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// rec3's pending requests must be exactly one, from rec1.
		assertEquals("[rec1]", FriendScreensTest.requestsTo(server, "rec3").toString());
	}

	@Test
	public void theSearchEntriesOpenTheirScreens() throws Exception {
		FriendScreensTest.logIn(server, "gamer01");
		FriendViewModify tab = openFriendTab();
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// entries and screens pair by index; both the girl and man entries open the same search
		// screen.
		int[] entries = { R.id.ln_shake, R.id.ln_girl, R.id.ln_man, R.id.ln_samegame, R.id.ln_nickname_search };
		Class<?>[] screens = { FriendShakeActivity.class, FriendSearchManGirlActivity.class,
				FriendSearchManGirlActivity.class, FriendSameGameActivity.class, FriendSearchNameActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tab.findViewById(entries[i]).performClick();
			Intent started = shadowOf(tab.activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i == 1 || i == 2) {
				// The expected sex is i - 1: 0 for the girl entry (i = 1) and 1 for the man entry
				// (i = 2).
				assertEquals(i - 1, started.getIntExtra("sex", -1));
			}
		}
	}
}
