package com.welsatix.standin;

import static com.welsatix.standin.Games.o;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game paths of the stand-in server: the daily pick and its praises, the recommended channel,
 * topics, online and internal (exclusive) games, games friends play, a game's details, sign-ins,
 * reviews and 达人, an internal game's page, search and its keywords, the user's installed games,
 * launches and downloads of internal games, and the web games' list.
 */
class GamePaths {
	/** topic id -> {id, name, icon, description, time, visit_count, apps: [game ids]} */
	static final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
	/** game id of a daily pick -> ids of the users who praised it */
	static final Map<String, Set<String>> praises = new LinkedHashMap<String, Set<String>>();
	/** keyword -> times searched */
	static final Map<String, Integer> keywords = new LinkedHashMap<String, Integer>();
	static final List<String> ONLINE = Arrays.asList("104", "101");

	static {
		String url = StandInServer.url();
		topics.put("1", o("id", "1", "name", "塔防策略合集", "icon", url + "/images/topic1.png", "description",
				"运筹帷幄，决胜千里：精选策略游戏。", "time", "2012-06-08", "visit_count", 0, "apps",
				new JSONArray(Arrays.asList("101", "104"))));
		topics.put("2", o("id", "2", "name", "休闲小游戏", "icon", url + "/images/topic2.png", "description",
				"碎片时间来一局，轻松又好玩。", "time", "2012-06-15", "visit_count", 0, "apps",
				new JSONArray(Arrays.asList("102", "103", "105"))));
	}

