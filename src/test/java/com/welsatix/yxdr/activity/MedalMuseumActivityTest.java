package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameSignInControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedalMuseumActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/** Logs the account in and signs it in to the game, as the game's page does. */
	private void logInAndSignIn(String account, String gameId) throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login(account, "123456", "", reply);
		server.await(reply);
		// A one-element array lets the anonymous callback store its outcome for the polling
		// lambda.
		final Object[] signedIn = new Object[1];
		GameSignInControl.getInstance().reqSignIn(gameId, "", new BaseCallback() {
			public void onSuccess(Object model) {
				signedIn[0] = model;
			}

			public void onFailed(Status status, String message) {
				// A failure stores the message instead of the model, so a failure with a message
				// also ends the wait.
				signedIn[0] = message;
			}
		}, false, false);
		server.until(() -> signedIn[0] != null);
	}

	@Test
	public void showsTheUsersMedalsWithTheLockedOnesDimmed() throws Exception {
		// a first sign-in earns the medal 签到新手
		logInAndSignIn("gamer02", "101");
		MedalMuseumActivity museum = Robolectric.buildActivity(MedalMuseumActivity.class).setup().get();
		final GridView grid = (GridView) museum.findViewById(R.id.medals_grid);
		server.until(() -> grid.getAdapter() != null);
		ListAdapter adapter = grid.getAdapter();
		// Five medals appear in all; the fourth (index 3) is 签到新手.
		assertEquals(5, adapter.getCount());
		TextView signIn = (TextView) adapter.getView(3, null, grid).findViewById(R.id.medal_name_tv);
		assertEquals("签到新手", signIn.getText().toString());
		// An unlocked medal is drawn at full alpha, while a locked one is dimmed to 0.3, checked
		// within 0.01.
		assertEquals(1f, adapter.getView(3, null, grid).getAlpha(), 0.01);
		assertEquals(0.3f, adapter.getView(4, null, grid).getAlpha(), 0.01);
	}

	@Test
	public void anUnlockedMedalIsSharedAsANewThing() throws Exception {
		// The new user is added straight to the store, and its id is kept to read its counters
		// after the share.
		String me = StandInServer.store.addUser("medalsharer", "晒勋章", "123456", 1).getString("id");
		logInAndSignIn("medalsharer", "102");
		final MedalMuseumActivity museum = Robolectric.buildActivity(MedalMuseumActivity.class).setup().get();
		final GridView grid = (GridView) museum.findViewById(R.id.medals_grid);
		server.until(() -> grid.getAdapter() != null);
		// The click goes through the grid's item listener with a null view, at position 3.
		grid.performItemClick(null, 3, 3);
		final AlertDialog medal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("签到新手", ((TextView) medal.findViewById(R.id.medal_name_tv)).getText().toString());
		// the share picture comes first
		server.until(() -> ((ImageView) medal.findViewById(R.id.medal_iv)).getDrawable() != null);
		// The share is only clicked once the medal picture is set.
		medal.findViewById(R.id.share_btn).performClick();

		Intent compose = shadowOf(museum).getNextStartedActivity();
		NewThingActivity newThing = Robolectric.buildActivity(NewThingActivity.class, compose).setup().get();
		// The right button finishes the compose screen with a result intent; the shadow reads it
		// back below.
		newThing.findViewById(R.id.right_btn).performClick();
		// Robolectric does not deliver results between activities itself, so the compose result is
		// handed to the museum by hand.
		shadowOf(museum).receiveResult(compose, Activity.RESULT_OK, shadowOf(newThing).getResultIntent());
		server.until(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The share counts as one post for the user and adds a feed entry naming the medal.
		assertEquals(1, StandInServer.store.user(me).getInt("weibos_count"));
		assertTrue(StandInServer.store.feeds.get(0).toString().contains("签到新手"));
	}
}
