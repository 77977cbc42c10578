package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Route;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the medal museum: a user's medals, each unlocked when the user's record meets its rule.
 */
class MedalPaths {

	static void register() {
		final Store store = StandInServer.store;

		StandInServer.on("GET", "/c9/medals/list", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject user = store.user(c.arg("user_id"));
				if (user == null) {
					c.error(404, "NotFound", "该用户不存在");
					return;
				}
				// id, name, description, and whether the user's record unlocks it
				Object[][] rules = { { "1", "初来乍到", "拥有游戏达人账号", true },
						{ "2", "小有名气", "达到5级", user.optInt("experience_level") >= 5 },
						{ "3", "签到达人", "签到10次", user.optInt("total_sign_in_count") >= 10 } };
				JSONArray medals = new JSONArray();
				for (Object[] rule : rules) {
					String icon = StandInServer.url() + "/images/medal" + rule[0] + ".png";
					boolean unlocked = (Boolean) rule[3];
					medals.put(new JSONObject().put("id", rule[0]).put("name", rule[1]).put("description", rule[2])
							.put("icon", icon).put("icon_small", icon).put("icon_4_share", icon)
							.put("is_unlocked", unlocked).put("unlocked_at", unlocked ? "2012-11-01" : ""));
				}
				c.reply(200, new JSONObject().put("medals", medals));
			}
		});
	}
}
