package com.welsatix.testframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.test.LinkBuilderTest;
import com.welsatix.test.TestMain;
import com.welsatix.test.UtilsTest;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * Clicks the first adapter item equal to the given text and fails if no item matches.
	 */
	private static void click(ListView list, String item) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (item.equals(adapter.getItem(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no " + item);
	}

	/** Runs OFHttpTest's 登录 with the values typed in and returns the dialog that reports it. */
	private Dialog logIn(ListView list, String name, String password) throws Exception {
		click(list, "登录");
		// The dialog built for the entry keeps its inputs under inputRoot, one row per parameter,
		// each row with a label and an input.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout inputs = (LinearLayout) ask.findViewById(R.id.inputRoot);
		// Checking the first label makes sure the name goes into the first row and the password
		// into the second.
		assertEquals("用户名", ((TextView) inputs.getChildAt(0).findViewById(R.id.label)).getText().toString());
		((EditText) inputs.getChildAt(0).findViewById(R.id.input)).setText(name);
		((EditText) inputs.getChildAt(1).findViewById(R.id.input)).setText(password);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The report dialog is the one that replaces the input dialog once the reply has been
		// handled.
		server.until(() -> ShadowDialog.getLatestDialog() != ask);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theRunnerListsEveryEntryAndOpensEachActivityEntry() throws Exception {
		TestMain main = Robolectric.buildActivity(TestMain.class).setup().get();
		// TestMain records the created activity in its static instance.
		assertSame(main, TestMain.instance);
		ListView list = main.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		// The order matters: the classes returned by getTestClasses are clicked by these same
		// positions, and "Play页" appears twice.
		assertEquals(Arrays.asList("微博测试", "登录测试", "实用工具测试", "启动页", "登录页", "注册页", "手机号绑定测试", "OFHttp测试",
				"监控列表测试", "游戏列表（所有）", "Play页", "SDK请求测试", "启动工具测试", "游乐场", "分数动画测试", "宝藏", "Play页",
				"账号登录/完善对话框"), names);

		// each activity entry opens its screen, for a logged-in user
		Reply reply = new Reply();
		// The log-in comes first, so the screens opened below run for a logged-in user.
		OFHttpProxy.getInstance().login("gamer01", "123456", "", reply);
		assertEquals(200, server.await(reply).code);
		Class<?>[] classes = ((AutoTestActivity) main).getTestClasses();
		for (int i = 0; i < classes.length; i++) {
			// Only activity entries start a screen; class entries open a list of their own
			// instead.
			if (Activity.class.isAssignableFrom(classes[i])) {
				shadowOf(list).performItemClick(i);
				Intent intent = shadowOf(main).getNextStartedActivity();
				assertEquals(classes[i].getName(), intent.getComponent().getClassName());
				// Building each screen with its own intent checks that it starts without failing.
				Robolectric.buildActivity(classes[i].asSubclass(Activity.class), intent).setup();
			}
		}
	}

	@Test
	public void aClassEntryRunsItsTestWithTheParametersAskedAndReportsPassedOrFailed() throws Exception {
		TestMain main = Robolectric.buildActivity(TestMain.class).setup().get();
		ListView list = main.getListView();
		click(list, "OFHttp测试");
		// Opening a class entry shows its name in the title and its tests in the same list.
		assertEquals("OFHttp测试", ((TextView) main.findViewById(R.id.title)).getText().toString());
		Dialog result = logIn(list, "gamer01", "123456");
		// A good password gives a title ending in 通过, and the message holds the user's name.
		assertEquals("登录：通过", shadowOf(result).getTitle().toString());
		assertEquals(true, ((TextView) result.findViewById(R.id.message)).getText().toString().contains("游戏达人"));
		// A wrong password gives a title ending in 失败.
		assertEquals("登录：失败", shadowOf(logIn(list, "gamer01", "654321")).getTitle().toString());

		// Going back brings the runner's main entries into the list again.
		main.onBackPressed();
		assertEquals("实用工具测试", list.getAdapter().getItem(2));
	}

	@Test
	public void theLinkOfUtilsTestOpensLinkBuilderTestWithItsId() {
		UtilsTest utils = Robolectric.buildActivity(UtilsTest.class).setup().get();
		// The first child of the content view holds the screen's rows; its second row is the text
		// that carries the link.
		LinearLayout ll = (LinearLayout) ((ViewGroup) utils.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) ll.getChildAt(1);
		URLSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
		link.onClick(text);
		Intent intent = shadowOf(utils).getNextStartedActivity();
		// The intent from the link is resolved through the package manager to the LinkBuilderTest
		// activity.
		assertEquals(LinkBuilderTest.class.getName(),
				utils.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		LinkBuilderTest answer = Robolectric.buildActivity(LinkBuilderTest.class, intent).setup().get();
		LinearLayout shown = (LinearLayout) ((ViewGroup) answer.findViewById(android.R.id.content)).getChildAt(0);
		// The third row of the opened screen shows the id taken from the link.
		assertEquals("id : 123", ((TextView) shown.getChildAt(2)).getText().toString());
	}
}
