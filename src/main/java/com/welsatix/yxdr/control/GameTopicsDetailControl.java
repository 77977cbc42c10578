/*
 * Loads a game topic's detail, saves it to a file per topic, and skips the network while the
 * cached copy is still fresh. reqGameTopicDetail checks isReuested and calls cancelRequest. On a
 * new thread it then reads the cache with doCacheCall, asks checkCacheDataPastDue whether that
 * copy has expired, and only then sends a GET whose response parseJson turns into a
 * GameTopicsDetail. That object carries the time it was parsed, which the freshness check compares
 * later.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.GameTopicsDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于获取游戏专题详情
 */
public class GameTopicsDetailControl extends BaseControl {

	private static final String BASE_PATH = Const.sdFileRoot + "gametopics/";

	// 游戏id
	public static final String KEY_GAME_ID = "id";
	// 游戏图标url
	public static final String KEY_GAME_ICON = "icon";
	// 游戏名称
	public static final String KEY_GAME_NAME = "name";
	// 游戏大小
	public static final String KEY_GAME_SIZE = "size";
	// 游戏下载url
	public static final String KEY_GAME_DOWNLOAD_URL = "download_url";
	// 游戏截图
	public static final String KEY_GAME_SCREEMSHOT = "screenshot";
	// 游戏描述
	public static final String KEY_GAME_DESCRIPTION = "description";
	// 游戏发布者
	public static final String KEY_GAME_PUBLISHER = "publisher";
	// 游戏包名
	public static final String KEY_GAME_PACKAGE_IDENTIFIER = "package_identifier";

	private static GameTopicsDetailControl instance = new GameTopicsDetailControl();

	private GameTopicsDetailControl() {
	}

	public static GameTopicsDetailControl getInstance() {
		return instance;
	}

	@Override
	protected String getPathFromDB(String key) {
		return getFilePath(key);
	}

	/**
	 * Overridden with an empty body, so nothing is inserted into a database for this control.
	 */
	@Override
	protected void doInsert2DB(String key, String result) {
	}

	@Override
	protected Serializable parseJson(byte[] data) throws Exception {

		GameTopicsDetail gameTopicsDetail = new GameTopicsDetail();
		// Stamped at parse time; checkCacheDataPastDue later reads this value from the cached
		// copy.
		gameTopicsDetail.setCreateTime(getCurrentTime());

		// Game entries are added to the list the detail object returns, so that list is filled in
		// place.
		ArrayList<Map<String, String>> list = gameTopicsDetail.getGameList();

		String content = new String(data);
		JSONObject json = new JSONObject(content);
		Log.e("cxs", "专题详细＝" + content);
		JSONObject app_topic = json.getJSONObject("app_topic");
		// app_topic is read outside this try, so its absence fails the whole parse. A failure
		// inside the try only skips the topic fields that follow it.
		try {
			gameTopicsDetail.setDescription(getJSONString(app_topic,
					"description"));
			gameTopicsDetail.setName(getJSONString(app_topic, "name"));
			gameTopicsDetail.setTime(getJSONString(app_topic, "time"));
			// Visit count becomes display text, e.g. 30 gives 阅读30次.
			gameTopicsDetail.setVisitCount("阅读"
					+ getJSONString(app_topic, "visit_count") + "次");
			// This flag is read from the top-level object, not from app_topic.
			gameTopicsDetail.setIsdownload(getJSONString(json,
					"display_download_start_button"));
		} catch (Exception e) {
		}

		JSONArray jArray = json.getJSONArray("apps");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jobject = jArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_GAME_ICON, getJSONString(jobject, KEY_GAME_ICON));
			map.put(KEY_GAME_DESCRIPTION,
					getJSONString(jobject, KEY_GAME_DESCRIPTION));
			map.put(KEY_GAME_ID, getJSONString(jobject, KEY_GAME_ID));
			map.put(KEY_GAME_DOWNLOAD_URL,
					getJSONString(jobject, KEY_GAME_DOWNLOAD_URL));
			map.put(KEY_GAME_NAME, getJSONString(jobject, KEY_GAME_NAME));
			map.put(KEY_GAME_SCREEMSHOT,
					getJSONString(jobject, KEY_GAME_SCREEMSHOT));
			map.put(KEY_GAME_SIZE, getJSONString(jobject, KEY_GAME_SIZE));
			map.put(KEY_GAME_PACKAGE_IDENTIFIER,
					getJSONString(jobject, KEY_GAME_PACKAGE_IDENTIFIER));
			// Every game map gets the fixed button label 下载 under bt_column_item_down, beside the
			// fields copied from the response.
			map.put("bt_column_item_down", "下载");
			map.put(KEY_GAME_PUBLISHER,
					getJSONString(jobject, KEY_GAME_PUBLISHER));
			list.add(map);
		}
		return gameTopicsDetail;
	}

	@Override
	protected String getFilePath(String key) {
		return BASE_PATH + key + ".b";
	}

	public void reqGameTopicDetail(final String id, final ModelCallback callback) {// 游戏ID
		// For id 42 the server path is /c9/app_topics/42 and the cache key is topicdetai42, stored
		// at Const.sdFileRoot + gametopics/topicdetai42.b. Each topic therefore has its own repeat
		// check and file.
		final String path = "/c9/app_topics/" + id;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			public void run() {
				String mark = "topicdetai" + id;
				Object cacheData = doCacheCall(callback, mark);
				// 检查缓存数据是否过期
				if (!checkCacheDataPastDue(cacheData)) {
					doFaileOperateOften(callback);
					return;
				}

				OrderedArgList args = new OrderedArgList();
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						path, OFHttpProxy.Method.Get, args,
						getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable result) {
								save2LocalFile(mark, getFilePath(mark), result);
							}
						}, path));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}

	/**
	 * 检查缓存数据是否过期
	 * 
	 * @param cacheData
	 *            缓存数据
	 * @return 是否过期 true 是
	 */
	private boolean checkCacheDataPastDue(Object cacheData) {
		// Returns false only when the cache is a GameTopicsDetail whose creation time isPastDue,
		// given 12000L, reports as not past due. A null cache, a wrong type (its
		// ClassCastException is caught) or an expired copy all return true and lead to a fetch.
		if (cacheData != null) {
			try {
				GameTopicsDetail newsDetail = (GameTopicsDetail) cacheData;
				if (!isPastDue(newsDetail.getCreateTime(), 12000L)) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
