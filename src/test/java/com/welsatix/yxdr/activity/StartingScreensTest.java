package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.share.LoginActivity;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.standin.LogPaths;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartingScreensTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * Takes the intent off the queue, so a second call returns the next start or null.
	 */
	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The launcher, as the manifest names it, until the select screen of a user who is not logged in. */
	private Activity launchToSelect() throws Exception {
		// The manifest's launcher entry is used, so the test also checks which activity is the
		// launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity logo = follow(launch);
		// Eleven seconds of main-looper time lets the logo screen's timed step run and start the
		// select screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		return follow(next(logo));
	}

	@SuppressWarnings("unchecked")
	private Activity follow(Intent intent) throws Exception {
		// The activity class is loaded by name from the intent, so any started screen can be
		// built.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the button that shows text, as the user does. */
	private static void press(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// This finds views whose shown text contains text; the first match is clicked, and an
		// exception is thrown if there is none.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The device's accounts, as 选择本机账号 lists them once gamer03 has logged in and out here. */
	private ListView deviceAccounts() throws Exception {
		// Logging gamer03 in and out first leaves that account recorded on the device, so it
		// appears in the device-account list.
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer03", "123456", "", reply);
		server.await(reply);
		OFHttpProxy.getInstance().logout(reply = new Reply());
		server.await(reply);

		Activity select = launchToSelect();
		press(select, "选择本机账号");
		final ListView list = (ListView) follow(next(select)).findViewById(R.id.the9_listview);
		server.until(() -> list.getAdapter() != null);
		return list;
	}

	private static void click(ListView list, String name) {
		int position = 0;
		// This is a linear search by the row's "name"; a missing name runs past the last row and
		// throws.
		while (!name.equals(((Map<?, ?>) list.getAdapter().getItem(position)).get("name"))) {
			position++;
		}
		list.performItemClick(null, position, position);
	}

	@Test
	public void aDeviceAccountIsPickedFromTheListAndLoggedIn() throws Exception {
		ListView list = deviceAccounts();
		final Activity the9 = (Activity) list.getContext();
		click(list, "阿强");
		// The list screen finishes once the login answer arrives, and only then is the current
		// user set.
		server.until(() -> the9.isFinishing());
		assertEquals("阿强", YXDRApplication.getInstance().getCurrentUser().name);
		assertNotNull(next(the9));
	}

	/** The answer comes after the user has waited out the five seconds and cancelled: the list stays. */
	@Test
	public void aLogInCancelledBeforeItsAnswerStaysOnTheList() throws Exception {
		ListView list = deviceAccounts();
		Activity the9 = (Activity) list.getContext();
		// the request waits in the pool until the dialog is cancelled
		ExecutorService pool = StandInRule.requestPool();
		CountDownLatch cancelled = new CountDownLatch(1);
		for (int i = 0; i < 4; i++) {
			pool.submit(() -> {
				cancelled.await();
				return null;
			});
		}
		click(list, "阿强");
		// Five seconds pass first, because the login dialog can only be cancelled after that wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ShadowDialog.getLatestDialog().onBackPressed();
		cancelled.countDown();
		// A current user appears only after the delayed answer was handled, which shows the answer
		// did arrive after the cancel.
		server.until(() -> OFHttpProxy.getInstance().getCurrentUser() != null);
		assertFalse(the9.isFinishing());
		assertNull(next(the9));
	}

	@Test
	public void aWeiboLogInCompletesThroughTheServedPage() throws Exception {
		final Activity select = launchToSelect();
		press(select, "新浪微博登录");
		server.until(() -> shadowOf(select).peekNextStartedActivity() != null);
		Activity page = follow(next(select));
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Robolectric's WebView runs no script: the test posts the page's form and calls the bridge
		// with what the served page hands it, as the page's script does
		String url = shadowOf(web).getLastLoadedUrl();
		String served;
		// The page is fetched with the account parameter, as the page's own form would submit it.
		try (InputStream in = new URL(url + "?account=weibo_fan").openStream()) {
			served = new String(in.readAllBytes(), "UTF-8");
		}
		// The number inside the bridge call is the id the login callback receives; its absence
		// fails the test and shows the page.
		Matcher call = Pattern.compile("ShareInterface.c9_sns_login_callback\\((\\d+)\\)").matcher(served);
		assertTrue(served, call.find());
		((LoginActivity) shadowOf(web).getJavascriptInterface("ShareInterface")).c9_sns_login_callback(Integer.parseInt(call.group(1)));
		// The bridge call's main-thread work runs here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		assertTrue(next(select).getBooleanExtra("weibo_account_login", false));
		server.until(() -> shadowOf(select).peekNextStartedActivity() != null);
		// A Weibo user is named 微博用户 followed by the id handed to the bridge, for example 微博用户42
		// for id 42.
		assertEquals("微博用户" + call.group(1), YXDRApplication.getInstance().getCurrentUser().name);
		assertTrue(WeiboPoxy.getInstance().getLoginStatus());
	}

	@Test
	public void logoWaitsForTheLogInThenOpensTheMainScreenOrTheSelectScreenAndSendsTheLog() throws Exception {
		Activity logo = Robolectric.buildActivity(StartingLogoActivity_New.class).setup().get();
		// With no one logged in, the logo screen moves to the select screen after its wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(StartingSelectActivity.class.getName(), next(logo).getComponent().getClassName());

		// A log row is written before logging in, so that the logo screen sends it once a user is
		// logged in.
		UserLogs.writeToCsv(UserLogs.Act.浏览play页);
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer02", "123456", "", reply);
		server.await(reply);
		Intent fromNotification = new Intent().putExtra("notification", "notification").putExtra("the_type", "instant_message");
		logo = Robolectric.buildActivity(StartingLogoActivity_New.class, fromNotification).setup().get();
		// With a logged-in user, 600 ms is enough to reach the main screen, and the notification's
		// the_type is passed on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent main = next(logo);
		assertEquals(YXDRActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("instant_message", main.getStringExtra("the_type"));
		final String row = "," + UserLogs.Act.浏览play页.ordinal();
		// The last sent log must end with a comma and the ordinal of the logged action; trim drops
		// the row's trailing line break.
		server.until(() -> LogPaths.logs.size() > 0 && new String(LogPaths.logs.get(LogPaths.logs.size() - 1)).trim().endsWith(row));
	}

	@Test
	public void loginShowsTheGuideOnlyTheFirstTime() throws Exception {
		Activity select = launchToSelect();
		press(select, "账号登录");
		final StartingLoginActivity login = (StartingLoginActivity) follow(next(select));
		type(login, R.id.et_starting_login_name, "gamer02");
		type(login, R.id.et_starting_login_password, "wrong");
		// login(null) calls the button's handler directly, without a view.
		login.login(null);
		server.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password starts no screen.
		assertNull(next(login));

		type(login, R.id.et_starting_login_password, "123456");
		login.login(null);
		server.until(() -> login.isFinishing());
		// The first successful login on this device goes to the guide, and a later login goes to
		// the main screen.
		assertEquals(GuidePlayerActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("小雪", YXDRApplication.getInstance().getCurrentUser().name);

		final StartingLoginActivity again = Robolectric.buildActivity(StartingLoginActivity.class).setup().get();
		type(again, R.id.et_starting_login_name, "gamer02");
		type(again, R.id.et_starting_login_password, "123456");
		again.login(null);
		server.until(() -> again.isFinishing());
		assertEquals(YXDRActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void registerChecksTheFormThenLogsTheNewUserIn() throws Exception {
		Activity select = launchToSelect();
		press(select, "注册新账号");
		final StartingRegistActivity regist = (StartingRegistActivity) follow(next(select));
		// Submitting the empty form is rejected before any request, and a toast shows the length
		// rule.
		regist.regist(null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户名长度必须为6－20个字符"));
		// nanoTime modulo 100000 gives up to five digits, so, for example, 4321 gives player4321,
		// which is 10 characters and within 6–20.
		String name = "player" + System.nanoTime() % 100000;
		type(regist, R.id.et_starting_regist_name, name);
		type(regist, R.id.et_starting_regist_password, "secret1");
		// With a valid name and password, only the e-mail is wrong, so its toast is shown.
		type(regist, R.id.et_starting_regist_email, "not a mail");
		regist.regist(null);
		assertEquals("请输入合法的邮箱地址", ShadowToast.getTextOfLatestToast());

		type(regist, R.id.et_starting_regist_email, "p@mail.example");
		regist.regist(null);
		// A valid form finishes the screen only after the server has registered the user and
		// logged them in.
		server.until(() -> regist.isFinishing());
		assertEquals(name, YXDRApplication.getInstance().getCurrentUser().name);
		assertEquals(1, YXDRApplication.getInstance().getCurrentUser().sex());
	}

	@Test
	public void guideEndsInTheMainScreen() {
		Activity guide = Robolectric.buildActivity(GuidePlayerActivity.class).setup().get();
		// The first three buttons start nothing, and only the fourth opens the main screen.
		for (int id : new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3 }) {
			guide.findViewById(id).performClick();
			assertNull(next(guide));
		}
		guide.findViewById(R.id.btn_4).performClick();
		assertEquals(YXDRActivity.class.getName(), next(guide).getComponent().getClassName());
	}
}
