package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's games (ids "101".."105", as the "monitor_app" object the app reads) and
 * what users do with them: sign-ins per game and user, each game's 达人 (boss: the user with the
 * most sign-ins, with its history), reviews, praises and launches. 101 and 105 are also internal
 * applications (the game SDK's games) under the same id. Other areas read and add through the
 * static members.
 */
public class Games {
	/** game id -> monitor_app JSON */
	public static final Map<String, JSONObject> games = new LinkedHashMap<String, JSONObject>();
	/** game id -> (user id -> sign-in count) */
	static final Map<String, Map<String, Integer>> signIns = new LinkedHashMap<String, Map<String, Integer>>();
	/** "game:user" -> day of the last sign-in */
	static final Map<String, String> lastSignIn = new LinkedHashMap<String, String>();
	/** game id -> bosses, the current one last: {user_id, username, profile_picture_url, obtain_at} */
	static final Map<String, List<JSONObject>> bosses = new LinkedHashMap<String, List<JSONObject>>();
	/** game id -> reviews, newest first */
	static final Map<String, List<JSONObject>> reviews = new LinkedHashMap<String, List<JSONObject>>();
	/** user id -> "game:day" of each launch of an internal game */
	static final Map<String, List<String>> launches = new LinkedHashMap<String, List<String>>();
	private static long nextId = 1;

	static {
		add("101", "星际塔防", "策略", "星河工作室", "守住星际基地，建造炮塔抵御一波波外星入侵。", true);
		add("102", "消除大作战", "休闲", "乐游科技", "三个相同的方块连成一线即可消除，轻松好玩。", false);
		add("103", "极速飞车", "竞速", "疾风互动", "驾驶超跑在城市赛道上飞驰，挑战最快圈速。", false);
		add("104", "三国群英传", "网游", "长城网络", "招募武将、攻城略地，与好友一起争霸三国。", false);
		add("105", "欢乐斗地主", "棋牌", "乐游科技", "经典斗地主玩法，随时随地来一局。", true);
		count("101", "10002");
		count("101", "10002");
		count("101", "10003");
		count("102", "10003");
		addReview("101", "10002", "塔防做得很用心，关卡越来越难！");
	}

	private static void add(String id, String name, String category, String company, String description,
			boolean internal) {
		String url = StandInServer.url();
		String pkg = "com.example.game" + (games.size() + 1);
		JSONObject g = o("id", id, "name", name, "package_identifier", pkg, "icon", url + "/images/game" + id + ".png",
				"category", category, "company_name", company, "publisher", company, "description", description,
				"download_count", 0, "download_url", url + "/downloads/" + pkg + ".apk", "price", "免费",
				"release_date", "2012-06-01", "size", "2.0M", "version", "1.0.0", "is_internal_app", internal);
		for (int i = 1; i <= 5; i++) {
			put(g, "screenshot" + i, url + "/images/shot" + id + "_" + i + ".png");
			put(g, "screenshot" + i + "_small", url + "/images/shot" + id + "_" + i + "_small.png");
		}
		games.put(id, g);
		signIns.put(id, new LinkedHashMap<String, Integer>());
		bosses.put(id, new ArrayList<JSONObject>());
		reviews.put(id, new ArrayList<JSONObject>());
	}

	public static synchronized JSONObject game(String id) {
		return id == null ? null : games.get(id);
	}

	public static boolean isInternal(String id) {
		JSONObject g = game(id);
		return g != null && g.optBoolean("is_internal_app");
	}

	/** The game as the short {id, name, icon} item of lists. */
	static JSONObject item(String id) {
		JSONObject g = game(id);
		return o("id", id, "name", g.optString("name"), "icon", g.optString("icon"));
	}

	/**
	 * Signs userId in to the game, at most once a day; returns the sign-in record id, or 0 when
	 * the user signed in there today already.
	 */
	public static synchronized long signIn(String gameId, String userId) {
		if (today().equals(lastSignIn.put(gameId + ":" + userId, today()))) {
			return 0;
		}
		count(gameId, userId);
		return nextId++;
	}

	/** Counts a sign-in; the user becomes the game's 达人 when the count passes the current one's. */
	private static void count(String gameId, String userId) {
		Map<String, Integer> counts = signIns.get(gameId);
		Integer n = counts.get(userId);
		counts.put(userId, n = n == null ? 1 : n + 1);
		String boss = boss(gameId);
		if (!userId.equals(boss) && (boss == null || n > counts.get(boss))) {
			JSONObject u = user(userId);
			bosses.get(gameId).add(o("user_id", userId, "username", u.optString("name"), "profile_picture_url",
					u.optString("profile_picture_url"), "obtain_at", Store.time(0)));
		}
	}

	public static synchronized int signInCount(String gameId, String userId) {
		Integer n = signIns.get(gameId).get(userId);
		return n == null ? 0 : n;
	}

	/** Ids of the users who signed in to the game, most sign-ins first. */
	public static synchronized List<String> signedUsers(String gameId) {
		List<String> ids = new ArrayList<String>(signIns.get(gameId).keySet());
		final Map<String, Integer> counts = signIns.get(gameId);
		ids.sort((a, b) -> counts.get(b) - counts.get(a));
		return ids;
	}

	/** The user id of the game's 达人, or null. */
	public static synchronized String boss(String gameId) {
		List<JSONObject> list = bosses.get(gameId);
		return list.isEmpty() ? null : list.get(list.size() - 1).optString("user_id");
	}

	/** Adds a review of the game (as GET /c9/reviews/list gives it) and returns it. */
	public static synchronized JSONObject addReview(String gameId, String userId, String body) {
		JSONObject u = user(userId);
		JSONObject r = o("id", nextId++, "user_id", userId, "username", u.optString("name"), "profile_picture_url",
				u.optString("profile_picture_url"), "body", body, "time", Store.time(0));
		reviews.get(gameId).add(0, r);
		return r;
	}

	/** {id, name, profile_picture_url, sex} of a user. */
	static JSONObject user(String id) {
		JSONObject u = StandInServer.store.user(id);
		return o("id", id, "name", u.optString("name"), "profile_picture_url", u.optString("profile_picture_url"),
				"sex", u.optInt("sex"));
	}

	static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A JSON object of key, value pairs. */
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(j, (String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static void put(JSONObject j, String key, Object value) {
		try {
			j.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
