package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;
import com.welsatix.standin.StandInServer.Route;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account paths of the stand-in server: register, log in (by name and password, by a user id
 * used before on the device, by Weibo id), log out, the device's accounts, a user's record, the
 * profile picture upload, and the images it serves.
 */
class AccountPaths {
	private static final String REG = "user[http_basic_credential_attributes]";

	static void register() {
		final Store store = StandInServer.store;

		StandInServer.on("POST", "/xp/sessions\\.json", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject user;
				if (c.arg("login") != null) {
					user = store.userByAccount(c.arg("login"));
					String password = user == null ? null : store.passwords.get(user.getString("id"));
					if (password == null || !password.equals(c.arg("password"))) {
						c.error(401, "LoginFailed", "用户名或密码错误");
						return;
					}
				} else if (c.arg("user_id") != null) {
					user = store.user(c.arg("user_id"));
					Set<String> onDevice = store.devices.get(String.valueOf(c.arg("device_id")));
					if (user == null || onDevice == null || !onDevice.contains(c.arg("user_id"))) {
						c.error(403, "LoginFailed", "本设备上没有这个账号");
						return;
					}
				} else {
					c.error(401, "LoginRequired", "请先登录");
					return;
				}
				logIn(c, user);
			}
		});

		StandInServer.on("POST", "/xp/users\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String name = c.arg("user[name]");
				String password = c.arg(REG + "[password]");
				if (name == null || name.length() == 0 || password == null || password.length() == 0) {
					c.error(422, "InvalidUser", "用户名和密码不能为空");
				} else if (!password.equals(c.arg(REG + "[password_confirmation]"))) {
					c.error(422, "InvalidUser", "两次输入的密码不一致");
				} else if (store.userByAccount(name) != null) {
					c.error(422, "InvalidUser", "该用户名已被注册");
				} else {
					JSONObject user = store.addUser(name, name, password, "1".equals(c.arg("user[sex]")) ? 1 : 0);
					String email = c.arg(REG + "[email]");
					user.put("email", email == null ? "" : email);
					logIn(c, user);
				}
			}
		});

		StandInServer.on("POST", "/xp/sessions/sina\\.json", new Route() {
			public void handle(Call c) throws Exception {
				String weiboId = c.arg("weibo_id");
				if (weiboId == null || weiboId.length() == 0) {
					c.error(422, "InvalidUser", "缺少微博账号");
					return;
				}
				JSONObject user = store.user(store.weiboUsers.get(weiboId));
				if (user == null) {
					user = store.addUser(null, "微博用户" + weiboId, null, 0);
					store.weiboUsers.put(weiboId, user.getString("id"));
				}
				logIn(c, user);
			}
		});

		StandInServer.on("DELETE", "/xp/sessions\\.json", new Route() {
			public void handle(Call c) throws Exception {
				c.endSession();
				c.reply(200, new JSONObject());
			}
		});

		StandInServer.on("GET", "/xp/users/by_device\\.json", new Route() {
			public void handle(Call c) throws Exception {
				JSONArray users = new JSONArray();
				Set<String> ids = store.devices.get(String.valueOf(c.arg("device_id")));
				if (ids != null) {
					for (String id : ids) {
						users.put(store.user(id));
					}
				}
				c.reply(200, new JSONObject().put("users", users));
			}
		});

		StandInServer.on("GET", "/xp/users/(\\d+)\\.json", new Route() {
			public void handle(Call c) throws Exception {
				JSONObject user = store.user(c.match.group(1));
				if (user == null) {
					c.error(404, "NotFound", "该用户不存在");
				} else {
					c.reply(200, new JSONObject().put("user", user));
				}
			}
		});

		StandInServer.on("POST", "/zh/xp/users/(\\d+)/profile_picture", new Route() {
			public void handle(Call c) throws Exception {
				String id = c.match.group(1);
				byte[] picture = c.files.get("avatar");
				if (!id.equals(c.userId())) {
					c.error(403, "NotLoggedIn", "请先登录");
				} else if (picture == null) {
					c.error(422, "InvalidPicture", "没有收到头像");
				} else {
					String name = "avatar" + id + "_" + System.nanoTime() + ".jpg";
					store.images.put(name, picture);
					JSONObject user = store.user(id);
					user.put("profile_picture_url", StandInServer.url() + "/images/" + name);
					c.reply(200, new JSONObject().put("experience", user.getInt("gamer_experience")));
				}
			}
		});

		// uploaded images, else the app's launcher icon as a placeholder picture
		StandInServer.on("GET", "/images/(.+)", new Route() {
			public void handle(Call c) throws Exception {
				byte[] image = store.images.get(c.match.group(1));
				if (image == null) {
					image = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
				}
				c.send(200, "image/png", image);
			}
		});
	}

	/** Starts a session for user, notes the device it logged in on, and answers {"user": ...}. */
	private static void logIn(Call c, JSONObject user) throws Exception {
		StandInServer.store.linkDevice(c.arg("device_id"), user.getString("id"));
		c.startSession(user.getString("id"));
		c.reply(200, new JSONObject().put("user", user));
	}
}
