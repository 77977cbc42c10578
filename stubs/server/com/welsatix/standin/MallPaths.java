package com.welsatix.standin;

import static com.welsatix.standin.Games.o;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mall paths of the stand-in server: the games' props (with the stock left), buying them with
 * the user's points (integral, on the user in Store), and the user's trade records. Each
 * purchase is an order that the game draws later through the game SDK (SdkPaths); the buy reply's
 * drew_by is "client" for the SDK's games, whose running client the app hands the prop to.
 */
class MallPaths {
	/** prop id -> prop as the mall lists it */
	static final Map<String, JSONObject> props = new LinkedHashMap<String, JSONObject>();
	/** orders, newest first: {order_number, user_id, prop_id, quantity, cost_integral, date, drew_by} */
	static final List<JSONObject> orders = new ArrayList<JSONObject>();

	static {
		prop("1", "101", "能量水晶", "立即补满能量，多造两座炮塔。", 50, 100);
		prop("2", "101", "高级炮塔", "射程与攻速翻倍的炮塔。", 300, 20);
		prop("3", "105", "金币礼包", "内含一万游戏金币。", 80, 50);
		prop("4", "105", "记牌器", "显示已出过的牌，用一周。", 120, 30);
	}

	private static void prop(String id, String game, String name, String description, int price, int quantity) {
		props.put(id, o("id", id, "game_id", game, "name", name,
				"description", description, "price", price, "quantity", quantity, "icon_url",
				StandInServer.url() + "/images/prop" + id + ".png", "start_date", "2012-06-01", "end_date_date",
				"2013-06-01"));
	}

	/** The prop as the mall shows it, with its game's name and the stock left. */
	static JSONObject shown(JSONObject prop) throws Exception {
		return new JSONObject(prop.toString()).put("game_name", Games.game(prop.getString("game_id")).getString("name"));
	}

	static void register() {
		StandInServer.on("GET", "/c9/game_props/info", c -> {
			String me = c.me();
			String game = c.arg("game_id");
			JSONArray games = new JSONArray(), list = new JSONArray();
			for (JSONObject p : props.values()) {
				String id = p.getString("game_id");
				if (game == null || game.equals(id)) {
					list.put(shown(p));
				}
				if (!games.toString().contains("\"" + id + "\"")) {
					games.put(Games.item(id));
				}
			}
			JSONObject g = Games.game(game), info = new JSONObject();
			if (g != null) {
				info = GamePaths.copy(g, "id", "name", "icon", "download_url").put("package",
						g.getString("package_identifier")).put("monitor_application_id", g.getString("id"));
			}
			c.reply(200, o("user_integral", StandInServer.store.user(me).getInt("integral"), "games", games,
					"game_props", list, "game", info));
		});

		StandInServer.on("POST", "/c9/game_props/buy\\.json", c -> {
			String me = c.me();
			JSONObject p = props.get(String.valueOf(c.arg("game_prop_id")));
			int quantity = Games.num(c.arg("quantity"), 0);
			if (p == null) {
				c.error(404, "NotFound", "该道具不存在");
				return;
			} else if (quantity < 1) {
				c.error(422, "InvalidQuantity", "请选择兑换数量");
				return;
			}
			JSONObject order;
			synchronized (MallPaths.class) {
				int cost = p.getInt("price") * quantity;
				if (quantity > p.getInt("quantity")) {
					c.error(422, "OutOfStock", "道具库存不足");
					return;
				} else if (cost > StandInServer.store.user(me).getInt("integral")) {
					c.error(422, "NotEnoughIntegral", "积分不足，兑换需要" + cost + "积分");
					return;
				}
				StandInServer.store.addPoints(me, -cost);
				p.put("quantity", p.getInt("quantity") - quantity);
				order = o("order_number", String.valueOf(System.currentTimeMillis() * 10 + orders.size() % 10),
						"user_id", me, "prop_id", p.getString("id"), "quantity", quantity, "cost_integral", cost, "date",
						Store.time(0), "drew_by", "");
				orders.add(0, order);
			}
			c.reply(200, GamePaths.copy(p, "id", "name", "description", "game_id").put("icon", p.getString("icon_url"))
					.put("quantity", quantity).put("order_number", order.getString("order_number"))
					.put("drew_by", Games.isInternal(p.getString("game_id")) ? "client" : ""));
		});

		StandInServer.on("GET", "/c9/game_props/list\\.json", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject p : props.values()) {
				if (p.getString("game_id").equals(c.arg("id"))) {
					list.add(shown(p));
				}
			}
			c.reply(200, o("data", c.slice(list)));
		});

		StandInServer.on("GET", "/c9/game_props/trade_record\\.json", c -> {
			String me = c.me();
			List<JSONObject> list = new ArrayList<JSONObject>();
			synchronized (MallPaths.class) {
				for (JSONObject order : orders) {
					if (order.getString("user_id").equals(me)) {
						JSONObject p = props.get(order.getString("prop_id"));
						list.add(o("trade_record", GamePaths.copy(order, "quantity", "date", "cost_integral"), "game",
								GamePaths.copy(Games.game(p.getString("game_id")), "id", "name"), "game_prop",
								GamePaths.copy(p, "id", "name").put("icon", p.getString("icon_url"))));
					}
				}
			}
			c.reply(200, o("data", c.slice(list)));
		});
	}
}
