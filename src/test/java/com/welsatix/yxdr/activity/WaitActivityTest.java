/*
 * Checks where a tap on a friend-request notice leads. The test makes the notices by logging in as
 * another account and sending a poke and then a friend request to a new user. It then logs back in
 * and fires the notice receiver by hand. The notice's intent is opened as WaitActivity three
 * times, once with no main screen, once with it open, and once after logging out. Each time the
 * test checks which screen WaitActivity starts and that the request type rides along.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static com.welsatix.yxdr.activity.Accounts.logIn;
import static com.welsatix.yxdr.activity.Accounts.myId;
import static com.welsatix.yxdr.activity.Accounts.newUser;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.receiver.NotificationtReceiver;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.InstantMessagesControl;
import com.welsatix.yxdr.control.NotificationControl;
import com.welsatix.yxdr.control.SearchFriendControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/** The screen WaitActivity, opened by the tap, starts; the notice's type goes along. */
	private String tap(Intent notice) {
		// Each tap checks the same two extras on the started intent and returns the started class
		// name for the caller to compare.
		WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, notice).setup().get();
		Intent next = shadowOf(wait).getNextStartedActivity();
		assertEquals("friend_request", next.getStringExtra("the_type"));
		assertEquals("notification", next.getStringExtra("notification"));
		return next.getComponent().getClassName();
	}

	/** The notice alarm goes off; gives the status-bar notice that it shows. */
	private Notification poll(Application app, ShadowNotificationManager nm) throws Exception {
		// Calls the receiver directly with the action it listens for, then waits until the request
		// notice appears.
		new NotificationtReceiver().onReceive(app, new Intent(app, NotificationtReceiver.class).setAction("time chage"));
		server.until(() -> nm.getNotification(NotificationControl.REQUEST_ID) != null);
		return nm.getNotification(NotificationControl.REQUEST_ID);
	}

	/** 点状态栏的通知: 主界面不在时到主界面, 主界面在时到消息列表, 未登录时到启动页 */
	@Test
	public void aTapOnANoticeLandsWhereWaitRoutesIt() throws Exception {
		// newUser registers a fresh user and returns its account. myId then gives that user's id,
		// which the other account sends to.
		String me = newUser(server), myId = myId();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager nm = shadowOf(manager);
		// a poke's notice first: the friend request's notice that follows carries its own type
		logIn(server, "gamer03");
		Done poked = new Done();
		InstantMessagesControl.getInstance().moveFriend("2", myId, poked);
		server.until(() -> poked.ok);
		logIn(server, me);
		poll(app, nm);
		// Clears the poke's notice, so the next poll's wait only ends on the friend request's
		// notice.
		manager.cancelAll();
		logIn(server, "gamer03");
		Done asked = new Done();
		SearchFriendControl.getInstance().reqAddFriend(myId, me, asked);
		server.until(() -> asked.ok);
		logIn(server, me);
		// The notice's pending intent is unwrapped to the intent it would start, which targets
		// WaitActivity.
		Intent notice = shadowOf(poll(app, nm).contentIntent).getSavedIntent();
		assertEquals(WaitActivity.class.getName(), notice.getComponent().getClassName());

		// No main screen exists yet, so the tap leads to the main screen.
		assertEquals(YXDRActivity.class.getName(), tap(notice));
		// With the main screen open, the same tap leads to the message list.
		Robolectric.buildActivity(YXDRActivity.class).setup();
		assertEquals(MessageListActivity.class.getName(), tap(notice));
		Reply out = new Reply();
		// After logging out, the tap leads to the start page.
		OFHttpProxy.getInstance().logout(out);
		server.await(out);
		assertEquals(StartingLogoActivity_New.class.getName(), tap(notice));
	}
}
