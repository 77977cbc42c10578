/*
 * Covers the sign-in screens for a freshly registered user. The sign-in list shows hot games when
 * the user has signed nothing, and only the user's signed games once there are some. A sign-in
 * result is passed to the results screen together with the game's players. The popup form signs
 * in, posts a comment tagged with the game's name, and fails on a second sign-in the same day. The
 * helpers signIn and the comment callback both store their reply in the single answer slot, which
 * the tests poll.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.model.ScanGameList.TargeApp;
import com.welsatix.yxdr.model.SignInResult;
import com.welsatix.yxdr.service.CoreService;
import com.welsatix.yxdr.signpopup.SignPopupToActivity;
import com.welsatix.yxdr.signpopup.SignPopupToActivity2;
import com.welsatix.yxdr.signpopup.SignPopupToast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My signed games, a sign-in's result with the game's 达人, and the sign-in from the popup. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * JUnit makes a new instance for each test, so answer starts as null. It is never cleared, so
	 * each test reads it only once.
	 */
	private final Object[] answer = new Object[1];

	/** A new user: nothing signed yet. */
	@Before
	public void register() throws Exception {
		// A name based on nanoTime makes each test's user new, so no test sees another test's
		// sign-ins.
		Reply reply = new Reply();
		OFHttpProxy.getInstance().regist("sign" + System.nanoTime(), "", "123456", "123456", "1", reply);
		assertEquals(200, server.await(reply).code);
	}

	private TargeApp app(long id, String name, String pkg) {
		TargeApp app = new TargeApp();
		app.setId(id);
		app.setGameName(name);
		app.setPacketName(pkg);
		return app;
	}

	private Object signIn(String gameId) throws Exception {
		// The callback stores either the model or the failure message, so the caller must know
		// which type to expect.
		GameSignInControl.getInstance().reqSignIn(gameId, "", new BaseCallback() {
			public void onSuccess(Object model) {
				answer[0] = model;
			}

			public void onFailed(BaseCallback.Status status, String message) {
				answer[0] = message;
			}
		}, false, false);
		server.until(() -> answer[0] != null);
		return answer[0];
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mySignedGamesElseTheHotOnes() throws Exception {
		Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.signin_listview);
		server.until(() -> list.getCount() > 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ln_signin_my).getVisibility());
		assertEquals(5, list.getCount());

		// 极速飞车 is on the device and signed once
		ExistMonitorAppDB.insert(app(103, "极速飞车", "com.example.game3"));
		signIn("103");
		// A new activity is built because the first one does not reload its list.
		screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		ListView mine = (ListView) screen.findViewById(R.id.signin_listview);
		server.until(() -> mine.getCount() > 0);
		assertEquals(View.GONE, screen.findViewById(R.id.ln_signin_my).getVisibility());
		assertEquals(1, mine.getCount());
		View row = mine.getAdapter().getView(0, null, mine);
		assertEquals("极速飞车", ((TextView) row.findViewById(R.id.tx_signin_name)).getText().toString());
		// One sign-in earlier in the test gives 签到：1次.
		assertEquals("签到：1次", ((TextView) row.findViewById(R.id.tx_signin_count)).getText().toString());
		shadowOf(mine).performItemClick(0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("103", next.getStringExtra("game_id"));
	}

	@Test
	public void signInResultWithTheGamesDaRen() throws Exception {
		// as the game's page passes it on
		SignInResult result = (SignInResult) signIn("102");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInResultsActivity.class)
				.putExtra("signin_game_id", "102").putExtra("obj", result).putExtra("name", "消除大作战");
		Activity screen = Robolectric.buildActivity(SignInResultsActivity.class, intent).setup().get();
		assertEquals("你在玩：消除大作战", text(screen, R.id.tx_signin_results_content1));
		assertEquals("你已签到：1次", text(screen, R.id.tx_signin_results_content2));
		assertEquals("+10", text(screen, R.id.tx_sigIn_results1));
		assertEquals("+5", text(screen, R.id.tx_sigIn_results2));
		assertEquals(View.GONE, screen.findViewById(R.id.sign_info1).getVisibility());
		// The number of sign-ins still needed is checked against the value the server returned,
		// not a fixed count.
		assertTrue(text(screen, R.id.tx_sigIn_results3).startsWith("你还需要签到" + result.getNeed_sign_in_count() + "次"));
		assertEquals("消除大作战的达人", text(screen, R.id.tx_sigin_goodgame));
		ListView list = (ListView) screen.findViewById(R.id.signin_results_listview);
		// The test waits for at least two rows because row 1 is the one read.
		server.until(() -> list.getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("阿强", ((TextView) row.findViewById(R.id.tx_gameboy_item1)).getText().toString());
	}

	@Test
	public void signInFromThePopupWithAComment() throws Exception {
		// The popup reads its game from this static field, so it must be set before the activity
		// is built.
		SignPopupToast.targeApp = app(104, "三国群英传", "com.example.game4");
		Activity form = Robolectric.buildActivity(SignPopupToActivity.class).setup().get();
		assertEquals("三国群英传", text(form, R.id.name_pop2));
		Player.assertShows((TextView) form.findViewById(R.id.name_pop2));
		((EditText) form.findViewById(R.id.ed_pop2)).setText("攻城去");
		form.findViewById(R.id.bt_pop2).performClick();
		// The form finishes only after the server answers, and only then is the follow-up screen's
		// intent available.
		server.until(form::isFinishing);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(SignPopupToActivity2.class.getName(), next.getComponent().getClassName());
		// count is the number of other players shown on the results popup; it is above 0 on
		// success.
		assertTrue(next.getIntExtra("count", 0) > 0);
		// The first comment on page 1 is expected to be the form's text, prefixed with #game
		// name#.
		GameInfoControl.getInstance().reqGameComments("104", 1, 10, new ModelCallback() {
			public void onSuccess(Object model) {
				answer[0] = ((MyArrayList) model).getList().get(0).get("body");
			}

			public void onFailed(BaseCallback.Status status, String message) {
			}

			public void cacheCall(Object model) {
			}
		});
		server.until(() -> answer[0] != null);
		assertEquals("#三国群英传#攻城去", answer[0]);

		// ispop is cleared so that the check below proves the results button sets it.
		CoreService.ispop = false;
		Activity results = Robolectric.buildActivity(SignPopupToActivity2.class, next).setup().get();
		assertEquals("恭喜您签到成功", text(results, R.id.tx_pop3));
		assertEquals("还有" + next.getIntExtra("count", 0) + "人在玩这个游戏", text(results, R.id.pop_results_tx1));
		results.findViewById(R.id.pop_results_bt1).performClick();
		assertEquals(YXDRActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		assertTrue(CoreService.ispop && results.isFinishing());

		// a second sign-in the same day fails
		form = Robolectric.buildActivity(SignPopupToActivity.class).setup().get();
		form.findViewById(R.id.bt_pop2).performClick();
		server.until(form::isFinishing);
		next = shadowOf(form).getNextStartedActivity();
		assertEquals(0, next.getIntExtra("count", -1));
		results = Robolectric.buildActivity(SignPopupToActivity2.class, next).setup().get();
		assertEquals("签到失败", text(results, R.id.tx_pop3));
	}
}
