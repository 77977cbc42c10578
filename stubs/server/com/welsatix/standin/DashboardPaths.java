package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Space paths of the stand-in server: a user's dashboard (the space page: the user's record and
 * counts, and who visited; a visit by another user is recorded), and the games the user is boss
 * of.
 */
class DashboardPaths {
	/** user id -> ids of the users who visited that user's space, latest first */
	private static final Map<String, List<String>> visitors = new HashMap<String, List<String>>();

	static void register() {
		final Store store = StandInServer.store;

		StandInServer.on("GET", "/c9/users/dashboard", new Route() {
			public void handle(Call c) throws Exception {
				String viewer = c.userId();
				JSONObject owner = store.user(c.arg("user_id"));
				if (viewer == null) {
					c.error(401, "LoginRequired", "请先登录");
					return;
				}
				if (owner == null) {
					c.error(404, "NotFound", "该用户不存在");
					return;
				}
				String ownerId = owner.getString("id");
				JSONArray visitorList = new JSONArray();
				synchronized (visitors) {
					List<String> ids = visitors.get(ownerId);
					if (ids == null) {
						visitors.put(ownerId, ids = new ArrayList<String>());
					}
					if (!ownerId.equals(viewer)) {
						ids.remove(viewer);
						ids.add(0, viewer);
					}
					for (String id : ids) {
						JSONObject visitor = store.user(id);
						visitorList.put(new JSONObject().put("id", id).put("name", visitor.getString("name"))
								.put("profile_picture_url", visitor.getString("profile_picture_url"))
								.put("sex", visitor.getInt("sex")));
					}
				}
				JSONObject answer = new JSONObject().put("news_feeds", new JSONArray()).put("visitors", visitorList)
						.put("photos", new JSONArray()).put("total_pages", 1).put("total_entries", 0);
				if ("true".equals(c.arg("with_user_info"))) {
					answer.put("user", new JSONObject().put("id", ownerId).put("name", owner.getString("name"))
							.put("profile_picture_url", owner.getString("profile_picture_url"))
							.put("sex", owner.getInt("sex")).put("experience_level", owner.getInt("experience_level"))
							.put("experience_level_icon", StandInServer.url() + "/images/level.png")
							.put("experience", owner.getInt("gamer_experience"))
							.put("experience_next_level", owner.getInt("experience_next_level"))
							.put("friendship_status", ownerId.equals(viewer) ? "self" : "none")
							.put("is_in_black_list", "false").put("integral", 0).put("friends_count", 0)
							.put("total_sign_in_count", 0).put("total_apps_count", 0).put("bosses_count", 0)
							.put("photos_count", 0).put("medals_count", 0).put("weibos_count", 0));
				}
				c.reply(200, answer);
			}
		});

		// the stand-in keeps no sign-ins, so no user is boss of a game yet
		StandInServer.on("GET", "/c9/monitor_applications/apps_list_by_boss", new Route() {
			public void handle(Call c) throws Exception {
				if (c.userId() == null) {
					c.error(401, "LoginRequired", "请先登录");
				} else if (store.user(c.arg("user_id")) == null) {
					c.error(404, "NotFound", "该用户不存在");
				} else {
					c.reply(200, new JSONObject().put("monitor_apps", new JSONArray()));
				}
			}
		});
	}
}
