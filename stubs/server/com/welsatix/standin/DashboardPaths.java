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
 * counts, the news feeds of the user, and in one's own space of one's friends, under the scope's
 * filter, the user's photos and last post, and who visited; a visit by another user is recorded),
 * and the games the user is boss of.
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
				List<JSONObject> feeds = new ArrayList<JSONObject>();
				JSONArray photos = new JSONArray();
				JSONObject post = null;
				synchronized (store) {
					for (JSONObject feed : store.feeds) {
						String poster = feed.getJSONObject("user").getString("id");
						String type = feed.getString("target_type");
						if (poster.equals(ownerId) && "photo".equals(type)) {
							photos.put(new JSONObject().put("id", feed.getJSONObject("target").getString("id"))
									.put("picture_url", feed.getString("target_icon")));
						}
						if (post == null && poster.equals(ownerId) && ("weibo".equals(type) || "blog".equals(type))) {
							post = new JSONObject().put("body", feed.getJSONObject("target").getString("content"))
									.put("title", "").put("picture_url", feed.getString("target_icon")).put("time", feed.getString("time"));
						}
						// one's own space shows what one's friends did too
						if ((poster.equals(ownerId) || ownerId.equals(viewer) && store.friendsOf(ownerId).contains(poster))
								&& inScope(type, c.arg("scope"))) {
							feeds.add(feed);
						}
					}
				}
				JSONObject answer = c.page(new JSONObject(), "news_feeds", feeds).put("visitors", visitorList).put("photos", photos);
				if (post != null) {
					answer.put("post", post);
				}
				if ("true".equals(c.arg("with_user_info"))) {
					int bosses = 0;
					synchronized (Games.class) {
						for (String game : Games.games.keySet()) {
							bosses += ownerId.equals(Games.boss(game)) ? 1 : 0;
						}
					}
					answer.put("user", new JSONObject().put("id", ownerId).put("name", owner.getString("name"))
							.put("profile_picture_url", owner.getString("profile_picture_url"))
							.put("sex", owner.getInt("sex")).put("experience_level", owner.getInt("experience_level"))
							.put("experience_level_icon", StandInServer.url() + "/images/level.png")
							.put("experience", owner.getInt("gamer_experience"))
							.put("experience_next_level", owner.getInt("experience_next_level"))
							.put("friendship_status", FriendPaths.card(ownerId, viewer).getString("friendship_status"))
							.put("is_in_black_list", String.valueOf(FriendPaths.blocked(viewer, ownerId)))
							.put("integral", owner.getInt("integral")).put("friends_count", FriendPaths.total(ownerId, "friends"))
							.put("total_sign_in_count", FriendPaths.total(ownerId, "total_sign_in_count"))
							.put("total_apps_count", FriendPaths.total(ownerId, "total_apps_count")).put("bosses_count", bosses)
							.put("photos_count", owner.optInt("photos_count")).put("medals_count", SpacePaths.reached(ownerId))
							.put("weibos_count", owner.optInt("weibos_count")));
				}
				c.reply(200, answer);
			}
		});

		// the games whose 达人 the user is now, with when the user became it
		StandInServer.on("GET", "/c9/monitor_applications/apps_list_by_boss", new Route() {
			public void handle(Call c) throws Exception {
				if (c.userId() == null) {
					c.error(401, "LoginRequired", "请先登录");
				} else if (store.user(c.arg("user_id")) == null) {
					c.error(404, "NotFound", "该用户不存在");
				} else {
					List<JSONObject> apps = new ArrayList<JSONObject>();
					synchronized (Games.class) {
						for (String game : Games.games.keySet()) {
							if (c.arg("user_id").equals(Games.boss(game))) {
								List<JSONObject> list = Games.bosses.get(game);
								apps.add(Games.item(game).put("obtain_at", list.get(list.size() - 1).getString("obtain_at")));
							}
						}
					}
					c.reply(200, new JSONObject().put("monitor_apps", c.slice(apps)));
				}
			}
		});
	}

	/** Whether a feed of this target type shows under the space's filter (nothing: all). */
	private static boolean inScope(String type, String scope) {
		if ("weibo".equals(scope)) {
			return "weibo".equals(type) || "blog".equals(type);
		}
		if ("photo".equals(scope)) {
			return "photo".equals(type);
		}
		boolean game = "monitor_application".equals(type) || "internal_application".equals(type);
		if ("game".equals(scope)) {
			return game;
		}
		if ("other".equals(scope)) {
			return !game && !"weibo".equals(type) && !"blog".equals(type) && !"photo".equals(type);
		}
		return true;
	}
}
