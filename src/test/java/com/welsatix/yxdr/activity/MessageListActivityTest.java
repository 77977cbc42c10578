package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.welsatix.yxdr.activity.Accounts.logIn;
import static com.welsatix.yxdr.activity.Accounts.myId;
import static com.welsatix.yxdr.activity.Accounts.newUser;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.InstantMessagesControl;
import com.welsatix.yxdr.control.MsgTalkControl;
import com.welsatix.yxdr.control.PersonalNewsControl;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.view.subview.MessagePersonalSubView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/** name sends to the user id a private message */
	private void message(String name, String to, String content) throws Exception {
		// This logs in as the sender, so the caller must log back in as the receiver afterwards.
		logIn(server, name);
		Done sent = new Done();
		MsgTalkControl.getInstance().sendMessage(to, content, sent);
		server.until(() -> sent.ok);
	}

	@SuppressWarnings("unchecked")
	private String row(ListView list, int position, String key) {
		// Each adapter item is a map of strings, read here by key.
		return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
	}

	private void longPress(ListView list, int position, int item) {
		// The long-click listener is called directly with a null view, and then the index-th item
		// of the dialog it opens is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private String tabLabel(TabHost tabHost, int index) {
		// Each tab's label sits in the textView1 of its tab view.
		return ((TextView) tabHost.getTabWidget().getChildTabViewAt(index).findViewById(R.id.textView1)).getText()
				.toString();
	}

	@Test
	public void aNotificationOpensTheTabOfItsType() throws Exception {
		logIn(server, "gamer02");
		ActivityController<MessageListActivity> messages = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("notification", "notification").putExtra("the_type", "friend_request")).setup();
		// A friend_request notification opens the tab tagged system.
		assertEquals("system", ((TabHost) messages.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// destroyed, so that its minute's poll reaches no later test
		messages.destroy();

		messages = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("notification", "notification").putExtra("the_type", "instant_message")).setup();
		// An instant_message notification opens the tab tagged personal.
		assertEquals("personal", ((TabHost) messages.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
		messages.destroy();
	}

	/** 私信会话及未读数; 下一次轮询带来新的会话; 删除一个会话 */
	@Test
	public void conversationsUnreadCountAndDelete() throws Exception {
		// newUser returns the new account's name and logs it in, so myId() right after gives its
		// id.
		String me = newUser(server), myId = myId();
		message("gamer01", myId, "你好");
		logIn(server, me);
		ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.personal_listview);
		TabHost tabHost = (TabHost) controller.get().findViewById(android.R.id.tabhost);
		server.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("游戏达人", row(list, 0, "user_name"));
		// The unread count is stored as text in brackets, and the tab label below repeats it.
		assertEquals("(1)", row(list, 0, "unread_count"));
		assertEquals("私信(1)", tabLabel(tabHost, 0));

		message("gamer03", myId, "在吗");
		message("gamer03", myId, "人呢");
		// Logging back in as the receiver after gamer03's two sends, before the screen polls
		// again.
		logIn(server, me);
		// the minute's poll is out when the system messages are looked at, and back
		((MessagePersonalSubView) controller.get().findViewById(R.id.personal_subview)).networkReques();
		// The loop spins until the personal-news control reports a request out for this user's
		// instant messages, so the tab switch below lands while it is pending.
		while (!PersonalNewsControl.getInstance().isReuested("/xp/users/" + myId + "/instant_messages")) {
			Thread.sleep(5);
		}
		Thread.sleep(50);
		// Switching away from the first tab and back makes the list refresh.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
		// Two conversations, gamer01's and gamer03's, with the newest one, 阿强's, first.
		server.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("阿强", row(list, 0, "user_name"));
		assertEquals("人呢", row(list, 0, "content"));
		// 1 unread from gamer01 plus 2 from gamer03 gives 3.
		assertEquals("私信(3)", tabLabel(tabHost, 0));

		// The first dialog item deletes row 1, gamer01's conversation.
		longPress(list, 1, 0);
		server.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
		// Deleting a conversation with 1 unread takes the tab from 3 to 2.
		server.until(() -> "私信(2)".equals(tabLabel(tabHost, 0)));
		assertEquals(1, list.getAdapter().getCount());
		controller.destroy();
	}

	/** 系统消息: 打开一条的目标, 回敬一个动作并看它的动画, 未回敬的一条可回敬, 删除一条和全部 */
	@Test
	public void systemNoticesActionsAndDelete() throws Exception {
		String me = newUser(server), myId = myId();
		// Both accounts send the same action to the new user, giving two notices that can be
		// answered.
		for (String poker : new String[] { "gamer02", "gamer01" }) {
			logIn(server, poker);
			Done poked = new Done();
			InstantMessagesControl.getInstance().moveFriend("2", myId, poked);
			server.until(() -> poked.ok);
		}
		logIn(server, "gamer03");
		Done asked = new Done();
		// gamer03's friend request adds a third notice, shown first in the list.
		SearchFriendControl.getInstance().reqAddFriend(myId, me, asked);
		server.until(() -> asked.ok);

		logIn(server, me);
		ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("notification", "notification").putExtra("the_type", "friend_request")).setup();
		MessageListActivity messages = controller.get();
		final ListView list = (ListView) messages.findViewById(R.id.system_listview);
		server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("friend_request", row(list, 0, "source_type"));
		// Clicking the friend request opens the requester's space, so gamer03's id 10003 is
		// expected in the extra.
		list.performItemClick(null, 0, 0);
		Intent space = shadowOf(messages).getNextStartedActivity();
		assertEquals(TaSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals("10003", space.getStringExtra("id"));

		// A fresh view of the second row, which is the first of the two actions.
		View poke = list.getAdapter().getView(1, null, list);
		Button back = (Button) poke.findViewById(R.id.system_bt);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		server.until(() -> "好酷阿，你已经回敬了Ta".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful answer the button is disabled.
		assertFalse(back.isEnabled());
		poke.findViewById(R.id.system_item_face).performClick();
		Dialog gif = ShadowDialog.getLatestDialog();
		assertTrue(gif.isShowing());
		assertNotNull(gif.findViewById(R.id.gif_iv));
		// the answered row's view, recycled for the poke not yet answered
		list.getAdapter().getView(2, poke, list);
		// Binding an unanswered row into the same view must re-enable the button and reset its
		// label; otherwise the answered state would carry over.
		assertTrue(back.isEnabled());
		assertEquals("回敬", back.getText().toString());

		// On a system notice, the first item deletes that row and the second deletes all rows,
		// which leaves the empty text visible.
		longPress(list, 1, 0);
		server.until(() -> list.getAdapter().getCount() == 2);
		longPress(list, 0, 1);
		server.until(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.system_tx).getVisibility());
		controller.destroy();
	}
}
