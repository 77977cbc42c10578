package com.welsatix.testframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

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
import com.welsatix.standin.StandInRule;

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

	@Test
	public void theRunnerStartsActivitiesAndRunsATestWithTheParametersAsked() throws Exception {
		TestMain main = Robolectric.buildActivity(TestMain.class).setup().get();
		assertSame(main, TestMain.instance);
		ListView list = main.getListView();
		click(list, "实用工具测试");
		assertEquals(UtilsTest.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(list, "OFHttp测试");
		assertEquals("OFHttp测试", ((TextView) main.findViewById(R.id.title)).getText().toString());
		click(list, "登录");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout inputs = (LinearLayout) ask.findViewById(R.id.inputRoot);
		assertEquals("用户名", ((TextView) inputs.getChildAt(0).findViewById(R.id.label)).getText().toString());
		((EditText) inputs.getChildAt(0).findViewById(R.id.input)).setText("gamer01");
		((EditText) inputs.getChildAt(1).findViewById(R.id.input)).setText("123456");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		server.until(() -> ShadowDialog.getLatestDialog() != ask);
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("登录：通过", shadowOf(result).getTitle().toString());
		assertEquals(true, ((TextView) result.findViewById(R.id.message)).getText().toString().contains("游戏达人"));

		main.onBackPressed();
		assertEquals("实用工具测试", list.getAdapter().getItem(2));
	}

	@Test
	public void theLinkOfUtilsTestOpensLinkBuilderTestWithItsId() {
		UtilsTest utils = Robolectric.buildActivity(UtilsTest.class).setup().get();
		LinearLayout ll = (LinearLayout) ((ViewGroup) utils.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) ll.getChildAt(1);
		URLSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
		link.onClick(text);
		Intent intent = shadowOf(utils).getNextStartedActivity();
		assertEquals(LinkBuilderTest.class.getName(),
				utils.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		LinkBuilderTest answer = Robolectric.buildActivity(LinkBuilderTest.class, intent).setup().get();
		LinearLayout shown = (LinearLayout) ((ViewGroup) answer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("id : 123", ((TextView) shown.getChildAt(2)).getText().toString());
	}
}
