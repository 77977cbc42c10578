/*
 * Checks the recent-contacts screen after gamer01 has sent private messages to two users. The list
 * then holds exactly those two people, a row's message button reopens a chat with that person, and
 * the long-press dialog deletes one contact or all of them. MessageListDB is checked alongside the
 * list so that deletions reach local storage too.
 */
package com.welsatix.yxdr.activity;

import static com.welsatix.yxdr.activity.Accounts.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welsatix.database.MessageListDB;
import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecentPeopleTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * Sends one message through a real chat screen and returns once the success toast appears.
	 */
	private void chat(String id, String name, String text) throws Exception {
		MsgTalkActivity talk = Robolectric.buildActivity(MsgTalkActivity.class,
				new Intent().putExtra("id", id).putExtra("name", name).putExtra("usericon", "")).setup().get();
		((EditText) talk.findViewById(R.id.msg_content)).setText(text);
		talk.findViewById(R.id.msg_bt).performClick();
		// Resetting the toasts here stops the second chat's wait from being met by the first
		// chat's 发送成功.
		ShadowToast.reset();
		server.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	private String row(ListView list, int position, String key) {
		return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
	}

	private void longPress(ListView list, int position, int item) {
		// Calls the long-click listener directly and then picks a dialog entry: 0 removes the
		// pressed contact, and 1 removes them all.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** 最近联系人: 私信过的人, 从这里再聊; 删除一个和全部 */
	@Test
	public void recentContactsChatAndDelete() throws Exception {
		logIn(server, "gamer01");
		chat("10002", "小雪", "你好");
		chat("10003", "阿强", "在吗");

		RecentPeople recent = Robolectric.buildActivity(RecentPeople.class).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recent_listview);
		// No wait is needed, since the list is already filled when setup returns.
		assertEquals(2, list.getAdapter().getCount());
		// The row order of the two contacts is not fixed, so 小雪's position is looked up.
		int xue = "小雪".equals(row(list, 0, "name")) ? 0 : 1;
		// getView builds the row so its message button can be clicked.
		list.getAdapter().getView(xue, null, list).findViewById(R.id.recent_bt_msg).performClick();
		Intent talk = shadowOf(recent).getNextStartedActivity();
		assertEquals(MsgTalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("10002", talk.getStringExtra("id"));
		assertEquals("小雪", talk.getStringExtra("name"));

		longPress(list, xue, 0);
		// After one deletion, 阿强 must be the only row left, both in the list and in MessageListDB.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("阿强", row(list, 0, "name"));
		assertEquals(1, MessageListDB.queryList().size());
		longPress(list, 0, 1);
		assertEquals(0, MessageListDB.queryList().size());
		// Once every contact is deleted, the recent_info view is shown in place of the list.
		assertEquals(View.VISIBLE, recent.findViewById(R.id.recent_info).getVisibility());
	}
}
