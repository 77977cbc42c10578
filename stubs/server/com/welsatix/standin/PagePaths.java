package com.welsatix.standin;

import com.welsatix.standin.StandInServer.Call;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Pages and files of the stand-in server that the app loads outside its JSON calls: the weekly
 * choices and their game pages (WebView pages that call the app's game_info script object), the
 * web games, and each game's apk, served whole or in the byte ranges the app's download asks.
 */
class PagePaths {
	/** web games: id, title, description, game type, screen type */
	static final String[][] WEB_GAMES = { { "1", "打地鼠", "地鼠冒头就点它，看你能打中几只。", "休闲游戏", "shu" },
			{ "2", "点点乐", "点得越多，得分越高。", "益智游戏", "heng" } };
	/** weekly choice id -> its games */
	static final List<List<String>> WEEKS = Arrays.asList(Arrays.asList("101", "102", "103"),
			Arrays.asList("104", "105"));
	static final int APK_SIZE = 256 * 1024;

	static void register() {
		StandInServer.on("GET", "/c9/weekly_choices/(\\d+)", c -> {
			int week = Integer.parseInt(c.match.group(1));
			if (week < 1 || week > WEEKS.size()) {
				c.error(404, "NotFound", "该期精选不存在");
				return;
			}
			StringBuilder list = new StringBuilder();
			for (String id : WEEKS.get(week - 1)) {
				JSONObject g = Games.game(id);
				list.append("<li><a href=\"#\" onclick=\"game_info.push('/c9/weekly_choice_details/").append(id)
						.append("');return false;\"><img src=\"").append(g.getString("icon")).append("\"/>")
						.append(g.getString("name")).append("</a> ").append(g.getString("description")).append("</li>");
			}
			html(c, "第" + week + "期 每周精选", "<ul>" + list + "</ul>", "");
		});

		StandInServer.on("GET", "/c9/weekly_choice_details/(\\d+)", c -> {
			JSONObject g = Games.game(c.match.group(1));
			if (g == null) {
				c.error(404, "NotFound", "该游戏不存在");
				return;
			}
			html(c, g.getString("name"), "<img src=\"" + g.getString("screenshot1") + "\"/><p>"
					+ g.getString("description") + "</p><p>" + g.getString("category") + " · " + g.getString("size")
					+ " · " + g.getString("publisher") + "</p>",
					"game_info.game_download('true','" + g.getString("download_url") + "','" + g.getString("publisher")
							+ "','" + g.getString("package_identifier") + "','" + g.getString("id") + "');");
		});

		StandInServer.on("GET", "/web_games/(\\d+)\\.html", c -> {
			int id = Integer.parseInt(c.match.group(1));
			if (id < 1 || id > WEB_GAMES.length) {
				c.error(404, "NotFound", "该游戏不存在");
				return;
			}
			html(c, WEB_GAMES[id - 1][1], "<p>" + WEB_GAMES[id - 1][2] + "</p><p>得分：<b id=\"s\">0</b></p>"
					+ "<button style=\"width:100%;height:160px\" onclick=\"s.innerText=+s.innerText+1\">点我</button>", "");
		});

		// whole, or the part a "Range: bytes=first-[last]" header asks (206, Content-Range); HEAD gives the size
		StandInServer.on("*", "/downloads/([\\w.]+)\\.apk", c -> {
			if (Games.games.values().stream().noneMatch(g -> g.optString("package_identifier").equals(c.match.group(1)))) {
				c.error(404, "NotFound", "没有这个文件");
				return;
			}
			apk(c, c.match.group(1));
		});
	}

	/** Answers the apk named name, whole or in the range asked. */
	static void apk(Call c, String name) throws Exception {
		byte[] apk = new byte[APK_SIZE];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + name.hashCode());
		}
		c.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = c.exchange.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		int first = 0, last = apk.length - 1, code = 200;
		if (m.matches()) {
			first = Integer.parseInt(m.group(1));
			last = m.group(2).isEmpty() ? last : Math.min(last, Integer.parseInt(m.group(2)));
			if (first > last) {
				c.exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
				c.send(416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			c.exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + apk.length);
		}
		String type = "application/vnd.android.package-archive";
		if (c.exchange.getRequestMethod().equals("HEAD")) {
			c.exchange.getResponseHeaders().set("Content-Length", String.valueOf(last - first + 1));
			c.send(code, type, new byte[0]);
		} else {
			// in pieces, 160 KB a second, as over a network: the app polls a download's progress once a second
			c.exchange.getResponseHeaders().set("Content-Type", type);
			c.exchange.sendResponseHeaders(code, last - first + 1);
			try (OutputStream out = c.exchange.getResponseBody()) {
				for (int i = first; i <= last; i += 16 * 1024) {
					out.write(apk, i, Math.min(16 * 1024, last + 1 - i));
					out.flush();
					Thread.sleep(100);
				}
			}
		}
	}

	/** Answers an HTML page whose script, in the app, sets its title and runs script. */
	private static void html(Call c, String title, String body, String script) throws Exception {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" "
				+ "content=\"width=device-width\"/><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "<script>if(window.game_info){game_info.settitle('" + title + "');" + script
				+ "}</script></body></html>";
		c.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
