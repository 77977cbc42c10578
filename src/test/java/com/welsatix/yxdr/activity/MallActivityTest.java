/*
 * Robolectric test of the points mall and its exchange record. Setup registers a fresh account
 * through the proxy, awaiting its reply, and records one game in the local database as installed
 * on the device. The test then opens the mall for all games and checks points, games and props. It
 * exchanges one prop successfully, is refused one that is too dear, and is refused one for a game
 * that is not installed. Finally it opens one game's mall, the level screen and the record list,
 * each from the intent the mall started.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.database.OriginGameDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.model.ScanGameList.TargeApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * Reads the current text of a TextView on the given screen.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row of the index-th prop. */
	private View prop(Activity mall, int index) {
		// Props are the children of the first child of mall_linearlayout, so index counts props
		// from 0.
		return ((ViewGroup) ((ViewGroup) mall.findViewById(R.id.mall_linearlayout)).getChildAt(0)).getChildAt(index);
	}

	/** Exchanges the index-th prop, as the user confirms it. */
	private void exchange(Activity mall, int index) {
		prop(mall, index).findViewById(R.id.bt_mall).performClick();
		// The exchange button opens a confirmation dialog, and its first button confirms.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_bt1).performClick();
	}

	@Test
	public void pointsGamesAndPropsExchangeAndRecord() throws Exception {
		// a new user (200 points) with 星际塔防 on the device
		Reply reply = new Reply();
		// nanoTime gives the account name a new value on each run, so registration does not meet
		// an existing name; a reply code of 200 then marks success.
		OFHttpProxy.getInstance().regist("mall" + System.nanoTime(), "", "123456", "123456", "1", reply);
		assertEquals(200, server.await(reply).code);
		TargeApp app = new TargeApp();
		app.setId(101);
		app.setGameName("星际塔防");
		app.setPacketName("com.example.game1");
		// The game is inserted and marked as existing, so the mall treats 星际塔防 as installed; 欢乐斗地主
		// is never inserted.
		OriginGameDB.insert(app);
		OriginGameDB.checkAndUpdateExist("com.example.game1", true);

		// An empty game_id opens the mall across all games with the games strip shown; the
		// one-game mall below hides it.
		Activity mall = Robolectric.buildActivity(MallActivity.class, new Intent().putExtra("game_id", "")).setup().get();
		ViewGroup games = (ViewGroup) mall.findViewById(R.id.movieLayout);
		// Both the games strip and the prop list must have loaded before any assertion.
		server.until(() -> games.getChildCount() > 0 && ((ViewGroup) mall.findViewById(R.id.mall_linearlayout)).getChildCount() > 0);
		assertEquals("我的积分: 200", text(mall, R.id.mall_user_integral));
		assertEquals(2, games.getChildCount());
		assertEquals("能量水晶", ((TextView) prop(mall, 0).findViewById(R.id.tx_mall_item2)).getText().toString());
		assertEquals("50积分", ((TextView) prop(mall, 0).findViewById(R.id.tx_mall_item3)).getText().toString());

		// 能量水晶 for 50 points, then 高级炮塔 for 300 is too dear
		exchange(mall, 0);
		// 200 − 50 = 150 points once the server confirms the exchange.
		server.until(() -> text(mall, R.id.mall_user_integral).equals("我的积分: 150"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜您兑换成功，您的订单号为:"));
		exchange(mall, 1);
		// 150 is below 300, so the exchange is refused with this toast.
		server.until(() -> "积分不足，兑换需要300积分".equals(ShadowToast.getTextOfLatestToast()));
		// 欢乐斗地主 is not on the device
		prop(mall, 2).findViewById(R.id.bt_mall).performClick();
		// This is checked straight after the click with no wait, so the refusal is decided
		// locally, before any request or dialog.
		assertEquals("您还没有安装此游戏，暂时不能兑换此道具", ShadowToast.getTextOfLatestToast());

		// one game's mall
		games.getChildAt(1).performClick();
		// The click on the second game records an intent for a new MallActivity instance instead
		// of changing this one.
		Intent next = shadowOf(mall).getNextStartedActivity();
		Activity one = Robolectric.buildActivity(MallActivity.class, next).setup().get();
		server.until(() -> "欢乐斗地主".equals(text(one, R.id.mall_gameinfo_name)));
		assertEquals(View.GONE, one.findViewById(R.id.hs_movieLayout).getVisibility());
		assertEquals("金币礼包", ((TextView) prop(one, 0).findViewById(R.id.tx_mall_item2)).getText().toString());

		mall.findViewById(R.id.bt_mall_integral).performClick();
		// The points button opens the level screen.
		assertEquals(ViewLevelActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
		mall.findViewById(R.id.bt_right).performClick();
		next = shadowOf(mall).getNextStartedActivity();
		Activity record = Robolectric.buildActivity(MallRecordActivity.class, next).setup().get();
		ListView list = (ListView) record.findViewById(R.id.mall_record_listview);
		server.until(() -> list.getCount() > list.getHeaderViewsCount());
		// Only the one successful exchange is listed; the refused ones leave no record.
		assertEquals(list.getHeaderViewsCount() + 1, list.getCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("在星际塔防购买了1个能量水晶", ((TextView) row.findViewById(R.id.tx_mall_item1)).getText().toString());
	}
}
