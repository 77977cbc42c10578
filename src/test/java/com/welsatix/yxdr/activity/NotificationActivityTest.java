package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static com.welsatix.yxdr.activity.Accounts.logIn;
import static com.welsatix.yxdr.activity.Accounts.newUser;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.InstantMessagesControl;
import com.welsatix.yxdr.control.PhotoControl;
import com.welsatix.yxdr.control.SearchFriendControl;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/** Taps the row of the source type and gives the screen it opens. */
	@SuppressWarnings("unchecked")
	private Intent open(NotificationActivity notices, ListView list, String type) throws Exception {
		// Adapter items are maps of strings, and the first row whose source_type matches is
		// clicked. If no row matches, nothing is clicked and the wait below finds no started
		// activity.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (type.equals(((Map<String, String>) list.getAdapter().getItem(i)).get("source_type"))) {
				list.performItemClick(null, i, 0);
				break;
			}
		}
		// The wait is needed because some rows start their screen only after a server answer, such
		// as the version check for other notices. Peeking leaves the intent queued so the next
		// line can take it.
		server.until(() -> shadowOf(notices).peekNextStartedActivity() != null);
		// Taking the intent off the queue means the next call of open sees only the screen its own
		// tap starts.
		return shadowOf(notices).getNextStartedActivity();
	}

	/** 消息通知列表 (最新的在前): 好友请求到好友列表, 照片评论到那张照片, 其他的检查新版本后到主界面 */
	@Test
	public void noticesOpenTheirTargets() throws Exception {
		logIn(server, "gamer01");
		// Each request is awaited before the next one starts, so all three notices exist before
		// gamer02 reads them.
		Done commented = new Done(), poked = new Done(), asked = new Done();
		PhotoControl.getInstance().publishedPhotoComment("1", "真好看", commented);
		server.until(() -> commented.ok);
		InstantMessagesControl.getInstance().moveFriend("1", "10002", poked);
		server.until(() -> poked.ok);
		newUser(server);
		SearchFriendControl.getInstance().reqAddFriend("10002", "小雪", asked);
		server.until(() -> asked.ok);

		logIn(server, "gamer02");
		NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notification_listview);
		// The test waits for at least three rows rather than exactly three, because only the three
		// seeded kinds are looked up by type.
		server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		assertEquals(FriendListActivity.class.getName(), open(notices, list, "friend_request").getComponent().getClassName());
		// A photo-comment row must carry the photo owner's id (10002) and the photo id (1) that
		// gamer01 commented on.
		Intent photo = open(notices, list, "photo_review");
		assertEquals(AlbumDetailNewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("10002", photo.getStringExtra("user_id"));
		assertEquals("1", photo.getStringExtra("photo_id"));
		assertEquals(YXDRActivity.class.getName(), open(notices, list, "instant_message").getComponent().getClassName());
	}
}
