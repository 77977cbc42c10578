package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.SearchFriendControl;

import java.util.ArrayList;
import java.util.List;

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
			ids[i] = StandInServer.store.addUser(prefix + (i + 1), prefix + (i + 1), "123456", i % 2).optString("id");
		}
		return ids;
	}

	public static void befriend(String a, String b) {
		StandInServer.store.friendsOf(a).add(b);
		StandInServer.store.friendsOf(b).add(a);
	}

	public static void logIn(StandInRule server, String account) throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login(account, "123456", "", reply);
		assertEquals(200, server.await(reply).code);
	}

	/** The rows' names once the list shows some. */
	static List<String> names(StandInRule server, final ListView list) throws Exception {
		server.until(() -> list.getChildCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
		}
		return names;
	}

	static View row(StandInRule server, ListView list, String name) throws Exception {
		return list.getChildAt(names(server, list).indexOf(name));
	}

	/** The names on account's friend request list. */
	public static List<String> requestsTo(StandInRule server, String account) throws Exception {
		logIn(server, account);
		FriendRequestListActivity screen = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		return names(server, (ListView) screen.findViewById(R.id.friend_request_listview));
	}

	/** from asks the user toId to be friends, through the app's control. */
	static void ask(StandInRule server, String from, String toId) throws Exception {
		logIn(server, from);
		final List<Object> answer = new ArrayList<Object>();
		SearchFriendControl.getInstance().reqAddFriend(toId, "", new BaseCallback() {
			public void onSuccess(Object model) {
				answer.add(model);
			}

			public void onFailed(BaseCallback.Status status, String message) {
				answer.add(status);
			}
		});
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
		assertEquals("[req3, req2]", names(server, list).toString());

		row(server, list, "req2").findViewById(R.id.del_btn).performClick();
		server.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		server.until(() -> list.getChildCount() == 1);
		assertEquals("[req3]", names(server, list).toString());
		row(server, list, "req3").findViewById(R.id.ignore_btn).performClick();
		final TextView info = (TextView) screen.findViewById(R.id.friend_request_tx);
		server.until(() -> info.getText().toString().contains("你没有未处理的好友请求"));

		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		assertEquals("[req2]", names(server, (ListView) friends.findViewById(R.id.friend_listview)).toString());
	}
}
