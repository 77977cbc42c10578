package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Refusal;
import com.welsatix.standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Album paths of the stand-in server: each user's photos (uploaded pictures served from the
 * store's images), a photo with its neighbours and comments, upload (shared to the square as a
 * post when asked), delete, comments and praises (made through POST /c9/reviews, see review()).
 */
class PhotoPaths {
	/** photos, newest first: {id, user_id, topic, picture_url, time, comments_count, praises_count, praised_by[]} */
	private static final List<JSONObject> photos = new ArrayList<JSONObject>();
	/** comments, newest first: {id, photo_id, body, time, user_id, username, profile_picture_url} */
	private static final List<JSONObject> comments = new ArrayList<JSONObject>();
	private static int nextId = 1;

	static void register() {
		final Store store = StandInServer.store;
		try {
			addPhoto("10002", "周末去爬山", "photo_seed.png");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		StandInServer.on("POST", "/c9/photos", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				byte[] picture = c.files.get("photo[picture]");
				if (picture == null) {
					throw new Refusal(422, "InvalidPicture", "没有收到照片");
				}
				String name = "photo_" + System.nanoTime() + ".jpg";
				store.images.put(name, picture);
				String topic = c.arg("photo[topic]") == null ? "" : c.arg("photo[topic]");
				addPhoto(me, topic, name);
				if ("true".equals(c.arg("share_to_weibo"))) {
					String body = c.arg("post_body");
					PostPaths.addPost(me, "weibo", body == null || body.length() == 0 ? topic : body, name, null);
				}
				c.reply(200, FriendPaths.experience(me, 2));
			}
		});

		StandInServer.on("DELETE", "/c9/photos/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject photo = photo(c.match.group(1));
				if (!photo.getString("user_id").equals(c.me())) {
					throw new Refusal(403, "Forbidden", "只能删除自己的照片");
				}
				synchronized (photos) {
					photos.remove(photo);
				}
				store.removeFeeds("photo", photo.getString("id"));
				store.count(c.me(), "photos_count", -1);
				c.reply(200, new JSONObject());
			}
		});

		StandInServer.on("GET", "/c9/photos/(list|new_list)", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject photo : of(c.arg("user_id") == null ? me : c.arg("user_id"))) {
					items.add(item(photo, me));
				}
				c.reply(200, c.page(new JSONObject(), "photos", items));
			}
		});

		StandInServer.on("GET", "/c9/photos/comments_list", new Route() {
			public void handle(Call c) throws Exception {
				c.me();
				c.reply(200, c.page(new JSONObject(), "reviews", commentsOf(photo(c.arg("photo_id")).getString("id"))));
			}
		});

		// the photo, its place among its owner's photos, the ones before and after it, and its comments
		StandInServer.on("GET", "/c9/photos/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				JSONObject photo = photo(c.match.group(1));
				List<JSONObject> album = of(photo.getString("user_id"));
				int at = album.indexOf(photo);
				JSONObject reply = new JSONObject().put("photo", item(photo, me).put("reviewed", photo.getJSONArray("praised_by")
						.toString().contains("\"" + me + "\"")).put("total_count", album.size()).put("position", at + 1))
						.put("user", StandInServer.store.brief(photo.getString("user_id")));
				if (at > 0) {
					reply.put("previous", item(album.get(at - 1), me));
				}
				if (at < album.size() - 1) {
					reply.put("next", item(album.get(at + 1), me));
				}
				c.reply(200, c.page(reply, "reviews", commentsOf(photo.getString("id"))));
			}
		});
	}

	/** A comment (or with praise a praise, once a user) of userId on the photo, told to its owner. */
	static void review(String userId, String photoId, String body, boolean praise) throws Exception {
		JSONObject photo = photo(photoId);
		JSONObject user = StandInServer.store.user(userId);
		synchronized (photos) {
			if (praise) {
				if (photo.getJSONArray("praised_by").toString().contains("\"" + userId + "\"")) {
					throw new Refusal(422, "InvalidReview", "您已经对该相片赞过了");
				}
				photo.getJSONArray("praised_by").put(userId);
				photo.put("praises_count", photo.getInt("praises_count") + 1);
			} else {
				comments.add(0, new JSONObject().put("id", String.valueOf(nextId++)).put("photo_id", photoId).put("body", body)
						.put("time", Store.time(0)).put("user_id", userId).put("username", user.getString("name"))
						.put("profile_picture_url", user.getString("profile_picture_url")));
				photo.put("comments_count", photo.getInt("comments_count") + 1);
			}
		}
		if (!photo.getString("user_id").equals(userId)) {
			NotificationPaths.notify(photo.getString("user_id"), "photo_review", photoId, userId,
					praise ? "赞了你的照片" : "评论了你的照片：" + body, "");
		}
	}

	private static void addPhoto(String userId, String topic, String picture) throws Exception {
		String url = StandInServer.url() + "/images/" + picture;
		JSONObject photo = new JSONObject().put("user_id", userId).put("topic", topic).put("picture_url", url)
				.put("time", Store.time(0)).put("comments_count", 0).put("praises_count", 0).put("praised_by", new JSONArray());
		synchronized (photos) {
			photos.add(0, photo.put("id", String.valueOf(nextId++)));
		}
		StandInServer.store.count(userId, "photos_count", 1);
		StandInServer.store.addFeed(userId, "photo", photo.getString("id"), "上传了照片：", topic, "", url);
	}

	/** The photo as the lists show it to viewer: with its owner and whether viewer praised it. */
	private static JSONObject item(JSONObject photo, String viewer) throws Exception {
		return new JSONObject().put("id", photo.get("id")).put("topic", photo.get("topic"))
				.put("picture_url", photo.get("picture_url")).put("time", photo.get("time"))
				.put("comments_count", photo.get("comments_count")).put("praises_count", photo.get("praises_count"))
				.put("praised", photo.getJSONArray("praised_by").toString().contains("\"" + viewer + "\""))
				.put("user", StandInServer.store.brief(photo.getString("user_id")));
	}

	private static List<JSONObject> of(String userId) {
		List<JSONObject> album = new ArrayList<JSONObject>();
		synchronized (photos) {
			for (JSONObject photo : photos) {
				if (photo.optString("user_id").equals(userId)) {
					album.add(photo);
				}
			}
		}
		return album;
	}

	private static List<JSONObject> commentsOf(String photoId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (photos) {
			for (JSONObject comment : comments) {
				if (comment.optString("photo_id").equals(photoId)) {
					found.add(comment);
				}
			}
		}
		return found;
	}

	private static JSONObject photo(String id) {
		synchronized (photos) {
			for (JSONObject photo : photos) {
				if (photo.optString("id").equals(id)) {
					return photo;
				}
			}
		}
		throw new Refusal(404, "NotFound", "该照片不存在或已被删除");
	}
}
