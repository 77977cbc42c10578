/*
 * Asks the server for the newest app version and for the start-up image, each returned as a
 * two-entry string map built by parseJson. The shared instance serves both requests, and both
 * write the inherited baseRequest field. Each req method first checks its path with isReuested: if
 * that reports true, the callback goes to doFaileOperateRepeat; otherwise cancelRequest runs and a
 * worker thread starts. On that thread doCacheCall runs before the request is built and executed.
 * The tab passed to getHttpCallback matches the parseJson case that builds that reply's map.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/***
 * 检测最新版本
 */
public class UpdateVersionsControl extends BaseControl {

	public final static String PKGNAME = "com.welsatix.yxdr";// 包名
	public final static String GAME_ID = "1060316003";// 游戏ID
	public final static String UPDATE_VERSIONCODE = "version_code";
	public final static String UPDATE_VERSIONNAME = "version_name";
	public final static String LOGO_URL = "start_img_url";
	public final static String LOGO_TIME = "updated_at";

	private static UpdateVersionsControl instance = new UpdateVersionsControl();

	public static UpdateVersionsControl getInstance() {
		return instance;
	}

	public final static byte VERSIONS = 0;// 更新
	public final static byte VERSIONS_LOGO = 1;// 更新Logo

	/**
	 * Returns null for every tag, and both Save2LocalCallback bodies below are empty.
	 */
	@Override
	protected String getFilePath(String tag) {
		return null;
	}

	@Override
	protected Serializable parseJson(byte[] jsonData, byte tab) throws Exception {
		String jsonString = new String(jsonData);
		JSONObject json = new JSONObject(jsonString);
		Log.e("cxs", "版本跟新＝" + jsonString);
		Serializable serializable = null;
		switch (tab) {
			case VERSIONS:// 更新
				serializable = parsVersions(json);
				break;
			case VERSIONS_LOGO:// 更新Logo
				serializable = parsLogo(json);
				break;
		}
		return serializable;
	}

	/**
	 * Values come from getJSONString under the same keys as the JSON fields, so callers look them
	 * up with UPDATE_VERSIONCODE and UPDATE_VERSIONNAME.
	 */
	private Serializable parsVersions(JSONObject json) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(UPDATE_VERSIONCODE, getJSONString(json, UPDATE_VERSIONCODE));
		hashMap.put(UPDATE_VERSIONNAME, getJSONString(json, UPDATE_VERSIONNAME));
		return hashMap;
	}

	private Serializable parsLogo(JSONObject json) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(LOGO_TIME, getJSONString(json, LOGO_TIME));
		hashMap.put(LOGO_URL, getJSONString(json, LOGO_URL));
		return hashMap;
	}

	public void reqVersions(final ModelCallback callback) {
		if (isReuested("/c9/versions/version_info")) {
			doFaileOperateRepeat(callback);
			return;
		} else {
			cancelRequest();
		}
		new Thread() {

			@Override
			public void run() {
				// 先回调 等待
				doCacheCall(callback, "versions");
				// 发起请求
				OrderedArgList args = new OrderedArgList();
				// game_id is the only query argument; the version lookup does not send the current
				// user.
				args.put("game_id", GAME_ID);
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/versions/version_info",
						OFHttpProxy.Method.Get, args,
						getHttpCallback(callback, new Save2LocalCallback() {

							@Override
							public void doSave(Serializable model) {
							}
						}, VERSIONS, "/c9/versions/version_info"));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();

	}
	
	/**
	 * Follows the same flow as reqVersions, but with no query arguments and the VERSIONS_LOGO tab,
	 * so the map holds LOGO_TIME and LOGO_URL.
	 */
	public void reqLogo(final ModelCallback callback) {
		if (isReuested("/c9/utils/start_img")) {
			doFaileOperateRepeat(callback);
			return;
		} else {
			cancelRequest();
		}
		new Thread() {

			@Override
			public void run() {
				// 先回调 等待
				doCacheCall(callback, "logo");
				// 发起请求
				OrderedArgList args = new OrderedArgList();
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/utils/start_img",
						OFHttpProxy.Method.Get, args,
						getHttpCallback(callback, new Save2LocalCallback() {

							@Override
							public void doSave(Serializable model) {
							}
						}, VERSIONS_LOGO, "/c9/utils/start_img"));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
		
	}
	
}