	static void register() {
		StandInServer.on("GET", "/c9/daily_promotions/random", c -> {
			String id = pickOfToday();
			JSONObject g = Games.game(id);
			String boss = Games.boss(id);
			JSONObject u = Games.user(boss == null ? "10001" : boss);
			List<JSONObject> reviews = Games.reviews.get(id);
			JSONObject r = o("id", id, "app_id", id, "app_name", g.getString("name"), "app_banner",
					StandInServer.url() + "/images/banner" + id + ".png", "hover_ad", g.getString("description"),
					"praise_count", praisesOf(id).size(), "sign_in_count", Games.signedUsers(id).size(), "user_id",
					Integer.parseInt(u.getString("id")), "username", u.getString("name"), "profile_picture_url",
					u.getString("profile_picture_url"), "user_say",
					reviews.isEmpty() ? g.getString("description") : reviews.get(0).getString("body"),
					"package_identifier", g.getString("package_identifier"), "download_url",
					g.getString("download_url"), "publisher", g.getString("publisher"), "players", players(id, 8));
			String other = String.valueOf(101 + (Integer.parseInt(id) - 100) % 5);
			r.put("a_promotion", o("id", Integer.parseInt(other), "type", "monitor_application", "icon",
					Games.game(other).getString("icon"), "description", Games.game(other).getString("name")));
			r.put("b_promotion", o("id", 1, "type", "app_topic", "icon", topics.get("1").getString("icon"),
					"description", topics.get("1").getString("name")));
			c.reply(200, r);
		});

		StandInServer.on("PUT", "/c9/daily_promotions/praise", c -> {
			praisesOf(String.valueOf(c.arg("id"))).add(c.me());
			c.reply(200, o("praise_count", praisesOf(c.arg("id")).size()));
		});

		StandInServer.on("GET", "/c9/app_topics/list", c -> {
			c.reply(200, o("app_topics", c.slice(new ArrayList<JSONObject>(topics.values()))));
		});

		StandInServer.on("GET", "/c9/app_topics/(\\d+)", c -> {
			JSONObject t = topics.get(c.match.group(1));
			if (t == null) {
				c.error(404, "NotFound", "该专题不存在");
				return;
			}
			t.put("visit_count", t.getInt("visit_count") + 1);
			JSONArray apps = new JSONArray();
			for (int i = 0; i < t.getJSONArray("apps").length(); i++) {
				JSONObject g = Games.game(t.getJSONArray("apps").getString(i));
				apps.put(copy(g, "id", "name", "icon", "description", "download_url", "size", "package_identifier",
						"publisher").put("screenshot", g.getString("screenshot1")));
			}
			c.reply(200, o("app_topic", copy(t, "name", "description", "time", "visit_count"),
					"display_download_start_button", "true", "apps", apps));
		});

		StandInServer.on("GET", "/c9/app_channels/list", c -> {
			String url = StandInServer.url();
			List<JSONObject> apps = new ArrayList<JSONObject>();
			for (JSONObject g : Games.games.values()) {
				apps.add(copy(g, "id", "name", "icon", "description").put("type",
						g.getBoolean("is_internal_app") ? "internal_application" : "monitor_application"));
			}
			for (JSONObject t : topics.values()) {
				apps.add(copy(t, "id", "name", "icon", "description").put("type", "app_topic"));
			}
			String pick = pickOfToday();
			c.reply(200, o("top_apps", new JSONArray().put(banner("weekly_choice", "1", "本周精选游戏", url))
					.put(banner("monitor_application", pick, Games.game(pick).getString("name"), url))
					.put(banner("app_topic", "1", topics.get("1").getString("name"), url)),
					"apps", c.slice(apps),
					"new_games", new JSONArray().put(banner("monitor_application", "105", "新游上架：欢乐斗地主", url)),
					"others", new JSONArray().put(banner("daily_promotion", pick, "每日精品", url))
							.put(banner("weekly_choice_detail", "103", "精选详情：极速飞车", url)),
					"prop_store", new JSONArray().put(banner("prop_store", "101", "道具商城", url))));
		});

		StandInServer.on("GET", "/c9/monitor_applications/friends_playing_apps", c -> {
			String me = c.me();
			Set<String> friends = StandInServer.store.friendsOf(me);
			List<JSONObject> apps = new ArrayList<JSONObject>();
			for (String id : Games.games.keySet()) {
				List<String> players = Games.signedUsers(id);
				players.retainAll(friends);
				if (!players.isEmpty()) {
					apps.add(Games.item(id).put("count", players.size()));
				}
			}
			c.reply(200, o("total_friends_count", friends.size(), "apps", c.slice(apps)));
		});

		StandInServer.on("GET", "/c9/internal_applications/list", c -> {
			List<JSONObject> apps = new ArrayList<JSONObject>();
			JSONArray top = new JSONArray();
			for (JSONObject g : Games.games.values()) {
				if (g.getBoolean("is_internal_app")) {
					apps.add(internal(g));
					top.put(o("id", g.getString("id"), "top_banner", banner(g)));
				}
			}
			c.reply(200, o("toped_apps", top, "apps", c.slice(apps)));
		});

		StandInServer.on("GET", "/c9/online_games/list", c -> {
			List<JSONObject> games = new ArrayList<JSONObject>();
			JSONArray top = new JSONArray();
			for (String id : ONLINE) {
				JSONObject g = Games.game(id);
				games.add(copy(g, "id", "name", "icon", "download_url", "package_identifier")
						.put("recommendation", g.getString("description")).put("target_id", id));
				top.put(o("id", id, "target_id", id, "target_type", "monitor_application", "banner", banner(g),
						"recommendation", g.getString("name")));
			}
			c.reply(200, o("toped_online_games", top, "online_games", c.slice(games)));
		});

		StandInServer.on("GET", "/c9/monitor_applications/(\\d+)", c -> {
			String id = c.match.group(1);
			JSONObject g = Games.game(id);
			if (g == null) {
				c.error(404, "NotFound", "该游戏不存在");
				return;
			}
			int total = 0;
			for (String u : Games.signedUsers(id)) {
				total += Games.signInCount(id, u);
			}
			List<JSONObject> reviews = Games.reviews.get(id);
			JSONObject r = o("monitor_app", new JSONObject(g.toString()).put("sign_in_count", total)
					.put("total_signed_users_count", Games.signedUsers(id).size()), "display_download_start_button",
					"true", "tag_id", id, "recent_signed_users", players(id, 8), "comments_count", reviews.size());
			String boss = Games.boss(id);
			if (boss != null) {
				JSONObject u = Games.user(boss);
				r.put("boss", o("id", boss, "username", u.getString("name"), "profile_picture_url",
						u.getString("profile_picture_url"), "sign_in_count", Games.signInCount(id, boss)));
			}
			if (!reviews.isEmpty()) {
				JSONObject last = reviews.get(0);
				r.put("latest_comment", copy(last, "id", "body", "time").put("review_count", reviews.size())
						.put("user", Games.user(last.getString("user_id"))));
			}
			c.reply(200, r);
		});

		StandInServer.on("GET", "/c9/monitor_applications/signed_users", c -> {
			c.reply(200, o("users", players(String.valueOf(c.arg("id")), 100)));
		});

		StandInServer.on("GET", "/c9/reviews/list", c -> {
			List<JSONObject> reviews = Games.reviews.get(String.valueOf(c.arg("id")));
			c.reply(200, o("reviews", c.slice(reviews == null ? new ArrayList<JSONObject>() : reviews)));
		});

		StandInServer.on("GET", "/c9/monitor_applications/bosses_list", c -> {
			List<JSONObject> bosses = Games.bosses.get(String.valueOf(c.arg("id")));
			List<JSONObject> newest = new ArrayList<JSONObject>();
			for (JSONObject b : bosses == null ? newest : bosses) {
				newest.add(0, b);
			}
			c.reply(200, o("bosses", c.slice(newest)));
		});

		StandInServer.on("GET", "/c9/internal_applications/(\\d+)", c -> {
			String me = c.me();
			JSONObject g = Games.game(c.match.group(1));
			if (g == null || !g.getBoolean("is_internal_app")) {
				c.error(404, "NotFound", "该游戏不存在");
				return;
			}
			String id = g.getString("id");
			JSONObject r = internal(g).put("users_count", Games.signedUsers(id).size()).put("rate", "4.5")
					.put("backgroup_img", banner(g)).put("description", g.getString("description"));
			for (int i = 1; i <= 5; i++) {
				r.put("screenshot" + i, g.get("screenshot" + i)).put("screenshot" + i + "_small",
						g.get("screenshot" + i + "_small"));
			}
			JSONArray users = new JSONArray();
			for (String u : Games.signedUsers(id)) {
				JSONObject user = StandInServer.store.user(u);
				users.put(copy(user, "id", "name", "profile_picture_url", "sex", "experience_level")
						.put("experience_level_icon", StandInServer.url() + "/images/level.png")
						.put("friendship_status", StandInServer.store.friendsOf(me).contains(u) ? "friends" : "none"));
			}
			r.put("app_users", users);
			String boss = Games.boss(id);
			if (boss != null) {
				JSONObject u = Games.user(boss);
				r.put("boss", o("id", boss, "username", u.getString("name"), "profile_picture_url",
						u.getString("profile_picture_url")));
			}
			JSONArray props = new JSONArray();
			for (JSONObject p : MallPaths.props.values()) {
				if (p.getString("game_id").equals(id)) {
					props.put(o("id", p.getString("id"), "icon", p.getString("icon_url")));
				}
			}
			c.reply(200, r.put("props", props));
		});

		StandInServer.on("GET", "/c9/search_keywords", c -> {
			List<String> words;
			synchronized (keywords) {
				words = new ArrayList<String>(keywords.keySet());
				words.sort((a, b) -> keywords.get(b) - keywords.get(a));
			}
			for (JSONObject g : Games.games.values()) {
				if (!words.contains(g.getString("name"))) {
					words.add(g.getString("name"));
				}
			}
			JSONArray a = new JSONArray();
			for (String w : words.subList(0, Math.min(8, words.size()))) {
				a.put(o("content", w));
			}
			c.reply(200, o("keywords", a));
		});

		StandInServer.on("GET", "/c9/monitor_applications/search", c -> {
			String word = c.arg("keyword") == null ? "" : c.arg("keyword").trim();
			synchronized (keywords) {
				if (word.length() > 0) {
					keywords.put(word, keywords.containsKey(word) ? keywords.get(word) + 1 : 1);
				}
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : Games.games.values()) {
				if (g.getString("name").contains(word) || g.getString("category").contains(word)) {
					found.add(copy(g, "id", "name", "icon", "publisher", "download_url", "size", "package_identifier")
							.put("sign_in_count", Games.signedUsers(g.getString("id")).size()));
				}
			}
			c.reply(200, o("monitor_apps", c.slice(found)));
		});

		StandInServer.on("GET", "/c9/monitor_applications/installed_apps_list", c -> {
			Set<String> ids = new LinkedHashSet<String>();
			ids.addAll(Arrays.asList(String.valueOf(c.arg("internal_app_ids")).split(",")));
			ids.addAll(Arrays.asList(String.valueOf(c.arg("monitor_app_ids")).split(",")));
			JSONArray apps = new JSONArray();
			for (String id : ids) {
				JSONObject g = Games.game(id.trim());
				if (g != null) {
					apps.put(copy(g, "id", "name", "icon", "size", "package_identifier", "is_internal_app")
							.put("monitor_application_id", g.getString("id")));
				}
			}
			c.reply(200, o("apps", apps));
		});

		// a launch earns 5 points once a day, a download 20 the first time; answers the points earned
		StandInServer.on("GET", "/c9/internal_applications/start", c -> {
			String me = c.me();
			String id = String.valueOf(c.arg("app_id"));
			if (!Games.isInternal(id)) {
				c.error(404, "NotFound", "该游戏不存在");
				return;
			}
			String what = "download".equals(c.arg("action_type")) ? "download" : Games.today();
			int earned = 0;
			synchronized (Games.class) {
				List<String> done = Games.launches.get(me);
				if (done == null) {
					Games.launches.put(me, done = new ArrayList<String>());
				}
				if (!done.contains(id + ":" + what)) {
					done.add(id + ":" + what);
					earned = what.equals("download") ? 20 : 5;
				}
				if (what.equals("download")) {
					JSONObject g = Games.game(id);
					g.put("download_count", g.getInt("download_count") + 1);
				}
			}
			StandInServer.store.addPoints(me, earned);
			c.reply(200, o("experience", earned));
		});

		// the internal games now installed on the device
		StandInServer.on("POST", "/c9/internal_applications/update_internal_apps", c -> {
			List<JSONObject> apps = new ArrayList<JSONObject>();
			for (String id : String.valueOf(c.arg("internal_app_ids")).split(",")) {
				if (Games.isInternal(id.trim())) {
					apps.add(internal(Games.game(id.trim())));
				}
			}
			c.reply(200, o("apps", new JSONArray(apps)));
		});

		StandInServer.on("GET", "/c9/web_apps/list", c -> {
			JSONArray apps = new JSONArray();
			for (String[] w : PagePaths.WEB_GAMES) {
				apps.put(o("id", w[0], "title", w[1], "description", w[2], "game_type", w[3], "screen_type", w[4],
						"icon", StandInServer.url() + "/images/web" + w[0] + ".png", "web_url",
						StandInServer.url() + "/web_games/" + w[0] + ".html"));
			}
			c.reply(200, o("apps", apps));
		});
	}

