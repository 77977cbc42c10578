/*
 * Exercises each way the friend tab finds people: by nickname, by sex, nearby, by shaking, by
 * shared game, and through another user's friend list. Most cases end in a friend request that
 * requestsTo reads back from the target's request list. Users are made and logins switched through
 * FriendScreensTest's static helpers, so the current user changes as those helpers run. The
 * location, wifi and accelerometer the searches use are set up through Robolectric shadows before
 * the screen that needs them is built.
 */
package com.welsatix.yxdr.activity;

import static com.welsatix.yxdr.activity.FriendScreensTest.logIn;
import static com.welsatix.yxdr.activity.FriendScreensTest.names;
import static com.welsatix.yxdr.activity.FriendScreensTest.newUsers;
import static com.welsatix.yxdr.activity.FriendScreensTest.requestsTo;
import static com.welsatix.yxdr.activity.FriendScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The searches of the friend tab, each ending in a friend request the stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
public class FriendSearchTest {
	@Rule
	public StandInRule server = new StandInRule();

	@After
	public void settle() throws Exception {
		FriendScreensTest.settle(server);
	}

	/**
	 * On these result rows del_btn sends the friend request. The wait ends only when the given
	 * text is the latest toast.
	 */
	private void addFriendOnRow(ListView list, String name, String toast) throws Exception {
		row(server, list, name).findViewById(R.id.del_btn).performClick();
		server.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchByNameRefusesAnEmptyNameAndAddsTheFound() throws Exception {
		newUsers("ns", 2);
		logIn(server, "ns1");
		FriendSearchNameActivity screen = Robolectric.buildActivity(FriendSearchNameActivity.class).setup().get();
		screen.findViewById(R.id.search_btn).performClick();
		// Checked without waiting, so the refusal's toast is already there when the click returns.
		assertEquals("请先输入您想要查找的昵称", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.search_tv)).setText("ns2");
		screen.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) screen.findViewById(R.id.search_listview);
		assertEquals("[ns2]", names(server, list).toString());
		addFriendOnRow(list, "ns2", "添加好友成功");
		assertEquals("[ns1]", requestsTo(server, "ns2").toString());
	}

	@Test
	public void girlsAndBoysAreBrowsedBySex() throws Exception {
		// newUsers gives mm1 the value 0 and mm2 the value 1 in its alternating argument.
		newUsers("mm", 2);
		logIn(server, "mm1");
		for (int sex = 0; sex < 2; sex++) {
			FriendSearchManGirlActivity screen = Robolectric.buildActivity(FriendSearchManGirlActivity.class,
					new Intent().putExtra("sex", sex)).setup().get();
			assertEquals(sex == 0 ? "搜MM" : "搜GG", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
			final GridView grid = (GridView) screen.findViewById(R.id.friend_gridView1);
			server.until(() -> grid.getAdapter() != null);
			List<String> found = new ArrayList<String>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				found.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name").toString());
			}
			// mm2 is expected only in the sex 1 browse, which matches the 1 it was created with.
			assertEquals(sex == 1, found.contains("mm2"));
			// mm1 was created with 0 yet is absent even from the sex 0 browse, so the browse
			// leaves out the logged-in user.
			assertFalse(found.contains("mm1"));
		}
	}

	@Test
	public void nearbyUsersAreFoundFromTheFriendTabsPlace() throws Exception {
		newUsers("nr", 1);
		logIn(server, "nr1");
		Context app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted and wifi is turned on before the screens run. The
		// network-provider fix below is the position they are given.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.916);
		here.setLongitude(116.405);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		// On the main screen, tab 2 is the friend tab, and the friend tab's own TabHost at tab 1
		// holds the nearby entry.
		YXDRActivity main = Robolectric.buildActivity(YXDRActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		((TabHost) main.findViewById(R.id.friend_view).findViewById(android.R.id.tabhost)).setCurrentTab(1);
		main.findViewById(R.id.ln_nearbyfriend).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still returns it.
		server.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent near = shadowOf(main).getNextStartedActivity();
		// The latitude travels as a string extra, written as 39.916.
		assertEquals("39.916", near.getStringExtra("lat"));
		FriendSearchNearActivity screen = Robolectric.buildActivity(FriendSearchNearActivity.class, near).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.nearListView);
		assertEquals("小雪", names(server, list).get(0));
		// The first nearby user shows a distance of 0.1km from the simulated position.
		assertEquals("0.1km", ((TextView) list.getChildAt(0).findViewById(R.id.distance_tv)).getText().toString());
		addFriendOnRow(list, "小雪", "添加好友成功");
		// Uses contains instead of equals, since this account wasn't created by the test and may
		// hold other requests.
		assertTrue(requestsTo(server, "gamer02").contains("nr1"));
	}

	@Test
	public void shakeFindsAnotherShaker() throws Exception {
		String[] ids = newUsers("sk", 2);
		// Gives sk2 two photos, which appear as 照片:(2) on the result below.
		StandInServer.store.count(ids[1], "photos_count", 2);
		// sk2's picture can't be fetched: sk2 is shown all the same
		StandInServer.store.user(ids[1]).put("profile_picture_url", StandInServer.url() + "/missing/sk2.png");
		logIn(server, "sk2");
		final List<Object> shaken = new ArrayList<Object>();
		// sk2 shakes first through the control, so a shaker is on record when sk1 shakes on the
		// screen.
		SearchFriendControl.getInstance().searchUserWithShake(new ModelCallback() {
			public void onSuccess(Object model) {
				shaken.add(model);
			}

			public void onFailed(BaseCallback.Status status, String message) {
			}

			public void cacheCall(Object model) {
			}
		});
		server.until(() -> shaken.size() > 0);
		// Switches to sk1, the user whose shake the screen sends.
		logIn(server, "sk1");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before the screen is built, so getDefaultSensor finds an accelerometer.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		FriendShakeActivity screen = Robolectric.buildActivity(FriendShakeActivity.class).setup().get();
		// Three readings swing between +20 and -20 on x, with gravity's 9.8 on z.
		for (float x : new float[] { 20, -20, 20 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
					.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { x, 0, 9.8f }).build());
		}
		final TextView name = (TextView) screen.findViewById(R.id.shake_name_tv);
		// Both the name and the result layout are waited on, as neither is expected right after
		// the last reading.
		server.until(() -> "sk2".equals(name.getText().toString()));
		final View found = screen.findViewById(R.id.shake_reslut_layout);
		server.until(() -> found.getVisibility() == View.VISIBLE);
		assertEquals("照片:(2)", ((TextView) screen.findViewById(R.id.shake_photo_tv)).getText().toString());
		screen.findViewById(R.id.shake_add_friend).performClick();
		// Accepts any toast that starts with 添加 and doesn't check the exact wording.
		server.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("添加"));
		assertEquals("[sk1]", requestsTo(server, "sk2").toString());
	}

	@Test
	public void playersOfMyGamesAndAllPlayersOfOneGame() throws Exception {
		newUsers("sg", 2);
		// sg2 signs in first and sg1 last, so sg1 stays logged in for the screens below and sg2 is
		// the other player of game 103.
		for (String user : new String[] { "sg2", "sg1" }) {
			logIn(server, user);
			final List<Object> signed = new ArrayList<Object>();
			GameSignInControl.getInstance().reqSignIn("103", false, false, new BaseCallback() {
				public void onSuccess(Object model) {
					signed.add(model);
				}

				public void onFailed(BaseCallback.Status status, String message) {
					// Failures add their message too, so either outcome ends the wait.
					signed.add(message);
				}
			});
			server.until(() -> signed.size() > 0);
		}
		FriendSameGameActivity screen = Robolectric.buildActivity(FriendSameGameActivity.class).setup().get();
		ListView games = (ListView) screen.findViewById(R.id.myListView);
		server.until(() -> games.getChildCount() > 0);
		assertEquals("极速飞车", ((TextView) games.getChildAt(0).findViewById(R.id.tx_samegame1)).getText().toString());
		games.getChildAt(0).findViewById(R.id.bt_samegame).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		// The game id reaches the detail screen under the extra key gamenid.
		assertEquals("103", detail.getStringExtra("gamenid"));

		FriendSameGameDetailActivity players = Robolectric.buildActivity(FriendSameGameDetailActivity.class, detail).setup().get();
		ListView list = (ListView) players.findViewById(R.id.samegame_detail_listview);
		// Uses contains, since other players of game 103 may be listed too.
		assertTrue(names(server, list).contains("sg2"));
		addFriendOnRow(list, "sg2", "添加好友成功");
		assertEquals("[sg1]", requestsTo(server, "sg2").toString());
	}

	@Test
	public void anotherUsersFriendsAreListedPageByPageAndAsked() throws Exception {
		String[] ids = newUsers("hf", 8);
		// i runs from 2 to 7, making hf3 to hf8 friends of hf2, six in all.
		for (int i = 2; i < 8; i++) {
			FriendScreensTest.befriend(ids[1], ids[i]);
		}
		logIn(server, "hf1");
		// hf1 views hf2's friends; the id extra names whose list is shown.
		HeFriendListActivity screen = Robolectric.buildActivity(HeFriendListActivity.class,
				new Intent().putExtra("id", ids[1])).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.he_friend_listview);
		assertEquals("hf3", names(server, list).get(0));
		// scrolled to the end, the list asks for the second page
		list.setSelection(4);
		// Six entries means the second page has brought in the rest of hf2's six friends.
		server.until(() -> list.getAdapter().getCount() == 6);
		// Brings hf8's row on screen, since names and row only read laid-out children.
		list.setSelection(5);
		// hf8 has no photos counted, which shows as (0).
		assertEquals("(0)", ((TextView) row(server, list, "hf8").findViewById(R.id.friend_photo_tv)).getText().toString());
		addFriendOnRow(list, "hf8", "添加好友成功");
		assertEquals("[hf1]", requestsTo(server, "hf8").toString());
	}
}
