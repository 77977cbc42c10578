package com.welsatix.standin;

import static com.welsatix.standin.Games.o;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game SDK paths of the stand-in server: an access token for an internal game (later calls may
 * send it as access_token instead of the session), the props the user bought for the game and
 * that it has not drawn yet (drawing marks them drawn), and the user's friends who play it.
 */
class SdkPaths {

	static void register() {
		StandInServer.on("GET", "/c9/utils/tokens", c -> {
			String me = c.me();
			if (!Games.isInternal(c.arg("internal_app_id"))) {
				c.error(404, "NotFound", "该游戏不存在");
				return;
			}
			String token = UUID.randomUUID().toString();
			StandInServer.store.tokens.put(token, me);
			c.reply(200, o("token", token));
		});

		StandInServer.on("GET", "/c9/game_props/draw_props", c -> {
			String me = c.me();
			JSONArray drawn = new JSONArray();
			synchronized (MallPaths.class) {
				for (JSONObject order : MallPaths.orders) {
					JSONObject p = MallPaths.props.get(order.getString("prop_id"));
					if (order.getString("user_id").equals(me) && order.getString("drew_by").isEmpty()
							&& p.getString("game_id").equals(c.arg("internal_app_id")) && (c.arg("order_number") == null
									|| c.arg("order_number").equals(order.getString("order_number")))) {
						order.put("drew_by", p.getString("game_id"));
						drawn.put(GamePaths.copy(p, "id", "name", "description").put("icon", p.getString("icon_url"))
								.put("quantity", order.getInt("quantity")).put("order_number", order.get("order_number")));
					}
				}
			}
			c.reply(200, o("props", drawn));
		});

		StandInServer.on("GET", "/c9/internal_applications/friends_list", c -> {
			String me = c.me();
			JSONArray users = new JSONArray();
			if (Games.game(c.arg("app_id")) != null) {
				List<String> players = Games.signedUsers(c.arg("app_id"));
				players.retainAll(StandInServer.store.friendsOf(me));
				for (String id : players) {
					users.put(Games.user(id).put("id", Long.parseLong(id)));
				}
			}
			c.reply(200, o("users", users));
		});
	}
}
