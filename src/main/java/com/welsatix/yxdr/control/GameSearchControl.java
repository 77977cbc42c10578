/*
 * Fetches hot search keywords and game search results from the server and turns their JSON into
 * lists of string maps. Each public request method first checks isReuested for its path, then
 * calls cancelRequest, then on a new thread calls doCacheCall and builds and runs a GET request
 * whose callback comes from getHttpCallback. The type byte given to getHttpCallback is one of the
 * two constants that parseJson switches on to pick the array to read. Both request methods store
 * their request in the inherited baseRequest field of the single shared instance.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameSearchControl extends BaseControl {

	public static final String KEY_SEARCH_CONTENT = "content";// 搜索内容
	public static final String KEY_SEARCH_GAME_SIGNCOUNT = "sign_in_count";// 签到次数
	public static final String KEY_SEARCH_GAME_PUBLISHER = "publisher";// 发布者
	public static final String KEY_SEARCH_GAME_DOWNLOADURL = "download_url";// 下载地址
	public static final String KEY_SEARCH_GAME_SIZE = "size";// 大小
	public static final String KEY_SEARCH_GAME_NAME = "name";// 游戏名称
	public static final String KEY_SEARCH_GAME_ID = "id";// id
	public static final String KEY_SEARCH_GAME_ICON = "icon";// 图标
	public static final String KEY_SEARCH_GAME_PACKAGE = "package_identifier";

	/**
	 * SEARCH_WORD and SEARCH_GAME are the type bytes parseJson switches on; any other byte matches
	 * no case and parseJson returns null.
	 */
	public static final byte SEARCH_WORD = 0;
	public static final byte SEARCH_GAME = 1;

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static GameSearchControl instance = new GameSearchControl();

	public static GameSearchControl getInstance() {
		return instance;
	}

	@Override
	protected String getFilePath(String path) {
		// Returns null for every key, so this control names no local file for its results.
		return null;
	}

	@Override
	protected Serializable parseJson(byte[] data, byte t) throws Exception {
		String content = new String(data);
		Log.e("cxs", "json=" + content);
		JSONObject json = new JSONObject(content);
		Serializable result = null;
		switch (t) {
		case SEARCH_WORD:
			result = parsSearchWord(json);
			break;
		case SEARCH_GAME:
			result = parsSearchGame(json);
			break;
		}
		return result;
	}

	private Serializable parsSearchWord(JSONObject json) throws Exception {
		ArrayList<Map<String, String>> wordlist = new ArrayList<Map<String, String>>();
		// getJSONArray throws when keywords is missing, so the parse fails; an empty array gives
		// an empty list. Each entry becomes a map with the single key content.
		JSONArray jarray = json.getJSONArray("keywords");
		for (int index = 0; index < jarray.length(); index++) {
			Map<String, String> hashMap = new HashMap<String, String>();
			JSONObject jUser = jarray.getJSONObject(index);
			hashMap.put(KEY_SEARCH_CONTENT, getJSONString(jUser, "content"));
			wordlist.add(hashMap);
		}
		return wordlist;
	}

	private Serializable parsSearchGame(JSONObject json) throws Exception {
		ArrayList<Map<String, String>> gamelist = new ArrayList<Map<String, String>>();
		// Each element of monitor_apps becomes a map of eight fields copied through getJSONString
		// under the same key names the response uses, so callers read the same names as the server
		// sends.
		JSONArray jarray = json.getJSONArray("monitor_apps");
		for (int index = 0; index < jarray.length(); index++) {
			Map<String, String> hashMap = new HashMap<String, String>();
			JSONObject jUser = jarray.getJSONObject(index);
			hashMap.put(KEY_SEARCH_GAME_SIGNCOUNT,
					getJSONString(jUser, "sign_in_count"));
			hashMap.put(KEY_SEARCH_GAME_PUBLISHER,
					getJSONString(jUser, "publisher"));
			hashMap.put(KEY_SEARCH_GAME_DOWNLOADURL,
					getJSONString(jUser, "download_url"));
			hashMap.put(KEY_SEARCH_GAME_SIZE, getJSONString(jUser, "size"));
			hashMap.put(KEY_SEARCH_GAME_NAME, getJSONString(jUser, "name"));
			hashMap.put(KEY_SEARCH_GAME_ID, getJSONString(jUser, "id"));
			hashMap.put(KEY_SEARCH_GAME_ICON, getJSONString(jUser, "icon"));
			hashMap.put(KEY_SEARCH_GAME_PACKAGE,
					getJSONString(jUser, "package_identifier"));
			gamelist.add(hashMap);
		}
		return gamelist;
	}

	// 请求热门搜索词条
	public void reqSearchword(final ModelCallback callback) {
		if (isReuested("/c9/search_keywords")) {
			doFaileOperateRepeat(callback);
			return;
		}
		// Runs only after the repeat check passes, and before the new thread replaces baseRequest
		// with the new request.
		cancelRequest();
		new Thread() {
			public void run() {
				doCacheCall(callback, "Searchword");
				final OrderedArgList args = new OrderedArgList();
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						"/c9/search_keywords", OFHttpProxy.Method.Get, args,
						getHttpCallback(callback,
								new Save2LocalCallback() {
									// doSave is left empty, so the keyword list is not written to
									// a local file.
									@Override
									public void doSave(Serializable result) {
									}
								}, SEARCH_WORD, "/c9/search_keywords"));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}

	// 搜索游戏
	public void reqSearchGame(final String keyword, final int page,
			final ModelCallback callback) {
		if (isReuested("/c9/monitor_applications/search")) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			public void run() {
				doCacheCall(callback, "SearchGame");
				final OrderedArgList args = new OrderedArgList();
				// For keyword abc and page 2 the arguments are keyword=abc, page=2, per_page=10;
				// the page size is fixed at ten.
				args.put("keyword", keyword);
				args.put("page", String.valueOf(page));
				args.put("per_page", "10");
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						"/c9/monitor_applications/search", OFHttpProxy.Method.Get,
						args, getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable result) {
							}
						}, SEARCH_GAME, "/c9/monitor_applications/search"));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}
}
