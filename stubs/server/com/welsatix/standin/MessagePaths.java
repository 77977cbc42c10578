package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Refusal;
import com.welsatix.standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instant message paths of the stand-in server: a message one user sends waits unread for the
 * other, who sees it in the list of conversations with unread messages and gets it when polling
 * the conversation; a poke (im_definition "1".."5") reaches the other as a system message that
 * can be answered ("回敬", squelch) with a poke back.
 */
class MessagePaths {
	/** messages in the order sent: {id, from, to, content, created (seconds), read} */
	private static final List<JSONObject> messages = new ArrayList<JSONObject>();
	private static int nextId = 1;

	static void register() {
		final Store store = StandInServer.store;

		StandInServer.on("POST", "/xp/users/(\\d+)/instant_messages\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String me = sender(c);
				String content = c.arg("instant_message[content]");
				if (content == null || content.length() == 0) {
					throw new Refusal(422, "InvalidMessage", "消息内容不能为空");
				}
				long created = System.currentTimeMillis() / 1000;
				synchronized (messages) {
					messages.add(new JSONObject().put("id", String.valueOf(nextId++)).put("from", me)
							.put("to", c.arg("instant_message[receiver_id]")).put("content", content)
							.put("created", created).put("read", false));
				}
				c.reply(200, new JSONObject().put("created_at", created));
			}
		});

		StandInServer.on("POST", "/xp/users/(\\d+)/instant_messages", new Route() {
			public void handle(Call c) throws Exception {
				poke(sender(c), c.arg("instant_message[receiver_id]"), c.arg("instant_message[im_definition]"));
				c.reply(200, new JSONObject());
			}
		});

		StandInServer.on("PUT", "/xp/users/(\\d+)/instant_messages/(\\d+)/squelch", new Route() {
			public void handle(Call c) throws Exception {
				String me = own(c);
				JSONObject poke = NotificationPaths.find(me, "instant_message", c.match.group(2));
				if (poke == null || poke.getBoolean("squelched")) {
					throw new Refusal(422, "InvalidRequest", poke == null ? "该消息不存在" : "你已经回敬过了");
				}
				poke.put("squelched", true);
				poke(me, poke.getString("user_id"), poke.getString("action_type"));
				c.reply(200, new JSONObject());
			}
		});

		// a conversation's unread messages, which it marks read, the newest first
		StandInServer.on("GET", "/xp/users/(\\d+)/instant_messages/unread_of_person", new Route() {
			public void handle(Call c) throws Exception {
				String me = own(c);
				JSONArray items = new JSONArray();
				synchronized (messages) {
					for (int i = messages.size() - 1; i >= 0; i--) {
						JSONObject m = messages.get(i);
						if (unread(m, me) && m.getString("from").equals(c.arg("sender_id"))) {
							m.put("read", true);
							items.put(item(m));
						}
					}
				}
				c.reply(200, new JSONObject().put("messages", items));
			}
		});

		// the conversations with unread messages, each by its newest one, the newest last
		StandInServer.on("GET", "/xp/users/(\\d+)/instant_messages", new Route() {
			public void handle(Call c) throws Exception {
				String me = own(c);
				Map<String, JSONObject> newest = new LinkedHashMap<String, JSONObject>();
				Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
				synchronized (messages) {
					for (JSONObject m : messages) {
						if (unread(m, me)) {
							String from = m.getString("from");
							newest.remove(from);
							newest.put(from, m);
							counts.put(from, counts.containsKey(from) ? counts.get(from) + 1 : 1);
						}
					}
				}
				JSONArray items = new JSONArray();
				int total = 0;
				for (Map.Entry<String, JSONObject> e : newest.entrySet()) {
					items.put(item(e.getValue()).put("unread_count", counts.get(e.getKey())));
					total += counts.get(e.getKey());
				}
				c.reply(200, new JSONObject().put("messages", items).put("total_unread_count", total));
			}
		});

		StandInServer.on("PUT", "/xp/users/(\\d+)/instant_messages/mark_conversation", new Route() {
			public void handle(Call c) throws Exception {
				String me = own(c);
				synchronized (messages) {
					for (JSONObject m : messages) {
						if (unread(m, me) && m.getString("from").equals(c.arg("receiver_id"))) {
							m.put("read", true);
						}
					}
				}
				c.reply(200, new JSONObject());
			}
		});
	}

	/** The user of the path, who must be the one logged in. */
	private static String own(Call c) {
		if (!c.match.group(1).equals(c.me())) {
			throw new Refusal(403, "Forbidden", "请先登录");
		}
		return c.me();
	}

	/** The sender, who must be the user of the path and not on the receiver's blacklist. */
	private static String sender(Call c) {
		String me = own(c);
		String to = c.arg("instant_message[receiver_id]");
		StandInServer.store.existing(to);
		if (FriendPaths.blocked(to, me)) {
			throw new Refusal(403, "InBlackList", "对方不接收你的消息");
		}
		return me;
	}

	private static void poke(String from, String to, String definition) throws Exception {
		if (definition == null || !definition.matches("[1-5]")) {
			throw new Refusal(422, "InvalidMessage", "没有这个动作");
		}
		String id;
		synchronized (messages) {
			id = String.valueOf(nextId++);
		}
		NotificationPaths.notify(to, "instant_message", id, from, "向你打了个招呼", definition);
	}

	private static boolean unread(JSONObject m, String me) {
		return m.optString("to").equals(me) && !m.optBoolean("read");
	}

	/** A message as the app reads it: id, content, created, and its sender's user_id, user_name, picture. */
	private static JSONObject item(JSONObject m) throws Exception {
		JSONObject from = StandInServer.store.user(m.getString("from"));
		return new JSONObject().put("id", m.get("id")).put("content", m.get("content")).put("created", m.get("created"))
				.put("user_id", m.get("from")).put("user_name", from.getString("name"))
				.put("profile_picture_url", from.getString("profile_picture_url"));
	}
}
