package com.welsatix.standin;

import static com.welsatix.standin.Games.o;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Treasure house paths of the stand-in server: a day's game on a pyramid of cards, rows 6 (seven
 * cards) up to 0 (the treasure). Each row hides one pass card (type 0) and, from row 1 down, one
 * skull (type -1, the game is lost); the others add or take points (1 +n, 2 -n, 3 +n%, 4 -n%) to
 * the award, which starts at 100. A pass opens the row above; the user may then take the award
 * into his points, which ends the day's game. Passing row 0 wins the treasure (its points are
 * added to the award) and makes the user its winner.
 */
class TreasurePaths {
	static final int TREASURE_POINTS = 500;
	/** user id -> today's game: {day, row, award, over, drawn, opened: [card], cards: [[type]]} */
	static final Map<String, JSONObject> rounds = new LinkedHashMap<String, JSONObject>();
	static JSONObject winner = o("id", 10002L, "desc", "2012-06-01 夺得神秘宝箱");

	static void register() {
		StandInServer.on("GET", "/c9/daily_missions/capture_treasure", c -> {
			String me = c.me();
			JSONObject r = round(me), u;
			synchronized (TreasurePaths.class) {
				u = Games.user(String.valueOf(winner.getLong("id")));
				u = o("id", winner.getLong("id"), "desc", winner.getString("desc"), "sex", u.getInt("sex"), "name",
						u.getString("name"), "profile_picture_url", u.getString("profile_picture_url"));
			}
			c.reply(200, o("treasure", o("name", "神秘宝箱（" + TREASURE_POINTS + "积分）", "icon",
					StandInServer.url() + "/images/treasure.png"), "winner", u, "opened_cards", r.get("opened"),
					"award", r.getLong("award"), "is_game_over", r.getBoolean("drawn")));
		});

		StandInServer.on("GET", "/c9/daily_missions/open_card", c -> {
			String me = c.me();
			JSONObject r = round(me);
			int x = Games.num(c.arg("x"), -1), y = Games.num(c.arg("y"), -1);
			synchronized (r) {
				if (r.getBoolean("over") || r.getBoolean("drawn")) {
					c.error(422, "GameOver", "今天的夺宝已经结束，明天再来吧");
					return;
				} else if (y != r.getInt("row") || x < 0 || x > y || opened(r, x, y)) {
					c.error(422, "InvalidCard", "这张牌现在不能翻");
					return;
				}
				int type = r.getJSONArray("cards").getJSONArray(y).getInt(x), value = 10 + new Random().nextInt(5) * 10;
				long award = r.getLong("award");
				String result = type == 0 ? "过关" : type == -1 ? "骷髅" : (type % 2 == 1 ? "+" : "-") + value
						+ (type > 2 ? "%" : "");
				if (type == -1) {
					award = 0;
					r.put("over", true);
				} else if (type == 0) {
					r.put("row", y - 1);
					if (y == 0) {
						award += TREASURE_POINTS;
						synchronized (TreasurePaths.class) {
							winner = o("id", Long.parseLong(me), "desc", Store.time(0) + " 夺得神秘宝箱");
						}
					}
				} else {
					award = Math.max(0, type == 1 ? award + value : type == 2 ? award - value
							: award * (100 + (type == 3 ? value : -value)) / 100);
				}
				r.put("award", award);
				r.getJSONArray("opened").put(o("x", x, "y", y, "type", type, "result", result));
				c.reply(200, o("type", type, "result", result, "award", award, "message",
						type == 0 ? "恭喜过关！" : type == -1 ? "翻到骷髅，闯关失败" : "积分" + result));
			}
		});

		StandInServer.on("GET", "/c9/daily_missions/draw_award", c -> {
			String me = c.me();
			JSONObject r = round(me);
			synchronized (r) {
				if (r.getBoolean("over") || r.getBoolean("drawn") || r.getInt("row") == 6) {
					c.error(422, "NoAward", "没有可以领取的积分");
					return;
				}
				r.put("drawn", true);
				int points = StandInServer.store.addPoints(me, (int) r.getLong("award"));
				c.reply(200, o("message", "成功领取" + r.getLong("award") + "积分，现有" + points + "积分"));
			}
		});
	}

	private static boolean opened(JSONObject round, int x, int y) throws Exception {
		JSONArray opened = round.getJSONArray("opened");
		for (int i = 0; i < opened.length(); i++) {
			if (opened.getJSONObject(i).getInt("x") == x && opened.getJSONObject(i).getInt("y") == y) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user lost or took the award today. */
	static boolean overToday(String userId) {
		JSONObject r = round(userId);
		synchronized (r) {
			return r.optBoolean("over") || r.optBoolean("drawn");
		}
	}

	/** The user's game of today, dealt anew each day. */
	static synchronized JSONObject round(String userId) {
		JSONObject r = rounds.get(userId);
		if (r == null || !r.optString("day").equals(Games.today())) {
			Random random = new Random();
			JSONArray cards = new JSONArray();
			for (int row = 0; row < 7; row++) {
				int pass = random.nextInt(row + 1), skull = (pass + 1 + random.nextInt(Math.max(row, 1))) % (row + 1);
				JSONArray types = new JSONArray();
				for (int x = 0; x <= row; x++) {
					types.put(x == pass ? 0 : x == skull ? -1 : 1 + random.nextInt(4));
				}
				cards.put(types);
			}
			rounds.put(userId, r = o("day", Games.today(), "row", 6, "award", 100L, "over", false, "drawn", false,
					"opened", new JSONArray(), "cards", cards));
		}
		return r;
	}
}
