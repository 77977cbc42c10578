package com.welsatix.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's memory: users (as the "user" object the app reads), their passwords,
 * sessions and access tokens, the accounts used on each device, uploaded images, and what several
 * areas read: friendships and the news feeds of what users did. A user's counts (weibos_count, photos_count)
 * sit in the user object, moved by the areas that change them. A few users are there from the
 * start. Areas keep their own data beside it.
 */
public class Store {
	/** user id -> user JSON */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	/** session token -> user id */
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** access token (of the game SDK) -> user id */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** user id -> ids of the user's friends */
	public final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
	/** device id -> ids of the users who logged in on it */
	final Map<String, Set<String>> devices = new ConcurrentHashMap<String, Set<String>>();
	/** weibo id -> user id */
	final Map<String, String> weiboUsers = new ConcurrentHashMap<String, String>();
	/** image name -> bytes, served at /images/name */
	public final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	/** news feeds, newest first, as the "news_feed" object the app reads */
	public final List<JSONObject> feeds = new ArrayList<JSONObject>();
	private int nextId = 10001;
	private int nextFeedId = 1;

	Store() {
		addUser("gamer01", "游戏达人", "123456", 1);
		addUser("gamer02", "小雪", "123456", 0);
		addUser("gamer03", "阿强", "123456", 1);
		friendsOf("10001").add("10002");
		friendsOf("10002").add("10001");
	}

	/** A new user; a null password makes an account that has none yet. */
	public synchronized JSONObject addUser(String accountName, String name, String password, int sex) {
		String id = String.valueOf(nextId++);
		JSONObject user = new JSONObject();
		try {
			user.put("id", id).put("account_name", accountName).put("name", name).put("email", "")
					.put("sex", sex).put("profile_picture_url", StandInServer.url() + "/images/avatar.png")
					.put("experience_level", 1).put("gamer_experience", 0).put("experience_next_level", 100).put("integral", 200)
					.put("has_set_name", accountName != null).put("has_set_password", password != null);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		users.put(id, user);
		if (password != null) {
			passwords.put(id, password);
		}
		return user;
	}

	public synchronized JSONObject user(String id) {
		return id == null ? null : users.get(id);
	}

	/** The user with this id; refused with 404 when there is none. */
	public synchronized JSONObject existing(String id) {
		JSONObject user = user(id);
		if (user == null) {
			throw new StandInServer.Refusal(404, "NotFound", "该用户不存在");
		}
		return user;
	}

	public synchronized JSONObject userByAccount(String accountName) {
		for (JSONObject user : users.values()) {
			if (user.optString("account_name").equals(accountName)) {
				return user;
			}
		}
		return null;
	}

	/** The ids of the user's friends, a set that may be changed. */
	public synchronized Set<String> friendsOf(String id) {
		Set<String> ids = friends.get(id);
		if (ids == null) {
			friends.put(id, ids = new LinkedHashSet<String>());
		}
		return ids;
	}

	/** Adds experience to the user, up a level each time it reaches the next level; returns it. */
	public synchronized int addExperience(String id, int experience) {
		JSONObject user = user(id);
		try {
			int total = user.getInt("gamer_experience") + experience;
			user.put("gamer_experience", total);
			while (total >= user.getInt("experience_next_level")) {
				user.put("experience_level", user.getInt("experience_level") + 1);
				user.put("experience_next_level", user.getInt("experience_level") * 100);
			}
			return total;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds points (integral; a negative number takes some) to the user and returns them. */
	public synchronized int addPoints(String id, int points) {
		JSONObject user = user(id);
		try {
			user.put("integral", user.getInt("integral") + points);
			return user.getInt("integral");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	synchronized void linkDevice(String deviceId, String userId) {
		if (deviceId != null) {
			Set<String> ids = devices.get(deviceId);
			if (ids == null) {
				devices.put(deviceId, ids = new LinkedHashSet<String>());
			}
			ids.add(userId);
		}
	}

	/** The part of a user that lists show beside what the user did: id, name, profile_picture_url. */
	public synchronized JSONObject brief(String id) {
		JSONObject user = users.get(id);
		try {
			return new JSONObject().put("id", id).put("name", user.optString("name"))
					.put("profile_picture_url", user.optString("profile_picture_url"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds delta to a count in the user object. */
	public synchronized void count(String id, String key, int delta) {
		JSONObject user = users.get(id);
		try {
			user.put(key, user.optInt(key) + delta);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Notes what a user did, for the news feeds: the app shows the user's name, text1, content
	 * and text2, and opens the target (target_type weibo, blog, photo, user, monitor_application...).
	 */
	public synchronized JSONObject addFeed(String userId, String targetType, String targetId, String text1,
			String content, String text2, String icon) {
		try {
			JSONObject feed = new JSONObject().put("id", String.valueOf(nextFeedId++)).put("user", brief(userId))
					.put("target_type", targetType).put("target_icon", icon == null ? "" : icon).put("time", time(0))
					.put("review_count", 0).put("target", new JSONObject().put("id", targetId).put("content", content)
							.put("text1", text1).put("text2", text2));
			feeds.add(0, feed);
			return feed;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Drops the news feeds that tell of the target, when it is deleted. */
	public synchronized void removeFeeds(String targetType, String targetId) {
		for (int i = feeds.size() - 1; i >= 0; i--) {
			JSONObject feed = feeds.get(i);
			if (feed.optString("target_type").equals(targetType) && feed.optJSONObject("target").optString("id").equals(targetId)) {
				feeds.remove(i);
			}
		}
	}

	/** A time as the app shows it, yyyy-MM-dd HH:mm; 0 is now. */
	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis == 0 ? System.currentTimeMillis() : millis));
	}
}
