package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.treasurehouse.PokerView;
import com.welsatix.yxdr.activity.treasurehouse.ScoreView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TreasureHouseActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/** Registers a new user (200 points) and opens the treasure house. */
	private Activity open(boolean newUser) throws Exception {
		// With false, the user who is already logged in is kept, so reopening shows that user's
		// result for the day.
		if (newUser) {
			Reply reply = new Reply();
			// nanoTime makes each account name unique, so every call registers a user who has not
			// played yet.
			OFHttpProxy.getInstance().regist("treasure" + System.nanoTime(), "", "123456", "123456", "1", reply);
			assertEquals(200, server.await(reply).code);
		}
		Activity house = Robolectric.buildActivity(TreasureHouseActivity.class).setup().get();
		TextView today = (TextView) house.findViewById(R.id.tvToday);
		// The screen is only usable once the day's treasure line has loaded.
		server.until(() -> today.getText().toString().startsWith("今日宝物："));
		return house;
	}

	/** The column of the first card of the bottom row that the stand-in dealt with this type. */
	private int dealt(int type) throws Exception {
		Method round = Class.forName("com.welsatix.standin.TreasurePaths").getDeclaredMethod("round", String.class);
		round.setAccessible(true);
		// Row 6 is the bottom row, whose views are named pv6x.
		JSONArray row = ((JSONObject) round.invoke(null, OFHttpProxy.getInstance().getCurrentUser().userID()))
				.getJSONArray("cards").getJSONArray(6);
		// For a positive type, any positive card matches. For example, in the row [0, -1, 3], type
		// 1 gives 2, type -1 gives 1, and type 0 gives 0. The loop has no bound, so if no card
		// matches, getInt throws once x passes the end of the row.
		for (int x = 0;; x++) {
			if (row.getInt(x) == type || (type > 0 && row.getInt(x) > 0)) {
				return x;
			}
		}
	}

	private PokerView card(Activity house, int x) {
		// The card view is found by its resource name. For example, x = 2 looks up pv62.
		return (PokerView) house.findViewById(house.getResources().getIdentifier("pv6" + x, "id", house.getPackageName()));
	}

	/** Opens the card and waits for its result and the screen's pause after it. */
	private void turn(Activity house, int x) throws Exception {
		PokerView card = card(house, x);
		// Only clickable cards belong to the row currently in play.
		assertTrue(card.isClickable());
		card.performClick();
		server.until(card::isSelected);
		// Advances the main looper by one second of fake time, so the screen's delayed steps after
		// a result have run before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private long score(Activity house) throws Exception {
		// The score has no getter, so the private field is read by reflection.
		Field score = ScoreView.class.getDeclaredField("score");
		score.setAccessible(true);
		return score.getLong(house.findViewById(R.id.scoreView));
	}

	/** The latest dialog's message, "" while a dialog without one (the loading one) is shown. */
	private String message() {
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.text1);
		return text == null ? "" : text.getText().toString();
	}

	@Test
	public void openCardsTakeThePointsOrLose() throws Exception {
		Activity house = open(true);
		assertEquals("今日宝物：神秘宝箱（500积分）", ((TextView) house.findViewById(R.id.tvToday)).getText().toString());
		// The score view starts at 100, and the assertion after the first turn shows that the card
		// changed it.
		assertEquals(100, score(house));
		assertFalse(((PokerView) house.findViewById(R.id.pv50)).isClickable());

		// a card that adds or takes points, then the one that passes the row
		turn(house, dealt(1));
		long award = score(house);
		assertTrue(award != 100);
		// A type-0 card passes the row, so the next row, starting with pv50, becomes clickable and
		// the success dialog appears.
		turn(house, dealt(0));
		assertTrue(((PokerView) house.findViewById(R.id.pv50)).isClickable());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("恭喜你，闯关成功！", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
		// 拿分闪人
		dialog.findViewById(android.R.id.button2).performClick();
		server.until(() -> message().startsWith("成功领取"));
		// The award is added to the new user's 200 points. For example, an award of 30 gives
		// "成功领取30积分，现有230积分".
		assertEquals("成功领取" + award + "积分，现有" + (200 + award) + "积分", message());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		// Confirming the message closes the screen.
		assertTrue(house.isFinishing());
		open(false);
		assertEquals("您之前已经悬崖勒马，选择领取积分了，明天再来挑战吧！", message());

		// another user turns the skull
		house = open(true);
		turn(house, dealt(-1));
		// The skull (type -1) ends the game with the losing message.
		assertEquals("RP不够啊，多扶老太太过马路吧！", message());
		open(false);
		assertEquals("您今天已经闯关失败了，请明天再来吧！", message());
	}

	@Test
	public void treasureRulesAndLevelRules() throws Exception {
		Activity house = open(true);
		// The right button starts the rules screen. Its intent is taken from the shadow and built
		// here.
		house.findViewById(R.id.right_btn).performClick();
		Intent next = shadowOf(house).getNextStartedActivity();
		Activity rules = Robolectric.buildActivity(TreasureDescriptionActivity.class, next).setup().get();
		assertEquals("夺宝规则", ((TextView) rules.findViewById(R.id.title_tv)).getText().toString());
		// the mall's 积分说明 opens the level page
		Activity level = Robolectric.buildActivity(ViewLevelActivity.class).setup().get();
		assertEquals("积分及等级说明", ((TextView) level.findViewById(R.id.title_tv)).getText().toString());
	}
}
