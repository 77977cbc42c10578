package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Route;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Space paths of the stand-in server: a user's medals, each unlocked once the user's counts
 * reach it (the time it was first seen unlocked is kept). A user's blog list is GET
 * /c9/posts/list.json with source_type=blog (PostPaths).
 */
class SpacePaths {
	/** medal: id, name, description, the user count it needs and how many */
	private static final Object[][] MEDALS = { { "1", "初来乍到", "发表第一条新鲜事", "weibos_count", 1 },
			{ "2", "交友达人", "拥有三个好友", "friends", 3 }, { "3", "摄影爱好者", "上传第一张照片", "photos_count", 1 },
			{ "4", "签到新手", "第一次签到", "total_sign_in_count", 1 }, { "5", "步步高升", "等级达到三级", "experience_level", 3 } };
	/** "user:medal" -> when the user was first seen to have it */
	private static final Map<String, String> unlocked = new LinkedHashMap<String, String>();

	static void register() {
		StandInServer.on("GET", "/c9/medals/list", new Route() {
			public void handle(Call c) throws Exception {
				String id = c.arg("user_id") == null ? c.me() : c.arg("user_id");
				StandInServer.store.existing(id);
				String url = StandInServer.url() + "/images/medal";
				JSONArray medals = new JSONArray();
				synchronized (unlocked) {
					for (Object[] m : MEDALS) {
						int have = FriendPaths.total(id, (String) m[3]);
						String key = id + ":" + m[0];
						if (have >= (Integer) m[4] && !unlocked.containsKey(key)) {
							unlocked.put(key, Store.time(0));
						}
						medals.put(new JSONObject().put("id", m[0]).put("name", m[1]).put("description", m[2])
								.put("is_unlocked", unlocked.containsKey(key)).put("unlocked_at", unlocked.containsKey(key) ? unlocked.get(key) : "")
								.put("icon", url + m[0] + ".png").put("icon_small", url + m[0] + "_small.png")
								.put("icon_4_share", url + m[0] + "_share.png"));
					}
				}
				c.reply(200, new JSONObject().put("medals", medals));
			}
		});
	}

	/** How many medals the user's counts reach. */
	static int reached(String id) {
		int n = 0;
		for (Object[] m : MEDALS) {
			n += FriendPaths.total(id, (String) m[3]) >= (Integer) m[4] ? 1 : 0;
		}
		return n;
	}
}