	/** The id of the calling user, or null after answering 401. */
	/** The game of the daily pick, another each day. */
	static String pickOfToday() {
		return String.valueOf(101 + (int) (System.currentTimeMillis() / 86400000L % 5));
	}

	static synchronized Set<String> praisesOf(String id) {
		Set<String> ids = praises.get(id);
		if (ids == null) {
			praises.put(id, ids = new LinkedHashSet<String>());
		}
		return ids;
	}

	/** Up to max users who signed in to the game, as {id, name, profile_picture_url, sex}. */
	static JSONArray players(String gameId, int max) {
		JSONArray a = new JSONArray();
		if (Games.game(gameId) != null) {
			for (String u : Games.signedUsers(gameId)) {
				if (a.length() < max) {
					a.put(Games.user(u));
				}
			}
		}
		return a;
	}

	/** An internal game as the lists of internal applications give it. */
	static JSONObject internal(JSONObject g) throws Exception {
		return copy(g, "id", "icon", "package_identifier", "download_url").put("title", g.getString("name"))
				.put("recommendation", g.getString("description")).put("monitor_application_id", g.getString("id"));
	}

	static String banner(JSONObject g) throws Exception {
		return StandInServer.url() + "/images/banner" + g.getString("id") + ".png";
	}

	static JSONObject banner(String type, String id, String text, String url) {
		return o("type", type, "id", id, "top_description", text, "top_banner",
				url + "/images/banner_" + type + id + ".png", "baner_position", "1");
	}

	/** A new object with the given keys of from. */
	static JSONObject copy(JSONObject from, String... keys) throws Exception {
		JSONObject to = new JSONObject();
		for (String k : keys) {
			to.put(k, from.get(k));
		}
		return to;
	}
}
