package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Refusal;
import com.welsatix.standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friend paths of the stand-in server: friend lists, friend requests (ask, accept, ignore),
 * removing a friend, the searches of the friend tab (达人秀, by index, sex, shake, name, place,
 * same game), and the blacklist at the paths BlackListsControl calls: GET /c9/black_lists (page,
 * per_page), POST /c9/black_lists (user_id), DELETE /c9/black_lists/{user_id}. Friendships are in
 * the Store; requests, blacklists, shakes and places are kept here. card() is the user item of
 * every user list of the social areas.
 */
class FriendPaths {
	/** friend requests: {id, from, to} */
	private static final List<JSONObject> requests = new ArrayList<JSONObject>();
	/** user id -> (blacklisted user id -> time) */
	private static final Map<String, Map<String, String>> blacklists = new LinkedHashMap<String, Map<String, String>>();
	/** user id -> time of the last shake */
	private static final Map<String, Long> shakes = new LinkedHashMap<String, Long>();
	/** user id -> {lat, lng} of the last search by place */
	private static final Map<String, double[]> places = new LinkedHashMap<String, double[]>();
	private static int nextRequestId = 1;

	static void register() {
		final Store store = StandInServer.store;
		places.put("10002", new double[] { 39.915, 116.404 });
		places.put("10003", new double[] { 39.93, 116.39 });

		StandInServer.on("GET", "/c9/friends", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String id = c.arg("user_id") == null ? me : c.arg("user_id");
				store.existing(id);
				JSONObject reply = c.page(new JSONObject(), "users", cards(new ArrayList<String>(store.friendsOf(id)), me));
				c.reply(200, reply.put("friend_requests_count", id.equals(me) ? requestsTo(me).size() : 0));
			}
		});

		StandInServer.on("GET", "/c9/friends/list_all", new Route() {
			public void handle(Call c) throws Exception {
				String id = c.arg("user_id") == null ? c.me() : c.arg("user_id");
				store.existing(id);
				JSONArray users = new JSONArray();
				for (String friend : new ArrayList<String>(store.friendsOf(id))) {
					users.put(store.brief(friend));
				}
				c.reply(200, new JSONObject().put("users", users));
			}
		});

		StandInServer.on("DELETE", "/c9/friends/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				unfriend(c.me(), c.match.group(1));
				c.reply(200, new JSONObject());
			}
		});

		StandInServer.on("GET", "/c9/friend_requests\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject r : requestsTo(me)) {
					items.add(new JSONObject().put("id", r.get("id")).put("user", card(r.getString("from"), me)));
				}
				c.reply(200, c.page(new JSONObject(), "friend_requests", items));
			}
		});

		StandInServer.on("POST", "/c9/friend_requests", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String friend = c.arg("friend_id");
				store.existing(friend);
				if (friend.equals(me) || store.friendsOf(me).contains(friend)) {
					throw new Refusal(422, "InvalidRequest", friend.equals(me) ? "不能加自己为好友" : "你们已经是好友了");
				}
				if (blocked(friend, me)) {
					throw new Refusal(403, "InBlackList", "对方拒绝了你的好友请求");
				}
				synchronized (requests) {
					JSONObject theirs = request(friend, me);
					if (theirs != null) {
						answer(theirs, true);
					} else if (request(me, friend) == null) {
						requests.add(new JSONObject().put("id", String.valueOf(nextRequestId++)).put("from", me).put("to", friend));
						NotificationPaths.notify(friend, "friend_request", me, me, "请求加你为好友", "");
					}
				}
				c.reply(200, experience(me, 0));
			}
		});

		StandInServer.on("POST", "/c9/friend_requests/(accept|ignore)", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				boolean accept = "accept".equals(c.match.group(1));
				synchronized (requests) {
					for (JSONObject r : requestsTo(me)) {
						if (c.arg("all") != null || r.getString("id").equals(c.arg("id"))) {
							answer(r, accept);
						}
					}
				}
				c.reply(200, new JSONObject());
			}
		});

		StandInServer.on("GET", "/c9/friends/active_users_list", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject reply = new JSONObject();
				reply.put("signers", ranking("total_sign_in_count", "签到%d次"));
				reply.put("post", ranking("weibos_count", "发表了%d条新鲜事"));
				reply.put("photos", ranking("photos_count", "上传了%d张照片"));
				reply.put("following_requests", ranking("friends", "有%d个好友"));
				reply.put("app_signs", ranking("total_apps_count", "玩过%d款游戏"));
				reply.put("robots", ranking("gamer_experience", "经验%d"));
				c.reply(200, reply);
			}
		});

		// the users to meet, most experienced first, and the ones who share friends with the user
		StandInServer.on("GET", "/c9/friends/search_index", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				List<String> others = strangers(me);
				JSONArray users = new JSONArray();
				JSONArray together = new JSONArray();
				for (String id : others) {
					users.put(new JSONObject().put("user", card(id, me)));
					List<String> common = new ArrayList<String>(store.friendsOf(id));
					common.retainAll(store.friendsOf(me));
					if (!common.isEmpty()) {
						together.put(new JSONObject(store.brief(id).toString()).put("exponential", common.size())
								.put("descriptive", "你们有" + common.size() + "个共同好友"));
					}
				}
				c.reply(200, new JSONObject().put("users", users).put("together", together));
			}
		});

		StandInServer.on("GET", "/c9/friends/search_gender", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				List<String> found = new ArrayList<String>();
				for (String id : strangers(me)) {
					if (store.user(id).optString("sex").equals(c.arg("sex"))) {
						found.add(id);
					}
				}
				c.reply(200, c.page(new JSONObject(), "users", wrapped(found, me)));
			}
		});

		StandInServer.on("GET", "/c9/friends/search_name", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String name = c.arg("name") == null ? "" : c.arg("name");
				List<String> found = new ArrayList<String>();
				for (String id : others(me)) {
					JSONObject user = store.user(id);
					if (name.length() > 0 && (user.optString("name").contains(name) || name.equals(user.optString("account_name")))) {
						found.add(id);
					}
				}
				c.reply(200, c.page(new JSONObject(), "users", wrapped(found, me)));
			}
		});

		// the users who shook their phones within the last minute
		StandInServer.on("GET", "/c9/friends/search_shake", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				long now = System.currentTimeMillis();
				List<String> found = new ArrayList<String>();
				synchronized (shakes) {
					for (Map.Entry<String, Long> e : shakes.entrySet()) {
						if (!e.getKey().equals(me) && now - e.getValue() < 60000) {
							found.add(e.getKey());
						}
					}
					shakes.put(me, now);
				}
				c.reply(200, new JSONObject().put("users", new JSONArray(wrapped(found, me))));
			}
		});

		// the users whose last place is nearest to the one given
		StandInServer.on("GET", "/c9/friends/search_lacattion", new Route() {
			public void handle(Call c) throws Exception {
				final String me = c.me();
				final double[] here;
				try {
					here = new double[] { Double.parseDouble(c.arg("lat")), Double.parseDouble(c.arg("lng")) };
				} catch (RuntimeException e) {
					throw new Refusal(422, "InvalidPlace", "无法获取您的位置");
				}
				final Map<String, Double> km = new LinkedHashMap<String, Double>();
				synchronized (places) {
					places.put(me, here);
					for (Map.Entry<String, double[]> e : places.entrySet()) {
						if (!e.getKey().equals(me)) {
							km.put(e.getKey(), distance(here, e.getValue()));
						}
					}
				}
				List<String> ids = new ArrayList<String>(km.keySet());
				Collections.sort(ids, new Comparator<String>() {
					public int compare(String a, String b) {
						return Double.compare(km.get(a), km.get(b));
					}
				});
				List<JSONObject> found = wrapped(ids, me);
				for (JSONObject item : found) {
					JSONObject user = item.getJSONObject("user");
					user.put("distance", String.format("%.1fkm", km.get(user.getString("id"))));
				}
				c.reply(200, c.page(new JSONObject(), "users", found));
			}
		});

		// the user's games (signed in to) and the others most played, each with some of its players
		StandInServer.on("GET", "/c9/friends/search_mygame\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				List<JSONObject> mine = new ArrayList<JSONObject>();
				JSONArray hot = new JSONArray();
				synchronized (Games.class) {
					List<String> ids = new ArrayList<String>(Games.games.keySet());
					Collections.sort(ids, new Comparator<String>() {
						public int compare(String a, String b) {
							return Games.signedUsers(b).size() - Games.signedUsers(a).size();
						}
					});
					for (String game : ids) {
						List<String> players = Games.signedUsers(game);
						boolean played = players.remove(me);
						JSONObject app = Games.item(game).put("total_signed_users_count", Games.signedUsers(game).size())
								.put("users", new JSONArray(wrapped(players.subList(0, Math.min(4, players.size())), me)));
						if (played) {
							mine.add(new JSONObject().put("monitor_app", app));
						} else if (hot.length() < 4) {
							hot.put(new JSONObject().put("monitor_app", app));
						}
					}
				}
				c.reply(200, c.page(new JSONObject(), "monitor_apps", mine).put("hot_games", hot));
			}
		});

		StandInServer.on("GET", "/c9/friends/search_mygame_more", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				JSONObject game = Games.game(c.arg("game_id"));
				if (game == null) {
					throw new Refusal(404, "NotFound", "该游戏不存在");
				}
				List<String> players = Games.signedUsers(game.getString("id"));
				JSONObject app = Games.item(game.getString("id")).put("download_url", game.getString("download_url"))
						.put("total_signed_users_count", players.size());
				players.remove(me);
				c.reply(200, c.page(new JSONObject().put("monitor_app", app), "users", wrapped(players, me)));
			}
		});

		StandInServer.on("GET", "/c9/black_lists", new Route() {
			public void handle(Call c) throws Exception {
				List<JSONObject> items = new ArrayList<JSONObject>();
				synchronized (blacklists) {
					for (Map.Entry<String, String> e : blacklist(c.me()).entrySet()) {
						JSONObject user = store.brief(e.getKey());
						items.add(0, user.put("user_id", e.getKey()).put("time", e.getValue()));
					}
				}
				c.reply(200, c.page(new JSONObject(), "black_lists", items));
			}
		});

		StandInServer.on("POST", "/c9/black_lists", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String id = c.arg("user_id");
				store.existing(id);
				if (id.equals(me)) {
					throw new Refusal(422, "InvalidRequest", "不能把自己加入黑名单");
				}
				synchronized (blacklists) {
					blacklist(me).put(id, Store.time(0));
				}
				unfriend(me, id);
				c.reply(200, new JSONObject());
			}
		});

		StandInServer.on("DELETE", "/c9/black_lists/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				synchronized (blacklists) {
					blacklist(c.me()).remove(c.match.group(1));
				}
				c.reply(200, new JSONObject());
			}
		});
	}

	/**
	 * A user as the lists of users show it, seen by viewer: id, name, picture, sex, level, the
	 * counts under the names the several lists read, and friendship_status ("friends", "requested"
	 * when viewer asked, "asking" when the user asked viewer, "self", else "none").
	 */
	static JSONObject card(String id, String viewer) throws Exception {
		Store store = StandInServer.store;
		JSONObject user = store.existing(id);
		int level = user.getInt("experience_level");
		int weibos = user.optInt("weibos_count");
		int photos = user.optInt("photos_count");
		int games = total(id, "total_apps_count");
		int signIns = total(id, "total_sign_in_count");
		String status = id.equals(viewer) ? "self" : store.friendsOf(viewer).contains(id) ? "friends"
				: request(viewer, id) != null ? "requested" : request(id, viewer) != null ? "asking" : "none";
		return store.brief(id).put("sex", user.getInt("sex")).put("experience_level", level)
				.put("experience_level_icon", StandInServer.url() + "/images/level" + level + ".png")
				.put("friendship_status", status).put("weibos_count", weibos).put("blog_nubmer", weibos)
				.put("photos_count", photos).put("photo_nubmer", photos).put("total_apps_count", games)
				.put("game_nubmer", games).put("total_sign_in_count", signIns).put("game_sign_in_count", signIns);
	}

	static List<JSONObject> cards(List<String> ids, String viewer) throws Exception {
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (String id : ids) {
			cards.add(card(id, viewer));
		}
		return cards;
	}

	/** Cards each wrapped as {"user": card}, the item of the search lists. */
	static List<JSONObject> wrapped(List<String> ids, String viewer) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String id : ids) {
			items.add(new JSONObject().put("user", card(id, viewer)));
		}
		return items;
	}

	/** Gives a user experience points; answers {"experience": points}, the form the app reads. */
	static JSONObject experience(String id, int points) throws Exception {
		StandInServer.store.addExperience(id, points);
		return new JSONObject().put("experience", points);
	}

	/** Whether owner put other on the blacklist. */
	static boolean blocked(String owner, String other) {
		synchronized (blacklists) {
			return blacklist(owner).containsKey(other);
		}
	}

	private static Map<String, String> blacklist(String id) {
		Map<String, String> list = blacklists.get(id);
		if (list == null) {
			blacklists.put(id, list = new LinkedHashMap<String, String>());
		}
		return list;
	}

	private static JSONObject request(String from, String to) {
		synchronized (requests) {
			for (JSONObject r : requests) {
				if (r.optString("from").equals(from) && r.optString("to").equals(to)) {
					return r;
				}
			}
			return null;
		}
	}

	private static List<JSONObject> requestsTo(String id) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (requests) {
			for (JSONObject r : requests) {
				if (r.optString("to").equals(id)) {
					found.add(0, r);
				}
			}
		}
		return found;
	}

	/** Accepting makes the two friends, with a news feed for each; either way the request goes. */
	private static void answer(JSONObject request, boolean accept) throws Exception {
		requests.remove(request);
		if (accept) {
			Store store = StandInServer.store;
			String from = request.getString("from");
			String to = request.getString("to");
			store.friendsOf(from).add(to);
			store.friendsOf(to).add(from);
			store.addFeed(from, "user", to, "和", store.user(to).getString("name"), "成为了好友", null);
			store.addFeed(to, "user", from, "和", store.user(from).getString("name"), "成为了好友", null);
		}
	}

	private static void unfriend(String a, String b) {
		StandInServer.store.friendsOf(a).remove(b);
		StandInServer.store.friendsOf(b).remove(a);
	}

	/** All users but the given one. */
	private static List<String> others(String id) {
		synchronized (StandInServer.store) {
			List<String> ids = new ArrayList<String>(StandInServer.store.users.keySet());
			ids.remove(id);
			return ids;
		}
	}

	/** The users who are not yet the user's friends, most experienced first. */
	private static List<String> strangers(String id) {
		final Store store = StandInServer.store;
		List<String> ids = others(id);
		for (Iterator<String> i = ids.iterator(); i.hasNext();) {
			if (store.friendsOf(id).contains(i.next())) {
				i.remove();
			}
		}
		Collections.sort(ids, new Comparator<String>() {
			public int compare(String a, String b) {
				return total(b, "gamer_experience") - total(a, "gamer_experience");
			}
		});
		return ids;
	}

	/**
	 * A count of the user: "friends", the number of friends; total_apps_count, the games the user
	 * signed in to, and total_sign_in_count, all the user's sign-ins (Games); else a number in the
	 * user object.
	 */
	static int total(String id, String key) {
		if ("friends".equals(key)) {
			return StandInServer.store.friendsOf(id).size();
		}
		if (key.startsWith("total_")) {
			int games = 0;
			int signIns = 0;
			synchronized (Games.class) {
				for (String game : Games.games.keySet()) {
					int n = Games.signInCount(game, id);
					games += n > 0 ? 1 : 0;
					signIns += n;
				}
			}
			return "total_apps_count".equals(key) ? games : signIns;
		}
		return StandInServer.store.user(id).optInt(key);
	}

	/** The 达人秀 group of a count: top3 and rest (up to 9) of {id, name, profile_picture_url, sex, desc}. */
	private static JSONObject ranking(final String key, String desc) throws Exception {
		List<String> ids = others(null);
		Collections.sort(ids, new Comparator<String>() {
			public int compare(String a, String b) {
				return total(b, key) - total(a, key);
			}
		});
		JSONArray top3 = new JSONArray();
		JSONArray rest = new JSONArray();
		for (int i = 0; i < ids.size() && i < 12; i++) {
			String id = ids.get(i);
			(i < 3 ? top3 : rest).put(StandInServer.store.brief(id).put("sex", StandInServer.store.user(id).getInt("sex"))
					.put("desc", String.format(desc, total(id, key))));
		}
		return new JSONObject().put("top3", top3).put("rest", rest);
	}

	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}
}
