package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.LogPaths;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartingScreensTest {
	@Rule
	public StandInRule server = new StandInRule();

	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void logoWaitsForTheLogInThenOpensTheMainScreenOrTheSelectScreenAndSendsTheLog() throws Exception {
		Activity logo = Robolectric.buildActivity(StartingLogoActivity_New.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(StartingSelectActivity.class.getName(), next(logo).getComponent().getClassName());

		UserLogs.writeToCsv(UserLogs.Act.浏览play页);
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer02", "123456", "", reply);
		server.await(reply);
		Intent fromNotification = new Intent().putExtra("notification", "notification").putExtra("the_type", "instant_message");
		logo = Robolectric.buildActivity(StartingLogoActivity_New.class, fromNotification).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent main = next(logo);
		assertEquals(YXDRActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("instant_message", main.getStringExtra("the_type"));
		final String row = "," + UserLogs.Act.浏览play页.ordinal();
		server.until(() -> LogPaths.logs.size() > 0 && new String(LogPaths.logs.get(LogPaths.logs.size() - 1)).trim().endsWith(row));
	}

	@Test
	public void loginShowsTheGuideOnlyTheFirstTime() throws Exception {
		final StartingLoginActivity login = Robolectric.buildActivity(StartingLoginActivity.class).setup().get();
		type(login, R.id.et_starting_login_name, "gamer02");
		type(login, R.id.et_starting_login_password, "wrong");
		login.login(null);
		server.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(login));

		type(login, R.id.et_starting_login_password, "123456");
		login.login(null);
		server.until(() -> login.isFinishing());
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
		final StartingRegistActivity regist = Robolectric.buildActivity(StartingRegistActivity.class).setup().get();
		String name = "player" + System.nanoTime() % 100000;
		type(regist, R.id.et_starting_regist_name, name);
		type(regist, R.id.et_starting_regist_password, "secret1");
		type(regist, R.id.et_starting_regist_email, "not a mail");
		regist.regist(null);
		assertEquals("请输入合法的邮箱地址", ShadowToast.getTextOfLatestToast());

		type(regist, R.id.et_starting_regist_email, "p@mail.example");
		regist.regist(null);
		server.until(() -> regist.isFinishing());
		assertEquals(name, YXDRApplication.getInstance().getCurrentUser().name);
		assertEquals(1, YXDRApplication.getInstance().getCurrentUser().sex());
	}

	@Test
	public void guideEndsInTheMainScreen() {
		Activity guide = Robolectric.buildActivity(GuidePlayerActivity.class).setup().get();
		for (int id : new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3 }) {
			guide.findViewById(id).performClick();
			assertNull(next(guide));
		}
		guide.findViewById(R.id.btn_4).performClick();
		assertEquals(YXDRActivity.class.getName(), next(guide).getComponent().getClassName());
	}
}
