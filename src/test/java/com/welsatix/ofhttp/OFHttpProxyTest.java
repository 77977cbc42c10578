package com.welsatix.ofhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.welsatix.ofhttp.internal.OpenFeintSettings;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The HTTP layer alone, started as the application starts it, without the rest of its start-up.
@Config(application = Application.class)
public class OFHttpProxyTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * start() and saved() both use this application, so the preferences read here are the ones the
	 * proxy writes.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the HTTP layer as the application does; its automatic log-in runs at once. */
	private OFHttpProxy start() {
		// init must come before getInstance.
		OFHttpProxy.init(app, new OpenFeintSettings(app));
		return OFHttpProxy.getInstance();
	}

	private SharedPreferences saved() {
		// The preferences file the proxy keeps its autoLogin_ entries in.
		return app.getSharedPreferences(OFHttpProxy.PREFERENCES_STRING, Context.MODE_PRIVATE);
	}

	private static String message(Reply reply) throws Exception {
		// Error bodies have the form {"exception":{"message":...}}; a body without them throws a
		// JSONException.
		return new JSONObject(reply.body).getJSONObject("exception").getString("message");
	}

	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		OFHttpProxy http = start();
		// nanoTime % 100000 gives a name such as newbie48213, unlikely to clash with earlier runs
		// on the shared server; the second regist reuses it on purpose.
		String name = "newbie" + System.nanoTime() % 100000;
		Reply reply;
		// The "1" passed here comes back as sex() 1.
		http.regist(name, "a@b.example", "secret1", "secret1", "1", reply = new Reply());
		assertEquals(200, server.await(reply).code);
		assertEquals(name, http.getCurrentUser().name);
		assertEquals(1, http.getCurrentUser().sex());
		assertTrue(http.getCurrentUser().hasSetPassWord());
		assertEquals(name, saved().getString("autoLogin_name", null));

		// A fresh Reply is needed: await stops as soon as code is no longer -1, so a used Reply
		// would return at once.
		http.regist(name, "a@b.example", "secret1", "secret1", "1", reply = new Reply());
		// The same name a second time is refused with 422.
		assertEquals(422, server.await(reply).code);
		assertEquals("该用户名已被注册", message(reply));
	}

	@Test
	public void loginByNameAndPassword() throws Exception {
		OFHttpProxy http = start();
		Reply reply = new Reply();
		// A wrong password gives 401 and leaves no user logged in.
		http.login("gamer02", "wrong", "", reply);
		assertEquals(401, server.await(reply).code);
		assertEquals("用户名或密码错误", message(reply));
		assertFalse(http.isLoggedin());

		http.login("gamer02", "123456", "", reply = new Reply());
		assertEquals(200, server.await(reply).code);
		assertEquals("小雪", http.getCurrentUser().name);
		// Log-in by password saves the user id as well as the name.
		assertEquals(http.getCurrentUser().userID(), saved().getString("autoLogin_userID", null));
	}

	@Test
	public void autoLoginWithSavedNameAndPassword() throws Exception {
		// commit() writes synchronously, so the values are stored before start() logs in at once.
		saved().edit().putString("autoLogin_name", "gamer03").putString("autoLogin_password", "123456").commit();
		final OFHttpProxy http = start();
		// The automatic log-in has no Reply to await, so the loop polls isLoggedin.
		server.until(() -> http.isLoggedin());
		assertEquals("阿强", http.getCurrentUser().name);
	}

	@Test
	public void accountPickedOnTheDeviceLogsInAgainAtStartById() throws Exception {
		OFHttpProxy http = start();
		Reply reply = new Reply();
		http.login("gamer01", "123456", "", reply);
		server.await(reply);
		http.logout(reply = new Reply());
		server.await(reply);
		// The accounts used on this device are listed after logging gamer01 in and out.
		http.selectUsers(reply = new Reply());
		assertEquals(200, server.await(reply).code);
		User account = null;
		for (User user : http.getUserList()) {
			// Keeps the last user whose account name is gamer01, or null if none matches.
			account = "gamer01".equals(user.accountName()) ? user : account;
		}
		assertEquals("游戏达人", account.name);
		// Log-in by the user id alone, with no password.
		http.login(account.userID(), reply = new Reply());
		assertEquals(200, server.await(reply).code);

		// Dropping the singletons lets start() build a new proxy from the saved preferences, which
		// logs in by the stored id.
		server.forgetHttp();
		final OFHttpProxy restarted = start();
		server.until(() -> restarted.isLoggedin());
		assertEquals(account.userID(), restarted.getCurrentUser().userID());
	}

	@Test
	public void logoutClearsSavedCredentials() throws Exception {
		OFHttpProxy http = start();
		final AtomicBoolean loggedOut = new AtomicBoolean();
		// The delegate records whether the user passed on log-out is gamer01.
		http.setOpenFeintDelegate(new OpenFeintDelegate() {
			@Override
			public void userLoggedOut(User user) {
				loggedOut.set("gamer01".equals(user.accountName()));
			}
		});
		Reply reply = new Reply();
		http.login("gamer01", "123456", "", reply);
		server.await(reply);
		http.logout(reply = new Reply());
		assertEquals(200, server.await(reply).code);
		assertFalse(http.isLoggedin());
		assertTrue(loggedOut.get());
		// Log-out leaves the preferences file with no entries at all.
		assertTrue(saved().getAll().isEmpty());
	}

	@Test
	public void weiboLoginMakesAnAccountWithoutPassword() throws Exception {
		OFHttpProxy http = start();
		Reply reply = new Reply();
		// The first weibo log-in creates an account with no password set.
		http.weiboLogin("998877", reply);
		assertEquals(200, server.await(reply).code);
		CurrentUser user = http.getCurrentUser();
		assertFalse(user.hasSetPassWord());
		http.weiboLogin("998877", reply = new Reply());
		server.await(reply);
		// A second log-in with the same weibo id returns the same user instead of making another
		// account.
		assertEquals(user.userID(), http.getCurrentUser().userID());
	}

	@Test
	public void withoutNetworkTheCallbackGetsTheNetworkError() throws Exception {
		OFHttpProxy http = start();
		// A null active network makes the proxy fail without a request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Reply reply = new Reply();
		http.login("gamer01", "123456", "", reply);
		// Code 0 stands for no HTTP exchange at all; the message still comes in the JSON error
		// form.
		assertEquals(0, server.await(reply).code);
		assertEquals("对不起，无法连接到网络！", message(reply));
	}

	@Test
	public void uploadedPictureArrivesWhole() throws Exception {
		OFHttpProxy http = start();
		Reply reply = new Reply();
		http.login("gamer03", "123456", "", reply);
		server.await(reply);
		// 70000 bytes with i / 256 added, so each 256-byte block differs: i = 256 gives (7936 + 1)
		// & 0xFF = 1, while i = 0 gives 0.
		byte[] picture = new byte[70000];
		for (int i = 0; i < picture.length; i++) {
			picture[i] = (byte) (i * 31 + i / 256);
		}
		File file = File.createTempFile("avatar", ".jpg");
		Files.write(file.toPath(), picture);
		final CurrentUser user = http.getCurrentUser();
		// The upload path is built from the logged-in user's id, with the file sent as field
		// avatar of type image/jpeg.
		http.uploadProfile("/zh/xp/users/" + user.userID() + "/profile_picture", new OrderedArgList(),
				file.getPath(), "avatar", "image/jpeg", reply = new Reply());
		assertEquals(200, server.await(reply).code);

		final AtomicBoolean loaded = new AtomicBoolean();
		// Reloading the user gives the profilePictureUrl of the new picture.
		user.load(new User.LoadCB() {
			@Override
			public void onSuccess() {
				loaded.set(true);
			}
		});
		server.until(() -> loaded.get());
		final byte[][] got = new byte[1][];
		// The downloaded bytes go into a one-element array that the loop waits on.
		http.downloadPublicResource(user.profilePictureUrl, (code, body) -> got[0] = body);
		server.until(() -> got[0] != null);
		assertTrue(Arrays.equals(picture, got[0]));
	}
}
