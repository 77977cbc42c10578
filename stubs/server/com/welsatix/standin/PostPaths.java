package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Refusal;
import com.welsatix.standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Post paths of the stand-in server: posts (新鲜事 "weibo" and 日志 "blog") with an optional
 * picture, their @ mentions and #tags#, comments on posts, on comments, on news feeds and on
 * photos (POST /c9/reviews), the square's lists and the news feeds. The square's lists are at the
 * paths NewthingListControl calls: GET /c9/posts/list.json with scope all (every post), friends
 * (the user's and friends' posts), my (the user_id's posts) or at_me (posts that @ the user), or
 * with source_type=blog the user_id's blogs (DashboardControl's blog list), and
 * GET /c9/reviews/comments_list with scope reply (the user's comments) or comment_me (others'
 * comments on the user's posts). Whoever is @ or commented on gets a notification. A comment on a
 * game (review[source_type] monitor_application) goes to the game's reviews in Games.
 */
class PostPaths {
	/** posts, newest first: the "post" object the app reads, plus user_id, ats, tag_ids, active */
	private static final List<JSONObject> posts = new ArrayList<JSONObject>();
	/** comments on posts and news feeds: {id, body, time, user_id, username, profile_picture_url, post_id | news_feed_id} */
	private static final List<JSONObject> reviews = new ArrayList<JSONObject>();
	/** tag name -> id */
	private static final Map<String, String> tags = new LinkedHashMap<String, String>();
	private static int nextPostId = 1;
	private static int nextReviewId = 1;
	private static int nextTagId = 1;
	/** counts posts and comments, to order the posts by their last comment */
	private static int activity = 1;

	static void register() {
		final Store store = StandInServer.store;
		try {
			JSONObject first = addPost("10001", "weibo", "大家好，我在玩#星际塔防#，一起来守基地吧！", null, null);
			addPost("10002", "weibo", "@游戏达人 今天签到了吗？", null, null);
			comment("10003", first, null, "塔防高手求带！");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		StandInServer.on("POST", "/c9/posts", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String body = c.arg("post[body]");
				if (body == null || body.trim().length() == 0) {
					throw new Refusal(422, "InvalidPost", "内容不能为空");
				}
				String picture = null;
				if (c.files.get("post[picture]") != null) {
					picture = "post_" + System.nanoTime() + ".jpg";
					store.images.put(picture, c.files.get("post[picture]"));
				}
				addPost(me, "blog".equals(c.arg("post[source_type]")) ? "blog" : "weibo", body, picture, null);
				c.reply(200, FriendPaths.experience(me, 2));
			}
		});

		StandInServer.on("DELETE", "/c9/posts/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject post = post(c.match.group(1));
				if (!post.getString("user_id").equals(c.me())) {
					throw new Refusal(403, "Forbidden", "只能删除自己发表的内容");
				}
				synchronized (posts) {
					posts.remove(post);
					for (int i = reviews.size() - 1; i >= 0; i--) {
						if (reviews.get(i).optString("post_id").equals(post.getString("id"))) {
							reviews.remove(i);
						}
					}
				}
				store.removeFeeds(post.getString("source_type"), post.getString("id"));
				store.count(c.me(), "weibos_count", -1);
				c.reply(200, new JSONObject());
			}
		});

		StandInServer.on("GET", "/c9/posts/list\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String user = c.arg("user_id") == null ? me : c.arg("user_id");
				String scope = c.arg("scope") == null ? "all" : c.arg("scope");
				List<JSONObject> found = new ArrayList<JSONObject>();
				synchronized (posts) {
					for (JSONObject post : posts) {
						String author = post.getString("user_id");
						boolean in = "my".equals(scope) || c.arg("source_type") != null ? author.equals(user)
								: "friends".equals(scope) ? author.equals(user) || store.friendsOf(user).contains(author)
										: "at_me".equals(scope) ? post.getJSONArray("ats").toString().contains("\"" + user + "\"")
												: true;
						if (in && (c.arg("source_type") == null || c.arg("source_type").equals(post.getString("source_type")))) {
							found.add(post);
						}
					}
				}
				sort(found, "comment_time".equals(c.arg("order_by")) ? "active" : "top");
				c.reply(200, c.page(new JSONObject(), "posts", found));
			}
		});

		StandInServer.on("GET", "/c9/posts/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				c.me();
				JSONObject post = post(c.match.group(1));
				JSONArray ats = new JSONArray();
				JSONArray tagList = new JSONArray();
				List<JSONObject> comments = new ArrayList<JSONObject>();
				synchronized (posts) {
					for (int i = 0; i < post.getJSONArray("ats").length(); i++) {
						String id = post.getJSONArray("ats").getString(i);
						ats.put(new JSONObject().put("user_id", Long.parseLong(id)).put("source", "@" + store.user(id).getString("name")));
					}
					for (Map.Entry<String, String> tag : tags.entrySet()) {
						if (post.getJSONArray("tag_ids").toString().contains("\"" + tag.getValue() + "\"")) {
							tagList.put(new JSONObject().put("id", Long.parseLong(tag.getValue())).put("name", tag.getKey()));
						}
					}
					for (JSONObject r : reviews) {
						if (r.optString("post_id").equals(post.getString("id"))) {
							comments.add(r);
						}
					}
				}
				JSONObject level = FriendPaths.card(post.getString("user_id"), c.me());
				JSONObject shown = new JSONObject(post.toString());
				shown.getJSONObject("user").put("experience_level", level.get("experience_level"))
						.put("experience_level_icon", level.get("experience_level_icon"));
				c.reply(200, c.page(new JSONObject().put("post", shown).put("ats", ats).put("tags", tagList), "reviews", comments));
			}
		});

		StandInServer.on("GET", "/c9/reviews/comments_list", new Route() {
			public void handle(Call c) throws Exception {
				String user = c.arg("user_id") == null ? c.me() : c.arg("user_id");
				boolean mine = "reply".equals(c.arg("scope"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				synchronized (posts) {
					for (JSONObject r : reviews) {
						JSONObject post = r.has("post_id") ? find(r.getString("post_id")) : null;
						if (post != null && (mine ? r.getString("user_id").equals(user)
								: post.getString("user_id").equals(user) && !r.getString("user_id").equals(user))) {
							JSONObject item = new JSONObject(r.toString());
							item.put("post", new JSONObject().put("id", post.get("id")).put("body", post.get("body"))
									.put("picture_url", post.get("picture_url")).put("picture_url_small", post.get("picture_url_small")));
							found.add(item);
						}
					}
				}
				c.reply(200, c.page(new JSONObject(), "reviews", found));
			}
		});

		StandInServer.on("POST", "/c9/reviews", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String type = c.arg("review[source_type]");
				String body = c.arg("review[body]");
				boolean praise = "1".equals(c.arg("review[usage]"));
				if (!praise && (body == null || body.trim().length() == 0)) {
					throw new Refusal(422, "InvalidReview", "评论内容不能为空");
				}
				if ("photo".equals(type)) {
					PhotoPaths.review(me, c.arg("review[photo_id]"), body, praise);
				} else if ("news_feed".equals(type)) {
					JSONObject feed = null;
					synchronized (store) {
						for (JSONObject f : store.feeds) {
							if (f.getString("id").equals(c.arg("review[news_feed_id]"))) {
								feed = f;
							}
						}
						if (feed == null) {
							throw new Refusal(404, "NotFound", "该动态不存在");
						}
						feed.put("review_count", feed.getInt("review_count") + 1);
					}
					synchronized (posts) {
						reviews.add(0, review(me, body).put("news_feed_id", feed.getString("id")));
					}
					// the comment is itself news, which opens the dynamic it comments on
					store.addFeed(me, "news_feed", feed.getString("id"), "评论了动态：", body, "", null);
				} else if ("monitor_application".equals(type)) {
					if (Games.game(c.arg("review[monitor_application_id]")) == null) {
						throw new Refusal(404, "NotFound", "该游戏不存在");
					}
					Games.addReview(c.arg("review[monitor_application_id]"), me, body);
				} else if ("post".equals(type) || "post_comment".equals(type)) {
					comment(me, post(c.arg("review[post_id]")), "post_comment".equals(type) ? c.arg("review[comment_id]") : null, body);
				} else {
					throw new Refusal(422, "InvalidReview", "不能评论这个内容");
				}
				c.reply(200, FriendPaths.experience(me, praise ? 0 : 1));
			}
		});

		StandInServer.on("GET", "/c9/news_feeds/list", new Route() {
			public void handle(Call c) throws Exception {
				c.me();
				synchronized (store) {
					c.reply(200, c.page(new JSONObject(), "news_feeds", store.feeds));
				}
			}
		});

		StandInServer.on("GET", "/c9/news_feeds/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				c.me();
				JSONObject feed = null;
				synchronized (store) {
					for (JSONObject f : store.feeds) {
						if (f.getString("id").equals(c.match.group(1))) {
							feed = f;
						}
					}
				}
				if (feed == null) {
					throw new Refusal(404, "NotFound", "该动态不存在");
				}
				List<JSONObject> comments = new ArrayList<JSONObject>();
				synchronized (posts) {
					for (JSONObject r : reviews) {
						if (r.optString("news_feed_id").equals(feed.getString("id"))) {
							comments.add(r);
						}
					}
				}
				c.reply(200, c.page(new JSONObject().put("news_feed", feed), "reviews", comments));
			}
		});

		// the tags of the most posts first
		StandInServer.on("GET", "/c9/tags/hot_topics_list", new Route() {
			public void handle(Call c) throws Exception {
				c.me();
				final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
				synchronized (posts) {
					for (Map.Entry<String, String> tag : tags.entrySet()) {
						counts.put(tag.getKey(), tagged(tag.getValue()).size());
					}
				}
				List<String> names = new ArrayList<String>(counts.keySet());
				Collections.sort(names, new Comparator<String>() {
					public int compare(String a, String b) {
						return counts.get(b) - counts.get(a);
					}
				});
				JSONArray topics = new JSONArray();
				for (String name : names) {
					topics.put(new JSONObject().put("id", tags.get(name)).put("name", name));
				}
				c.reply(200, new JSONObject().put("hot_topics", topics));
			}
		});

		StandInServer.on("GET", "/c9/tags/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				c.me();
				synchronized (posts) {
					c.reply(200, c.page(new JSONObject(), "posts", tagged(c.match.group(1))));
				}
			}
		});
	}

	/**
	 * Adds a post of userId (type "weibo" or "blog"), with the picture of that name in the
	 * store's images or null, and the game it is about ({id, name, icon, category}) or null: @name
	 * of a user notes and notifies that user, #name# tags it, and a news feed tells of it.
	 */
	static JSONObject addPost(String userId, String type, String body, String picture, JSONObject app) throws Exception {
		Store store = StandInServer.store;
		String url = picture == null ? "" : StandInServer.url() + "/images/" + picture;
		String title = body.length() > 20 ? body.substring(0, 20) : body;
		JSONObject post = new JSONObject().put("user", store.brief(userId)).put("user_id", userId).put("source_type", type)
				.put("body", body).put("title", title).put("picture_url", url).put("picture_url_small", url)
				.put("time", Store.time(0)).put("review_count", 0).put("top", false).put("ats", new JSONArray())
				.put("tag_ids", new JSONArray());
		if (app != null) {
			post.put("app", app);
		}
		synchronized (posts) {
			post.put("id", String.valueOf(nextPostId++)).put("active", activity++);
			synchronized (store) {
				for (JSONObject user : store.users.values()) {
					if (!user.getString("id").equals(userId) && body.contains("@" + user.getString("name"))) {
						post.getJSONArray("ats").put(user.getString("id"));
					}
				}
			}
			Matcher m = Pattern.compile("#([^#]+)#").matcher(body);
			while (m.find()) {
				post.getJSONArray("tag_ids").put(tagId(m.group(1)));
			}
			posts.add(0, post);
		}
		for (int i = 0; i < post.getJSONArray("ats").length(); i++) {
			NotificationPaths.notify(post.getJSONArray("ats").getString(i), type + "_review", post.getString("id"), userId,
					"blog".equals(type) ? "在日志中提到了你" : "在新鲜事中提到了你", "");
		}
		store.count(userId, "weibos_count", 1);
		store.addFeed(userId, type, post.getString("id"), "blog".equals(type) ? "发表了日志：" : "发表了新鲜事：",
				"blog".equals(type) ? title : body, "", url);
		return post;
	}

	/** The id of the tag of this name, a new tag when there is none; a game's name is its tag, of the game's id. */
	static String tagId(String name) {
		synchronized (posts) {
			for (JSONObject game : Games.games.values()) {
				if (game.optString("name").equals(name)) {
					tags.put(name, game.optString("id"));
				}
			}
			if (!tags.containsKey(name)) {
				tags.put(name, String.valueOf(nextTagId++));
			}
			return tags.get(name);
		}
	}

	/** A comment of userId on post, or on the comment of commentId there, told to their authors. */
	private static void comment(String userId, JSONObject post, String commentId, String body) throws Exception {
		String replied = null;
		synchronized (posts) {
			for (JSONObject r : reviews) {
				if (r.getString("id").equals(commentId)) {
					replied = r.getString("user_id");
				}
			}
			reviews.add(0, review(userId, body).put("post_id", post.getString("id")));
			post.put("review_count", post.getInt("review_count") + 1).put("active", activity++);
		}
		String author = post.getString("user_id");
		if (!author.equals(userId)) {
			NotificationPaths.notify(author, post.getString("source_type") + "_review", post.getString("id"), userId,
					"评论了你：" + body, "");
		}
		if (replied != null && !replied.equals(userId) && !replied.equals(author)) {
			NotificationPaths.notify(replied, "reply_post_comment", post.getString("id"), userId, "回复了你：" + body, "");
		}
	}

	private static JSONObject review(String userId, String body) throws Exception {
		JSONObject user = StandInServer.store.user(userId);
		return new JSONObject().put("id", String.valueOf(nextReviewId++)).put("body", body).put("time", Store.time(0))
				.put("user_id", userId).put("username", user.getString("name"))
				.put("profile_picture_url", user.getString("profile_picture_url"));
	}

	private static JSONObject find(String id) {
		synchronized (posts) {
			for (JSONObject post : posts) {
				if (post.optString("id").equals(id)) {
					return post;
				}
			}
			return null;
		}
	}

	private static JSONObject post(String id) {
		JSONObject post = find(id);
		if (post == null) {
			throw new Refusal(404, "NotFound", "该内容不存在或已被删除");
		}
		return post;
	}

	private static List<JSONObject> tagged(String tagId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject post : posts) {
			if (post.optJSONArray("tag_ids").toString().contains("\"" + tagId + "\"")) {
				found.add(post);
			}
		}
		return found;
	}

	/** Pinned ("top") posts first, then newest first; by "active": the last commented first. */
	private static void sort(List<JSONObject> list, final String by) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if ("top".equals(by)) {
					return Boolean.compare(b.optBoolean("top"), a.optBoolean("top"));
				}
				return b.optInt("active") - a.optInt("active");
			}
		});
	}
}
