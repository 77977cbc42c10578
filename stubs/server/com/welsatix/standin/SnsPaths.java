package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Route;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * SNS share paths of the stand-in server, with plain pages standing in for Weibo's own login
 * (the sign-in service is not rebuilt): the page asks for a Weibo account name, gives it a Weibo
 * id (the same one each time), and calls the app's bridge ShareInterface: on the login page
 * c9_sns_login_callback(weibo id) (0 when cancelled), which the app then logs in with; on the
 * bind page sns_login_callback(1) (0 when cancelled), once the logged-in user is bound to the
 * account. A user's Sina binding is the store's weiboUsers, the one Weibo log-in uses.
 */
class SnsPaths {
	/** Weibo account name -> Weibo id */
	private static final Map<String, Integer> weiboIds = new LinkedHashMap<String, Integer>();
	/** Tencent Weibo id -> user id */
	private static final Map<String, String> tencentUsers = new LinkedHashMap<String, String>();
	/** one-time bind page token -> user id */
	private static final Map<String, String> bindTokens = new LinkedHashMap<String, String>();

	static void register() {
		final Store store = StandInServer.store;

		StandInServer.on("GET", "/c9/sns_share/login_url\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				String token = UUID.randomUUID().toString();
				synchronized (weiboIds) {
					bindTokens.put(token, me);
					String page = StandInServer.url() + "/c9/sns_share/bind/";
					c.reply(200, new JSONObject().put("sina_url", store.weiboUsers.containsValue(me) ? "" : page + "sina/" + token)
							.put("tencent_url", tencentUsers.containsValue(me) ? "" : page + "tencent/" + token));
				}
			}
		});

		StandInServer.on("GET", "/c9/sns_share/c9_login_url\\.json", new Route() {
			public void handle(Call c) throws Exception {
				c.reply(200, new JSONObject().put("sina_url", StandInServer.url() + "/c9/sns_share/login"));
			}
		});

		StandInServer.on("GET", "/c9/sns_share/unbind\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String me = c.me();
				synchronized (weiboIds) {
					Map<String, String> bound = "tencent".equals(c.arg("type")) ? tencentUsers : store.weiboUsers;
					bound.values().remove(me);
				}
				c.reply(200, new JSONObject().put("statu", "1"));
			}
		});

		StandInServer.on("*", "/c9/sns_share/login", new Route() {
			public void handle(Call c) throws Exception {
				page(c, "c9_sns_login_callback", c.arg("account") == null ? -1 : weiboId(c.arg("account")));
			}
		});

		StandInServer.on("*", "/c9/sns_share/bind/(sina|tencent)/([-0-9a-f]+)", new Route() {
			public void handle(Call c) throws Exception {
				String account = c.arg("account");
				synchronized (weiboIds) {
					String user = bindTokens.get(c.match.group(2));
					if (account != null && account.length() > 0 && user != null) {
						bindTokens.remove(c.match.group(2));
						String id = String.valueOf(weiboId(account));
						("sina".equals(c.match.group(1)) ? store.weiboUsers : tencentUsers).put(id, user);
					}
					page(c, "sns_login_callback", account == null ? -1 : user == null ? 0 : 1);
				}
			}
		});
	}

	private static int weiboId(String account) {
		synchronized (weiboIds) {
			if (account.length() == 0) {
				return 0;
			}
			if (!weiboIds.containsKey(account)) {
				weiboIds.put(account, 1000001 + weiboIds.size());
			}
			return weiboIds.get(account);
		}
	}

	/** The form asking for the Weibo account, or (result not -1) the page that hands result to the app. */
	private static void page(Call c, String callback, int result) throws Exception {
		String body = result != -1 ? "<script>ShareInterface." + callback + "(" + result + ");</script>"
				: "<form method='post'>微博账号 <input name='account'> <input type='submit' value='登录并授权'></form>"
						+ "<button onclick='ShareInterface." + callback + "(0)'>取消</button>";
		c.send(200, "text/html; charset=utf-8", ("<html><head><meta charset='utf-8'><title>微博登录</title></head><body>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
