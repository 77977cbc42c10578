/*
 * Drives the friend screens through their views against StandInServer: the request list, the
 * friend list with its blacklist tab, recommended users, and a game's players. Each test creates
 * users under its own prefix, so tests don't see each other's data. The static helpers create and
 * befriend users directly in StandInServer.store, log in through OFHttpProxy, send requests
 * through SearchFriendControl and read row names off a ListView; FriendSearchTest uses them too.
 * logIn, ask and requestsTo each switch the logged-in user, so a screen built afterwards shows the
 * data of whoever logged in last.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.BaseControl;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.BlackListsControl;
import com.welsatix.yxdr.control.SearchFriendControl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The friend screens against the stand-in, each test with users of its own. */
@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest {
	@Rule
	public StandInRule server = new StandInRule();

	/** Users prefix1..prefixN (password 123456) kept by the stand-in; returns their ids. */
	public static String[] newUsers(String prefix, int count) {
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			// Account and nickname are both the prefix plus a 1-based number, so ids[0] belongs to
			// prefix1. The fourth argument alternates 0, 1, 0 over i, which FriendSearchTest
			// relies on when browsing by sex. optString yields an empty string instead of throwing
			// if the reply has no id.
			ids[i] = StandInServer.store.addUser(prefix + (i + 1), prefix + (i + 1), "123456", i % 2).optString("id");
		}
		return ids;
	}

	public static void befriend(String a, String b) {
		// Added on both sides, since each user's friend set is read on its own.
		StandInServer.store.friendsOf(a).add(b);
		StandInServer.store.friendsOf(b).add(a);
	}

	public static void logIn(StandInRule server, String account) throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login(account, "123456", "", reply);
		// Anything but 200 fails the test here, not later on a screen that shows no data.
		assertEquals(200, server.await(reply).code);
	}

	/** The rows' names once the list shows some (a header has no name). */
	static List<String> names(StandInRule server, final ListView list) throws Exception {
		// Rows are read from the laid-out children, so only rows on screen are listed. The wait
		// needs at least one child past the headers.
		server.until(() -> list.getChildCount() > list.getHeaderViewsCount());
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
		}
		return names;
	}

	static View row(StandInRule server, ListView list, String name) throws Exception {
		// The child index is the header count plus the name's position. An absent name makes
		// indexOf return -1, which points one position before the first row.
		return list.getChildAt(list.getHeaderViewsCount() + names(server, list).indexOf(name));
	}

	/** The names on account's friend request list. */
	public static List<String> requestsTo(StandInRule server, String account) throws Exception {
		// Logs in as account, which also leaves account as the current user for whatever runs
		// next.
		logIn(server, account);
		FriendRequestListActivity screen = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.friend_request_listview);
		final View none = screen.findViewById(R.id.friend_request_tx);
		// Either a row or the visible empty-list message ends this wait.
		server.until(() -> list.getChildCount() > 0 || none.getVisibility() == View.VISIBLE);
		return names(server, list);
	}

	/**
	 * Waits for the answers to the requests the screens still have out (a list that reaches its
	 * end asks for the next page), until none has been out for a moment: a control keeps a
	 * request's path as pending from just after its thread starts until its answer, and a new test
	 * would find it pending.
	 */
	public static void settle(StandInRule server) throws Exception {
		// The field is private, so it is read through reflection; renaming requests in BaseControl
		// breaks this lookup.
		final Field pending = BaseControl.class.getDeclaredField("requests");
		pending.setAccessible(true);
		// An array, because the lambda can only capture effectively final locals. Starting at the
		// call time means even idle controls are waited on for more than 300 ms.
		final long[] lastBusy = { System.currentTimeMillis() };
		server.until(() -> {
			// Only these four singletons are checked, so requests held by any other control are
			// not waited for.
			for (BaseControl control : new BaseControl[] { FriendControl.getInstance(), SearchFriendControl.getInstance(),
					BlackListsControl.getInstance(), GameInfoControl.getInstance() }) {
				try {
					if (!((Set<?>) pending.get(control)).isEmpty()) {
						lastBusy[0] = System.currentTimeMillis();
					}
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			// Done once 300 ms pass with every set empty. For example, a request seen pending at
			// t=1000 ms holds the wait until after t=1300 ms.
			return System.currentTimeMillis() - lastBusy[0] > 300;
		});
	}

	@After
	public void settle() throws Exception {
		// Runs after each test so that the next test's controls find no path still pending.
		settle(server);
	}

	/** from asks the user toId to be friends, through the app's control. */
	static void ask(StandInRule server, String from, String toId) throws Exception {
		logIn(server, from);
		final List<Object> answer = new ArrayList<Object>();
		// Sends the request with an empty message to toId, and the callback records either the
		// model or the failure status.
		SearchFriendControl.getInstance().reqAddFriend(toId, "", new BaseCallback() {
			public void onSuccess(Object model) {
				answer.add(model);
			}

			public void onFailed(BaseCallback.Status status, String message) {
				answer.add(status);
			}
		});
		// Any answer ends the wait, so a failed request doesn't fail the test here; the later
		// checks on the request lists do.
		server.until(() -> answer.size() > 0);
	}

	@Test
	public void requestsAreListedAcceptedAndIgnored() throws Exception {
		String[] ids = newUsers("req", 3);
		ask(server, "req2", ids[0]);
		ask(server, "req3", ids[0]);
		logIn(server, "req1");
		FriendRequestListActivity screen = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.friend_request_listview);
		// Newest request first, since req3 asked after req2.
		assertEquals("[req3, req2]", names(server, list).toString());

		settle(server); // the next page that the list asked for
		// On a request row del_btn accepts the request, as the friend list at the end shows req2
		// as a friend.
		row(server, list, "req2").findViewById(R.id.del_btn).performClick();
		server.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The toast can come before the list drops the row, so the row count is waited on as well.
		server.until(() -> list.getChildCount() == 1);
		assertEquals("[req3]", names(server, list).toString());
		settle(server); // the next page that the list asked for
		row(server, list, "req3").findViewById(R.id.ignore_btn).performClick();
		final TextView info = (TextView) screen.findViewById(R.id.friend_request_tx);
		// Ignoring the last request empties the list, and the message for no pending requests then
		// appears.
		server.until(() -> info.getText().toString().contains("你没有未处理的好友请求"));

		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		// Only the accepted request made a friend; the ignored one left no friendship behind.
		assertEquals("[req2]", names(server, (ListView) friends.findViewById(R.id.friend_listview)).toString());
	}

	@Test
	public void friendListShowsTheRequestCountOpensAChatAndDeletesAFriend() throws Exception {
		String[] ids = newUsers("fl", 4);
		befriend(ids[0], ids[1]);
		befriend(ids[0], ids[2]);
		// fl4's request gives fl1 the one pending request that the header text counts.
		ask(server, "fl4", ids[0]);
		logIn(server, "fl1");
		FriendListActivity screen = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.friend_listview);
		assertEquals("[fl2, fl3]", names(server, list).toString());
		assertEquals("您有1条好友请求，点击查看",
				((TextView) screen.findViewById(R.id.friend_request_number)).getText().toString());
		// The header row opens the request list.
		screen.findViewById(R.id.friend_requese_ln).performClick();
		assertEquals(FriendRequestListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		row(server, list, "fl2").findViewById(R.id.msg_btn).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(MsgTalkActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ids[1], chat.getStringExtra("id"));
		assertEquals("fl2", chat.getStringExtra("name"));
		// Building the chat screen from the intent checks that it starts with those extras.
		Robolectric.buildActivity(MsgTalkActivity.class, chat).setup();

		// On a friend row del_btn removes the friend, and the store check below shows the removal
		// on fl1's side.
		row(server, list, "fl3").findViewById(R.id.del_btn).performClick();
		server.until(() -> list.getChildCount() == 1);
		assertEquals("[fl2]", names(server, list).toString());
		assertEquals("[" + ids[1] + "]", StandInServer.store.friendsOf(ids[0]).toString());
	}

	@Test
	public void withoutFriendsRecommendedUsersAreShownAndAsked() throws Exception {
		String[] ids = newUsers("rc", 2);
		// rc1 has no friends, so the list shows recommended users. rc2 gets experience and a photo
		// count of 3, and that 3 appears in its row below.
		StandInServer.store.addExperience(ids[1], 100000);
		StandInServer.store.count(ids[1], "photos_count", 3);
		logIn(server, "rc1");
		FriendListActivity screen = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.friend_listview);
		assertEquals("rc2", names(server, list).get(0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.friend_recommend).getVisibility());
		assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.friend_photo_tv)).getText().toString());
		// On a recommended row del_btn sends a friend request and deletes no one.
		list.getChildAt(0).findViewById(R.id.del_btn).performClick();
		server.until(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// requestsTo logs in as rc2 to see the request arrive.
		assertEquals("[rc1]", requestsTo(server, "rc2").toString());
	}

	@Test
	public void blacklistIsListedAndUnblocked() throws Exception {
		final String[] ids = newUsers("bl", 2);
		logIn(server, "bl1");
		final List<Object> added = new ArrayList<Object>();
		// Only a success ends the wait below, because onFailed records nothing.
		BlackListsControl.getInstance().addBlackList(ids[1], new BaseCallback() {
			public void onSuccess(Object model) {
				added.add(model);
			}

			public void onFailed(BaseCallback.Status status, String message) {
			}
		});
		server.until(() -> added.size() > 0);
		FriendListActivity screen = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListView list = (ListView) screen.findViewById(R.id.friend_request_listview);
		assertEquals("[bl2]", names(server, list).toString());

		settle(server); // the next page that the list asked for
		// On a blacklist row del_btn unblocks the user, and the emptied list then shows
		// friend_none_tv.
		list.getChildAt(0).findViewById(R.id.del_btn).performClick();
		server.until(() -> "解除成功".equals(ShadowToast.getTextOfLatestToast()));
		server.until(() -> list.getChildCount() == 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.friend_none_tv).getVisibility());
	}

	@Test
	public void gameBoyListShowsTheDaRenOfAGame() throws Exception {
		// Uses an account already in StandInServer.store instead of new users. Game 101 and user
		// 10002 are data kept there.
		logIn(server, "gamer03");
		GameBoyListActivity screen = Robolectric.buildActivity(GameBoyListActivity.class,
				new Intent().putExtra("game_id", "101").putExtra("game_name", "星际塔防")).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.gameboy_listview);
		server.until(() -> list.getChildCount() > 1);
		// The title is the game_name extra followed by 的达人.
		assertEquals("星际塔防的达人", ((TextView) screen.findViewById(R.id.tx_gameboy)).getText().toString());
		// The last laid-out child is the player checked. Clicking it at its position starts that
		// player's screen with id 10002.
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("小雪", ((TextView) last.findViewById(R.id.tx_gameboy_item1)).getText().toString());
		list.performItemClick(last, list.getChildCount() - 1, 0);
		assertEquals("10002", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
	}
}
