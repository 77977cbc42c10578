package com.welsatix.standin;

import static com.welsatix.standin.Games.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in paths of the stand-in server: the games a user signs in to (those on the device, then
 * the rest; for another user's page, those the user signed in to), signing in (once a day per game, with experience, an optional review, and the 达人
 * title to whoever passes the current one), and the daily missions that open the treasure house.
 */
class SignInPaths {
	/** missions: id, name, description, and the screen "现在就去" opens: target type and id */
	static final String[][] MISSIONS = { { "1", "签到", "在任意一款游戏签到", "monitor_application", "102" },
			{ "2", "玩游戏", "启动一款独家游戏", "internal_application", "101" },
			{ "3", "评论", "评论一款游戏", "monitor_application", "103" } };

	static void register() {
		StandInServer.on("GET", "/c9/monitor_applications/signed_apps", c -> {
			String user = c.arg("user_id") != null ? c.arg("user_id") : c.me();
			List<String> onDevice = new ArrayList<String>();
			onDevice.addAll(Arrays.asList(String.valueOf(c.arg("ids")).split(",")));
			onDevice.addAll(Arrays.asList(String.valueOf(c.arg("internal_app_ids")).split(",")));
			List<JSONObject> mine = new ArrayList<JSONObject>();
			JSONArray hot = new JSONArray();
			// the device's games are the caller's: another user's games are those the user signed in to
			boolean another = !user.equals(c.userId());
			for (String id : Games.games.keySet()) {
				JSONObject g = Games.item(id).put("is_boss", String.valueOf(user.equals(Games.boss(id))))
						.put("is_internal_app", String.valueOf(Games.isInternal(id)));
				if (onDevice.contains(id) || another && Games.signInCount(id, user) > 0) {
					mine.add(g.put("sign_in_count", Games.signInCount(id, user)));
				} else {
					String boss = Games.boss(id);
					hot.put(g.put("sign_in_count", boss == null ? 0 : Games.signInCount(id, boss)));
				}
			}
			c.reply(200, o("monitor_apps", c.slice(mine), "hot_apps", hot));
		});

		StandInServer.on("POST", "/c9/sign_in", c -> {
			String me = c.me();
			String id = String.valueOf(c.arg("id"));
			if (Games.game(id) == null) {
				c.error(404, "NotFound", "该游戏不存在");
				return;
			}
			JSONObject result;
			long signIn;
			synchronized (Games.class) {
				boolean first = Games.signInCount(id, me) == 0, wasBoss = me.equals(Games.boss(id));
				signIn = Games.signIn(id, me);
				if (signIn == 0) {
					c.error(422, "AlreadySignedIn", "今天已经在这款游戏签过到了");
					return;
				}
				String boss = Games.boss(id);
				int mine = Games.signInCount(id, me);
				JSONObject experience = o("first", first ? 10 : 0, "per", 5, "upboss",
						!wasBoss && me.equals(boss) ? 20 : 0);
				StandInServer.store.addExperience(me,
						experience.getInt("first") + experience.getInt("per") + experience.getInt("upboss"));
				result = o("app_total_signed_users_count", Games.signedUsers(id).size(), "sign_in_count", mine,
						"need_sign_in_count", me.equals(boss) ? 0 : Games.signInCount(id, boss) - mine + 1,
						"experience", experience);
			}
			if (c.arg("review_body") != null && c.arg("review_body").length() > 0) {
				Games.addReview(id, me, c.arg("review_body"));
			}
			c.reply(200, o("id", signIn, "result", result));
		});

		StandInServer.on("GET", "/c9/daily_missions/list", c -> {
			String me = c.me();
			boolean[] done = new boolean[MISSIONS.length];
			synchronized (Games.class) {
				for (String key : Games.lastSignIn.keySet()) {
					done[0] |= key.endsWith(":" + me) && Games.today().equals(Games.lastSignIn.get(key));
				}
				List<String> launches = Games.launches.get(me);
				done[1] = launches != null && launches.stream().anyMatch(l -> l.endsWith(":" + Games.today()));
				for (List<JSONObject> reviews : Games.reviews.values()) {
					for (JSONObject r : reviews) {
						done[2] |= r.getString("user_id").equals(me) && r.getString("time").startsWith(Games.today());
					}
				}
			}
			JSONArray missions = new JSONArray();
			boolean all = true;
			for (int i = 0; i < MISSIONS.length; i++) {
				String icon = StandInServer.url() + "/images/mission" + MISSIONS[i][0];
				missions.put(o("id", MISSIONS[i][0], "mission_type", MISSIONS[i][3], "name", MISSIONS[i][1],
						"description", MISSIONS[i][2], "target_id", MISSIONS[i][4], "complete", String.valueOf(done[i]), "icon",
						icon + ".png", "icon_dark", icon + "_dark.png"));
				all &= done[i];
			}
			c.reply(200, o("missions", missions, "all_mission_completed", String.valueOf(all), "is_game_over_today",
					String.valueOf(TreasurePaths.overToday(me))));
		});
	}
}
