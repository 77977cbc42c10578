package com.welsatix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's community server, which is not rebuilt: a small HTTP server (JDK
 * com.sun.net.httpserver) on the loopback address and port of res/xml/openfeint_internal_settings.xml,
 * holding its users, sessions and the rest in memory (Store). Each area of the app registers its
 * paths in its own file (AccountPaths, ...), one line each in the static block below. Errors
 * answer {"exception":{"class":..., "message":...}}, the form the app reads back.
 */
public class StandInServer {

	public interface Route {
		void handle(Call call) throws Exception;
	}

	public static final String HOST;
	public static final int PORT;
	public static final Store store;
	private static final List<Object[]> routes = new ArrayList<Object[]>();
	private static HttpServer server;

	static {
		try {
			String xml = new String(Files.readAllBytes(Paths.get("src/main/res/xml/openfeint_internal_settings.xml")),
					StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<server-url>\\s*http://([^:/<]+):(\\d+)").matcher(xml);
			if (!m.find()) {
				throw new IllegalStateException("no http server-url in openfeint_internal_settings.xml");
			}
			HOST = m.group(1);
			PORT = Integer.parseInt(m.group(2));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		store = new Store();
		AccountPaths.register();
		DashboardPaths.register();
		GamePaths.register();
		PagePaths.register();
		SignInPaths.register();
		MallPaths.register();
		TreasurePaths.register();
		VersionPaths.register();
		SdkPaths.register();
		LogPaths.register();
		MonitorPaths.register();
		UserPaths.register();
		FriendPaths.register();
		MessagePaths.register();
		NotificationPaths.register();
		PostPaths.register();
		PhotoPaths.register();
		SpacePaths.register();
		SnsPaths.register();
	}

	/** http://host:port, the base of every URL the server names. */
	public static String url() {
		return "http://" + HOST + ":" + PORT;
	}

	/** Routes method (or "*") and a path matching the regex to route; groups are in call.match. */
	public static void on(String method, String pathRegex, Route route) {
		routes.add(new Object[] { method, Pattern.compile(pathRegex), route });
	}

	/** Starts the server once per JVM; a later call does nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		} catch (BindException e) {
			// already serving in this JVM, from a copy of this class in another class loader
			return;
		}
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				dispatch(ex);
			}
		});
		server.start();
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			for (Object[] r : routes) {
				Matcher m = ((Pattern) r[1]).matcher(path);
				if ((r[0].equals("*") || r[0].equals(ex.getRequestMethod())) && m.matches()) {
					((Route) r[2]).handle(new Call(ex, m));
					return;
				}
			}
			new Call(ex, null).error(404, "NotFound", "没有这个地址：" + path);
		} catch (Refusal r) {
			new Call(ex, null).error(r.code, r.exceptionClass, r.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			new Call(ex, null).error(500, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
		} finally {
			ex.close();
		}
	}

	/** Thrown by a route to answer an error: code and {"exception":{"class":..., "message":...}}. */
	public static class Refusal extends RuntimeException {
		final int code;
		final String exceptionClass;

		public Refusal(int code, String exceptionClass, String message) {
			super(message);
			this.code = code;
			this.exceptionClass = exceptionClass;
		}
	}

	/** One request: its arguments (query, form or multipart), uploaded files, session and answer. */
	public static class Call {
		public final HttpExchange exchange;
		public final Matcher match;
		public final Map<String, String> args = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Call(HttpExchange ex, Matcher match) throws IOException {
			this.exchange = ex;
			this.match = match;
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		public String arg(String name) {
			return args.get(name);
		}

		/** The arg as a number, or def when it is missing or no number. */
		public int argInt(String name, int def) {
			try {
				return Integer.parseInt(args.get(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/**
		 * Puts the page of items that the page and per_page args ask for (1 and 10 when not given)
		 * into reply under key, with total_entries and total_pages; answers reply.
		 */
		public JSONObject page(JSONObject reply, String key, List<?> items) throws JSONException {
			int per = Math.max(1, argInt("per_page", 10));
			return reply.put(key, slice(items)).put("total_entries", items.size()).put("total_pages", (items.size() + per - 1) / per);
		}

		/** The page of items that the page and per_page args ask for (1 and 10 when not given). */
		public JSONArray slice(List<?> items) {
			int per = Math.max(1, argInt("per_page", 10));
			int first = (Math.max(1, argInt("page", 1)) - 1) * per;
			JSONArray page = new JSONArray();
			for (int i = first; i < items.size() && i < first + per; i++) {
				page.put(items.get(i));
			}
			return page;
		}

		/** The id of the user whose access_token arg or session cookie came with the request, or null. */
		public String userId() {
			if (arg("access_token") != null) {
				return store.tokens.get(arg("access_token"));
			}
			String cookies = exchange.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("_session=([^;]+)").matcher(cookies == null ? "" : cookies);
			return m.find() ? store.sessions.get(m.group(1)) : null;
		}

		/** The id of the logged-in user; without a session the call is refused with 401. */
		public String me() {
			String id = userId();
			if (id == null) {
				throw new Refusal(401, "LoginRequired", "请先登录");
			}
			return id;
		}

		public void startSession(String userId) {
			String token = UUID.randomUUID().toString();
			store.sessions.put(token, userId);
			exchange.getResponseHeaders().add("Set-Cookie", "_session=" + token + "; Path=/");
		}

		public void endSession() {
			String cookies = exchange.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("_session=([^;]+)").matcher(cookies == null ? "" : cookies);
			if (m.find()) {
				store.sessions.remove(m.group(1));
			}
		}

		/** Answers JSON: a JSONObject, a JSONArray or a string of JSON. */
		public void reply(int code, Object json) throws IOException {
			send(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public void error(int code, String exceptionClass, String message) throws IOException {
			JSONObject e = new JSONObject();
			try {
				e.put("exception", new JSONObject().put("class", exceptionClass).put("message", message));
			} catch (org.json.JSONException x) {
				throw new IOException(x);
			}
			reply(code, e);
		}

		public void send(int code, String contentType, byte[] body) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}

		private void parseForm(String form) throws IOException {
			if (form == null || form.length() == 0) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				args.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String delimiter = "--" + boundary;
			int at = text.indexOf(delimiter);
			while (at >= 0) {
				int start = at + delimiter.length();
				if (text.startsWith("--", start)) {
					break;
				}
				int headEnd = text.indexOf("\r\n\r\n", start);
				int next = text.indexOf("\r\n" + delimiter, headEnd);
				if (headEnd < 0 || next < 0) {
					break;
				}
				String head = text.substring(start, headEnd);
				byte[] data = new byte[next - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (name.find()) {
					String key = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					if (head.contains("filename=")) {
						files.put(key, data);
					} else {
						args.put(key, new String(data, StandardCharsets.UTF_8));
					}
				}
				at = next + 2;
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
