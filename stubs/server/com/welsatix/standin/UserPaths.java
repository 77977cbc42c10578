package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Refusal;
import com.welsatix.standin.StandInServer.Route;

import org.json.JSONObject;

/**
 * Account control paths of the stand-in server: change a user's name, sex, email or password,
 * bind a mobile number, ask for a forgotten password, and activate a guest account (give it an
 * account name and a password).
 */
class UserPaths {
	private static final String CREDENTIAL = "user[http_basic_credential_attributes]";

	static void register() {
		final Store store = StandInServer.store;

		StandInServer.on("PUT", "/xp/users/(\\d+)", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject user = own(c);
				String email = c.arg(CREDENTIAL + "[email]");
				String password = c.arg(CREDENTIAL + "[password]");
				if (email != null || password != null) {
					checkPassword(c, user);
				}
				if (password != null) {
					newPassword(c, user, password);
				}
				int points = 0;
				if (email != null) {
					points = user.optString("email").length() == 0 ? 10 : 0;
					user.put("email", email);
				}
				if (c.arg("user[name]") != null) {
					user.put("name", c.arg("user[name]"));
				}
				if (c.arg("user[sex]") != null) {
					user.put("sex", "1".equals(c.arg("user[sex]")) ? 1 : 0);
				}
				c.reply(200, FriendPaths.experience(user.getString("id"), points));
			}
		});

		StandInServer.on("PUT", "/xp/users/(\\d+)/set_mobile", new Route() {
			public void handle(Call c) throws Exception {
				String mobile = c.arg("mobile_number");
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					throw new Refusal(422, "InvalidMobile", "请输入正确的手机号");
				}
				own(c).put("mobile_number", mobile);
				c.reply(200, new JSONObject());
			}
		});

		// the stand-in sends no mail or text message: it only tells whether the account is there
		StandInServer.on("PUT", "/xp/users/reset_password", new Route() {
			public void handle(Call c) throws Exception {
				synchronized (store) {
					for (JSONObject user : store.users.values()) {
						if (found(user, "mobile_number", c.arg("mobile_number")) || found(user, "email", c.arg("email"))) {
							c.reply(200, new JSONObject());
							return;
						}
					}
				}
				throw new Refusal(404, "NotFound", "没有找到绑定该手机号或邮箱的账号");
			}
		});

		StandInServer.on("POST", "/c9/users/activate", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject user = store.user(c.me());
				String name = c.arg("name");
				if (name == null || name.length() == 0) {
					throw new Refusal(422, "InvalidUser", "用户名不能为空");
				}
				JSONObject holder = store.userByAccount(name);
				if (holder != null && holder != user) {
					throw new Refusal(422, "InvalidUser", "该用户名已被注册");
				}
				checkPassword(c, user);
				newPassword(c, user, c.arg(CREDENTIAL + "[password]"));
				String email = c.arg(CREDENTIAL + "[email]");
				if (email != null) {
					user.put("email", email);
				}
				user.put("account_name", name).put("has_set_name", true);
				c.reply(200, new JSONObject());
			}
		});
	}

	/** The user of the path, who must be the one logged in. */
	private static JSONObject own(Call c) {
		if (!c.match.group(1).equals(c.me())) {
			throw new Refusal(403, "Forbidden", "只能修改自己的资料");
		}
		return StandInServer.store.user(c.me());
	}

	/** A user who has a password must give it (arg "password") to change the email or password. */
	private static void checkPassword(Call c, JSONObject user) throws Exception {
		String password = StandInServer.store.passwords.get(user.getString("id"));
		if (password != null && !password.equals(c.arg("password"))) {
			throw new Refusal(422, "InvalidPassword", "原密码错误");
		}
	}

	private static void newPassword(Call c, JSONObject user, String password) throws Exception {
		if (password == null || password.length() == 0) {
			throw new Refusal(422, "InvalidPassword", "密码不能为空");
		}
		if (!password.equals(c.arg(CREDENTIAL + "[password_confirmation]"))) {
			throw new Refusal(422, "InvalidPassword", "两次输入的密码不一致");
		}
		StandInServer.store.passwords.put(user.getString("id"), password);
		user.put("has_set_password", true);
	}

	private static boolean found(JSONObject user, String key, String value) {
		return value != null && value.length() > 0 && value.equals(user.optString(key));
	}
}
