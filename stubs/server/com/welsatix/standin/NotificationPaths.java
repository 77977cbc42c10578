package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Notification paths of the stand-in server: each user's notifications (system messages), made by
 * the other areas through notify() when something happens to the user (a friend request, a
 * comment on the user's post or photo, an @ in a post, a poke), listed newest first, and deleted
 * one by one or all at once. GET /c9/notifications/list with a page lists them; without one it
 * gives those after the timestamp arg, as the notification poll asks: the timestamp the server
 * answers is the id of the newest notification.
 */
class NotificationPaths {
	/** user id -> notifications, newest first */
	private static final Map<String, List<JSONObject>> notifications = new LinkedHashMap<String, List<JSONObject>>();
	private static int nextId = 1;

	static void register() {
		StandInServer.on("GET", "/c9/notifications/list", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				List<JSONObject> items = new ArrayList<JSONObject>();
				int since = c.arg("page") == null ? c.argInt("timestamp", 0) : -1;
				JSONObject reply = new JSONObject();
				synchronized (notifications) {
					for (JSONObject n : of(me)) {
						if (n.getInt("id") > since) {
							items.add(n);
						}
					}
					reply.put("timestamp", nextId - 1);
				}
				c.reply(200, c.page(reply, "notifications", items));
			}
		});

		StandInServer.on("DELETE", "/c9/notifications/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				synchronized (notifications) {
					for (Iterator<JSONObject> i = of(me).iterator(); i.hasNext();) {
						String id = i.next().getString("id");
						if ("1".equals(c.arg("delete_all")) || id.equals(c.match.group(1))) {
							i.remove();
						}
					}
				}
				c.reply(200, new JSONObject());
			}
		});
	}

	/**
	 * Tells userId that from did something: sourceType (friend_request, weibo_review, blog_review,
	 * photo_review, reply_post_comment, at_me, instant_message), the target the app opens, and the
	 * text shown after from's name; actionType "1".."5" is a poke to answer, else "".
	 */
	static JSONObject notify(String userId, String sourceType, String targetId, String from, String content,
			String actionType) throws Exception {
		Store store = StandInServer.store;
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		JSONObject n = new JSONObject().put("source_type", sourceType).put("target_id", targetId)
				.put("content", content).put("topic", store.user(from).getString("name") + content)
				.put("target_user", store.brief(from).put("sex", store.user(from).getInt("sex")))
				.put("user_id", from).put("action_type", actionType).put("squelched", false).put("count", 1)
				.put("time", Store.time(0)).put("starting_at", stamp).put("ending_at", stamp);
		synchronized (notifications) {
			n.put("id", String.valueOf(nextId++));
			of(userId).add(0, n);
		}
		return n;
	}

	/** The user's notification for the target, of the source type, or null. */
	static JSONObject find(String userId, String sourceType, String targetId) {
		synchronized (notifications) {
			for (JSONObject n : of(userId)) {
				if (n.optString("source_type").equals(sourceType) && n.optString("target_id").equals(targetId)) {
					return n;
				}
			}
			return null;
		}
	}

	private static List<JSONObject> of(String userId) {
		List<JSONObject> list = notifications.get(userId);
		if (list == null) {
			notifications.put(userId, list = new ArrayList<JSONObject>());
		}
		return list;
	}
}
