package com.welsatix.standin;

import static com.welsatix.standin.Games.o;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Monitored-games path of the stand-in server (no login): the games whose play the app watches,
 * sent when the app's list is older than the server's (timestamp in seconds, the time the games
 * were set up), none ever deleted; and the internal ones on every call, as the app replaces its
 * table of them with each answer.
 */
class MonitorPaths {
	static final long LISTED_AT = System.currentTimeMillis() / 1000;

	static void register() {
		StandInServer.on("GET", "/zh/c9/monitor/update_monitor_app_list", c -> {
			JSONArray added = new JSONArray(), internal = new JSONArray();
			for (JSONObject g : Games.games.values()) {
				JSONObject app = o("id", Long.parseLong(g.getString("id")), "name", g.getString("name"),
						"package_identifier", g.getString("package_identifier"));
				if (Games.num(c.arg("timestamp"), 0) < LISTED_AT) {
					added.put(app);
				}
				if (g.getBoolean("is_internal_app")) {
					internal.put(app);
				}
			}
			c.reply(200, o("timestamp", LISTED_AT, "added_apps", added, "deleted_apps", new JSONArray(),
					"internal_apps", internal));
		});
	}
}
