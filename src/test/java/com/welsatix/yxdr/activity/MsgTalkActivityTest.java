/*
 * Robolectric tests of the private chat screen. Each chat is opened with the partner's id and name
 * as extras, and messages are sent by filling the text field and clicking send. A toast reset
 * before each send keeps an old toast from ending a wait early. Sent and received messages are
 * kept in the local MessageDB under a key of two user ids joined together, and the tests read it
 * to check storage. Replies arrive when the screen polls, which the tests bring about by advancing
 * the main looper's clock.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welsatix.yxdr.activity.Accounts.logIn;
import static com.welsatix.yxdr.activity.Accounts.myId;
import static com.welsatix.yxdr.activity.Accounts.newUser;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welsatix.database.MessageDB;
import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BlackListsControl;
import com.welsatix.yxdr.model.MsgTalk;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsgTalkActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	private ListView chat(String id, String name) {
		MsgTalkActivity talk = Robolectric.buildActivity(MsgTalkActivity.class,
				new Intent().putExtra("id", id).putExtra("name", name).putExtra("usericon", "")).setup().get();
		return (ListView) talk.findViewById(R.id.linkman_msg_talk_list);
	}

	private void send(ListView list, String text) {
		ShadowToast.reset();
		// Other widgets are looked up from the list's root view, the activity window.
		View talk = list.getRootView();
		((EditText) talk.findViewById(R.id.msg_content)).setText(text);
		talk.findViewById(R.id.msg_bt).performClick();
	}

	private MsgTalk row(ListView list, int position) {
		return (MsgTalk) list.getAdapter().getItem(position);
	}

	private void longPress(ListView list, int position, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** 空的私信不发; 发出的存在本地; 对方打开对话时收到 (即使马上回复), 回复在下一次轮询时按发送顺序到达, 分号不丢 */
	@Test
	public void sendAndReceiveOnThePoll() throws Exception {
		String her = newUser(server), herId = myId();
		logIn(server, "gamer01");
		ListView mine = chat(herId, her);
		// A send of only a space counts as empty; it is refused with a toast and adds no row.
		send(mine, " ");
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mine.getAdapter().getCount());
		EditText text = (EditText) mine.getRootView().findViewById(R.id.msg_content);
		text.setText("你好");
		mine.getRootView().findViewById(R.id.msg_img).performClick();
		// Idling the looper for 200 ms lets the face grid's delayed show run before its visibility
		// is checked.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		GridView faces = (GridView) mine.getRootView().findViewById(R.id.face_grid);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Picking a face appends an img tag to the text, with the face's item id as its src, as
		// built below.
		faces.performItemClick(null, 0, faces.getAdapter().getItemId(0));
		ShadowToast.reset();
		mine.getRootView().findViewById(R.id.msg_bt).performClick();
		server.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		String face = "你好<img src=\"" + faces.getAdapter().getItemId(0) + "\">";
		// The local key joins gamer01's id 10001 with hers, and the newest 10 messages are read.
		List<MsgTalk> stored = MessageDB.query("10001" + herId, -1, 10);
		assertEquals(face, stored.get(0).getContent());

		logIn(server, her);
		final ListView hers = chat("10001", "游戏达人");
		send(hers, "在的");
		// Her chat holds the received face message and her own reply.
		server.until(() -> hers.getAdapter().getCount() == 2 && "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// the poll on opening may be handled before or after her reply
		MsgTalk got = row(hers, face.equals(row(hers, 0).getContent()) ? 0 : 1);
		assertEquals(face, got.getContent());
		assertFalse(got.isMe());
		send(hers, "你呢;在玩吗");
		server.until(() -> hers.getAdapter().getCount() == 3 && "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		// both replies come on one poll, in the order sent
		logIn(server, "gamer01");
		// Advancing the clock 20 seconds lets the chat's poll timer fire, and both of her replies
		// arrive on that one poll.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		server.until(() -> mine.getAdapter().getCount() == 3);
		assertEquals("在的", row(mine, 1).getContent());
		// The semicolon inside the message survives the trip intact.
		assertEquals("你呢;在玩吗", row(mine, 2).getContent());
		assertTrue(MessageDB.query("10001" + herId, -1, 10).stream().anyMatch(m -> "在的".equals(m.getContent())));
	}

	/** 读更早的私信, 删掉一条; 发送失败的可重新发送 */
	@Test
	public void olderDeleteAndResend() throws Exception {
		String me = newUser(server), myId = myId();
		// Twelve messages are stored locally with rising times, 100 apart, under the key myId +
		// 10003.
		for (int i = 1; i <= 12; i++) {
			MsgTalk m = new MsgTalk();
			m.setSenderId(myId);
			m.setReceiverId("10003");
			m.setContent("第" + i + "条");
			m.setCreateTime(1000000000L + i * 100);
			m.setUser_receiverId(myId + "10003");
			m.setUserName("阿强");
			m.setSenderIcon("");
			m.setIcon("");
			MessageDB.insert(m);
		}
		Done blocked = new Done();
		logIn(server, "gamer03");
		// gamer03 blacklists the new user, so its later send to 10003 fails.
		BlackListsControl.getInstance().addBlackList(myId, blocked);
		server.until(() -> blocked.ok);

		logIn(server, me);
		final ListView list = chat("10003", "阿强");
		// Opening shows 11 items before any older messages are loaded.
		assertEquals(1 + 10, list.getAdapter().getCount());
		// The header button loads older messages; afterwards the list holds all 12, oldest first.
		list.getRootView().findViewById(R.id.msg_header_bt1).performClick();
		server.until(() -> list.getAdapter().getCount() == 12);
		assertEquals("第1条", row(list, 0).getContent());
		longPress(list, 0, 0);
		// The delete is checked with no wait, so the row and its stored copy are removed locally
		// at once.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("第2条", MessageDB.query(myId + "10003", -1, 20).get(0).getContent());

		send(list, "在吗");
		server.until(() -> "对方不接收你的消息".equals(ShadowToast.getTextOfLatestToast()));
		// The failed send stays in the list at position 11, marked as not sent.
		MsgTalk failed = row(list, 11);
		assertFalse(failed.isSendSucceed());
		Done unblocked = new Done();
		logIn(server, "gamer03");
		BlackListsControl.getInstance().removeBlackList(myId, unblocked);
		server.until(() -> unblocked.ok);

		logIn(server, me);
		// On a failed message the first dialog item resends it; after the unblock it goes through
		// and is stored last.
		longPress(list, 11, 0);
		server.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		List<MsgTalk> stored = MessageDB.query(myId + "10003", -1, 20);
		assertEquals("在吗", stored.get(stored.size() - 1).getContent());
	}
}
