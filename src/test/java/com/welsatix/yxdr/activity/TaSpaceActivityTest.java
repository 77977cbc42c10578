package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.view.SpaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaSpaceActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * Builds and sets up the screen for the given user id. It then waits until the space view
	 * holds a dashboard and no progress is shown, because the views stay unfilled until that
	 * answer arrives.
	 */
	private TaSpaceActivity open(String id) throws Exception {
		TaSpaceActivity space = Robolectric.buildActivity(TaSpaceActivity.class, new Intent().putExtra("id", id)).setup().get();
		final SpaceView view = (SpaceView) space.findViewById(R.id.space_view);
		server.until(() -> view.dashboard != null && !space.getProgressVisible());
		return space;
	}

	private void tap(final TaSpaceActivity space, int id, final String toast) throws Exception {
		// Clears earlier toasts first, so a toast with the same text left by an earlier tap cannot
		// end the wait.
		ShadowToast.reset();
		space.findViewById(id).performClick();
		server.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !space.getProgressVisible());
	}

	@Test
	public void friendBlacklistAndActionFromAnotherUsersSpace() throws Exception {
		String me = StandInServer.store.addUser("spacevisitor", "来访者", "123456", 1).getString("id");
		String ta = StandInServer.store.addUser("spacehost", "主人", "123456", 0).getString("id");
		// Friendship is stored in both directions, so the friend button starts in its delete
		// state.
		StandInServer.store.friendsOf(me).add(ta);
		StandInServer.store.friendsOf(ta).add(me);
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("spacevisitor", "123456", "", reply);
		server.await(reply);

		final TaSpaceActivity space = open(ta);
		assertEquals("Ta的空间", ((TextView) space.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("主人", ((TextView) space.findViewById(R.id.name_tv)).getText().toString());
		assertEquals(View.VISIBLE, space.findViewById(R.id.space_bottom_layout).getVisibility());

		// The users start as friends, so the first tap removes the friend on the server and the
		// second tap adds the friend back.
		tap(space, R.id.space_ln_addfriend, "删除成功");
		assertFalse(StandInServer.store.friendsOf(me).contains(ta));
		tap(space, R.id.space_ln_addfriend, "添加好友成功");

		tap(space, R.id.space_ln_blacklist, "已成功将该用户加入黑名单");
		// The space is opened afresh so the blacklist button's background reflects the server's
		// stored blacklist and not the tap's local change.
		TaSpaceActivity again = open(ta);
		assertEquals(R.drawable.space_in_blacklist_on,
				shadowOf(again.findViewById(R.id.space_ln_blacklist).getBackground()).getCreatedFromResId());
		tap(again, R.id.space_ln_blacklist, "已成功将该用户移出黑名单");

		again.findViewById(R.id.space_ln_move).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.space_left_menu).getVisibility());
		tap(again, R.id.move_ln1, "动作已成功发送！");

		// left with the menu open and come back to: the move button opens the menu again
		ActivityController<TaSpaceActivity> shown = Robolectric.buildActivity(TaSpaceActivity.class,
				new Intent().putExtra("id", ta)).setup();
		shown.get().findViewById(R.id.space_ln_move).performClick();
		// The menu was left open. A pause and resume cycle must hide it, and the assertions after
		// it check that a tap still reopens it.
		shown.pause().resume();
		assertEquals(View.GONE, shown.get().findViewById(R.id.space_left_menu).getVisibility());
		shown.get().findViewById(R.id.space_ln_move).performClick();
		assertEquals(View.VISIBLE, shown.get().findViewById(R.id.space_left_menu).getVisibility());
	}
}
