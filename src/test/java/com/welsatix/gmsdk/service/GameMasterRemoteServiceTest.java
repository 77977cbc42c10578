package com.welsatix.gmsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.gmsdk.remoteinterface.DrawPropsCallback;
import com.welsatix.gmsdk.remoteinterface.FriendListCallback;
import com.welsatix.gmsdk.remoteinterface.GMUserListener;
import com.welsatix.gmsdk.remoteinterface.GameMasterRemote;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.Games;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInServer;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.database.OriginGameDB;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.AccountActivity;
import com.welsatix.yxdr.activity.MallActivity;
import com.welsatix.yxdr.activity.StartingLogoActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.MallControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.ScanGameList.TargeApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameMasterRemoteServiceTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * Filled by the listener and draw callbacks and polled through server.until; they stay null
	 * until the matching callback runs.
	 */
	private UserInfo user, loggedOut;
	private List<Prop> props, received;

	/** Passes each call on through Parcels, as a binder of another process does. */
	private static IBinder remote(final IBinder target) {
		// The wrapping Binder has no interface attached, so Stub.asInterface on it builds a proxy
		// instead of handing back the local stub, and each call really goes through transact.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return target.transact(code, data, reply, flags);
			}
		};
	}

	/** Game 101 binds the service, as a game with the SDK does. */
	private GameMasterRemote bind() {
		// The same intent is passed to buildService and to onBind, so the service sees game id 101
		// and the key and sceret extras at both steps.
		Intent intent = new Intent("com.welsatix.yxdr").putExtra("id", "101").putExtra("key", "k").putExtra("sceret", "s");
		// create() runs the service's onCreate before onBind asks it for its binder.
		IBinder binder = Robolectric.buildService(GameMasterRemoteService.class, intent).create().get().onBind(intent);
		return GameMasterRemote.Stub.asInterface(remote(binder));
	}

	private void logIn(final String account) throws Exception {
		// The anonymous Reply's initializer starts the log-in with itself as the callback, so
		// await can wait on that same object.
		server.await(new Reply() {
			{
				OFHttpProxy.getInstance().login(account, "123456", "", this);
			}
		});
	}

	/** Buys two of prop 1 of game 101 in the mall and returns the order number. */
	private String buy() throws Exception {
		// A one-element array lets the anonymous callback hand the order number out.
		final String[] order = new String[1];
		MallControl.getInstance().reqMallExchange(user.getUserId(), "1", 2, new ModelCallback() {
			public void onSuccess(Object model) {
				// The model is taken as a Map holding order_number.
				order[0] = ((Map<?, ?>) model).get("order_number").toString();
			}

			public void onFailed(BaseCallback.Status status, String message) {
			}

			public void cacheCall(Object cacheModel) {
			}
		});
		// onFailed does nothing, so a failed exchange shows up as until's AssertionError after
		// WAIT_MS.
		server.until(() -> order[0] != null);
		return order[0];
	}

	@Test
	public void aGameOpensTheWelcomePageLearnsTheUserGetsPropsBoughtInTheMallAndTheLogOut() throws Exception {
		GameMasterRemote gm = bind();
		// The listener is wrapped through remote() as well, so its callbacks arrive through
		// Parcels.
		gm.initialize(GMUserListener.Stub.asInterface(remote(new GMUserListener.Stub() {
			public void onUserLogin(UserInfo userInfo) {
				user = userInfo;
			}

			public void onUserLogout(UserInfo userInfo) {
				loggedOut = userInfo;
			}

			public void onInitFailed(String message) {
			}

			public void onReceiveProps(List<Prop> propList) {
				received = propList;
			}
		})), false);
		// Initializing opens the starting logo page, which is seen as the next activity the
		// application started.
		assertEquals(StartingLogoActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// a new user, with no props bought before on the shared server
		StandInServer.store.addUser("sdkplayer", "新玩家", "123456", 0);
		// The user is added just before, so no props bought by other tests belong to this account.
		logIn("sdkplayer");
		// onUserLogin reaches the game only after the log-in reply has been handled on the main
		// looper.
		server.until(() -> user != null);
		assertEquals("新玩家", user.getUserName());
		assertTrue(user.getAccessToken().length() > 0);

		// the game opens its mall page, where the user exchanges a prop that the app hands to the game
		TargeApp app = new TargeApp();
		// Game 101 is recorded with its package in OriginGameDB and marked present before the mall
		// page opens.
		app.setId(101);
		app.setGameName("星际塔防");
		app.setPacketName("com.example.game1");
		OriginGameDB.insert(app);
		OriginGameDB.checkAndUpdateExist("com.example.game1", true);
		// The page is named by class; the service starts it, and the intent is taken back from the
		// application.
		gm.openPage(MallActivity.class.getName(), 0);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MallActivity.class.getName(), page.getComponent().getClassName());
		// Building with the captured intent gives the mall screen the extras that the service put
		// in.
		Activity mall = Robolectric.buildActivity(MallActivity.class, page).setup().get();
		ViewGroup rows = (ViewGroup) mall.findViewById(R.id.mall_linearlayout);
		// Rows appear only once the mall list reply has been handled, so the click waits for them.
		server.until(() -> rows.getChildCount() > 0);
		((ViewGroup) rows.getChildAt(0)).getChildAt(0).findViewById(R.id.bt_mall).performClick();
		// The confirming button of the exchange dialog sends the exchange.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt1).performClick();
		// The exchanged prop comes back to the game through onReceiveProps, with a quantity of 1.
		server.until(() -> received != null);
		assertEquals("能量水晶", received.get(0).getName());
		assertEquals(1, received.get(0).getQuantity());

		// the game draws what it has not received
		buy();
		// Passing null asks for whatever the game has not yet received, which is only the two
		// bought through buy().
		gm.drawProps(null, DrawPropsCallback.Stub.asInterface(remote(new DrawPropsCallback.Stub() {
			public void onSuccess(List<Prop> list) {
				props = list;
			}

			public void onFailed(String errMsg) {
			}
		})));
		server.until(() -> props != null);
		// One entry only: the prop from the mall exchange was already handed over and is not drawn
		// again.
		assertEquals(1, props.size());
		assertEquals("能量水晶", props.get(0).getName());
		assertEquals(2, props.get(0).getQuantity());
		// Different order numbers show that the drawn prop is the later purchase, not the
		// exchanged one.
		assertTrue(!props.get(0).getOrderNumber().equals(received.get(0).getOrderNumber()));

		// the user logs out in the app's settings
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Log-out is asked from the account screen and confirmed in its alert dialog.
		account.findViewById(R.id.logout_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// onUserLogout carries the user who was logged in.
		server.until(() -> loggedOut != null);
		assertEquals("新玩家", loggedOut.getUserName());
	}

	@Test
	public void aGameGetsTheUsersFriendsAndThoseWhoPlayIt() throws Exception {
		Games.signIn("101", "10002");
		logIn("gamer01");
		GameMasterRemote gm = bind();
		// Both calls report into one list, so its size tells which reply has come.
		final List<List<UserInfo>> lists = new ArrayList<List<UserInfo>>();
		FriendListCallback callback = FriendListCallback.Stub.asInterface(remote(new FriendListCallback.Stub() {
			public void onSuccess(List<UserInfo> userList) {
				lists.add(userList);
			}

			public void onFail(String errMsg) {
			}
		}));
		gm.getFriends(callback);
		// Waiting between the calls keeps the two replies in order.
		server.until(() -> lists.size() == 1);
		gm.getSameGameFriends(callback);
		server.until(() -> lists.size() == 2);
		// other tests may add friends and players on the shared server
		for (List<UserInfo> friends : lists) {
			List<String> names = new ArrayList<String>();
			for (UserInfo friend : friends) {
				names.add(friend.getUserName());
			}
			// Only a known friend is checked, since other tests may add more names.
			assertTrue(names.contains("小雪"));
		}
	}
}
