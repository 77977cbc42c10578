/*
 * Sends the play-screen requests (installed game list, game start, game update, daily missions)
 * through OFHttpProxy and turns each JSON reply into a Serializable model for the caller's
 * ModelCallback. Each req method first asks isReuested about its path and reports a repeat through
 * doFaileOperateRepeat. Otherwise it cancels the current request, builds an OrderedArgList, stores
 * the new request in the inherited baseRequest and executes it. The tab constant handed to
 * getHttpCallback matches one case of parseJson, which pairs each request with its parser. The
 * doSave bodies are empty and getFilePath returns null.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayControl extends BaseControl {
	/**
	 * Tab values handed to getHttpCallback and switched on in parseJson.
	 */
	public static final byte PLAY_GAME = 0;
	public static final byte PLAY_INFO = 1;
	public static final byte PLAY_DOWNLOAD_EX = 2;
	public static final byte PLAY_TSAK = 3;

	/**
	 * JSON keys that setString reads from each element of the apps array.
	 */
	public static final String PACKAGE_NAME = "package_identifier";
	public static final String ICON = "icon";
	public static final String SIZE = "size";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String MONITOR_APPLICATION_ID = "monitor_application_id";
	public static final String IS_INTERNAL_APP = "is_internal_app";

	/**
	 * Mission keys: per-mission fields read from each missions element, plus task_list,
	 * all_mission_completed and is_game_over_today, which parseTask uses as keys of its result
	 * map.
	 */
	public static final String PLAY_TSAK_ICON = "icon";
	public static final String PLAY_TSAK_ICON_DARK = "icon_dark";
	public static final String PLAY_TSAK_COMPLETE = "complete";
	public static final String PLAY_TSAK_MISSION_TYPE = "mission_type";
	public static final String PLAY_TSAK_ALLCOMPLETE = "all_mission_completed";
	public static final String PLAY_TSAK_ISGAMEVOER = "is_game_over_today";
	public static final String PLAY_TSAK_LIST = "task_list";
	public static final String PLAY_TSAK_TARGTID = "target_id";
	public static final String PLAY_TSAK_NAME = "name";
	public static final String PLAY_TSAK_ID = "id";
	public static final String PLAY_TSAK_INFO = "description";
	
	/**
	 * Created lazily on the first getInstance call and then shared by all callers.
	 */
	private static PlayControl playControl;

	private PlayControl() {

	};

	public static PlayControl getInstance() {
		if (playControl == null) {
			playControl = new PlayControl();
		}

		return playControl;
	}

	@Override
	protected String getFilePath(String httpPath) {
		return null;
	}

	/**
	 * Decodes the reply with the platform default charset, parses it as one JSON object and
	 * dispatches on tab. A body that is not a JSON object makes the JSONObject constructor throw
	 * JSONException out of this method.
	 */
	@Override
	protected Serializable parseJson(byte[] response, byte tab) throws Exception {

		JSONObject json;
		Serializable model = null;

		String jstring = new String(response);
		json = new JSONObject(jstring);
		Log.e("cxs", "play -tab＝" + jstring);
		// Only PLAY_GAME, PLAY_DOWNLOAD_EX and PLAY_TSAK have cases; any other tab, PLAY_INFO
		// included, returns null.
		switch (tab) {
		case PLAY_GAME: {
			model = parseGameplay_list(json);
			break;
		}
		case PLAY_DOWNLOAD_EX: {
			model = parseDownload_ex(json);
			break;
		}
		case PLAY_TSAK: {
			model = parseTask(json);

		}
		}
		return model;
	}

	/**
	 * Builds one string map per apps element, in array order, copying seven fields with setString;
	 * two apps give a list of two maps. The ArrayList is cast so it can be returned as the
	 * Serializable model.
	 */
	private Serializable parseGameplay_list(JSONObject jsona) throws Exception {
		List<Map<String, String>> list;

		JSONArray ja = jsona.optJSONArray("apps");

		list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < ja.length(); ++i) {
			JSONObject json = ja.optJSONObject(i);
			Map<String, String> dt = new HashMap<String, String>();
			setString(dt, json, PACKAGE_NAME);
			setString(dt, json, ICON);
			setString(dt, json, SIZE);
			setString(dt, json, NAME);
			setString(dt, json, ID);
			setString(dt, json, MONITOR_APPLICATION_ID);
			setString(dt, json, IS_INTERNAL_APP);
			list.add(dt);

		}
		return (Serializable) list;
	}

	/**
	 * The model is just the experience field, read through getJSONString.
	 */
	private Serializable parseDownload_ex(JSONObject jsona) throws Exception {
		String experience = getJSONString(jsona, "experience");
		return experience;
	}

	/**
	 * task_list holds one map per missions element. getJSONObject throws for an element that is
	 * not an object, and getString throws JSONException when either top-level flag is absent, so
	 * both flags must be in the reply.
	 */
	private Serializable parseTask(JSONObject jsona) throws Exception {

		JSONArray jsonArray = jsona.optJSONArray("missions");
		HashMap<String, Object> allmap = new HashMap<String, Object>();
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			setString(hashMap, jsonObject, PLAY_TSAK_ICON);
			setString(hashMap, jsonObject, PLAY_TSAK_INFO);
			setString(hashMap, jsonObject, PLAY_TSAK_COMPLETE);
			setString(hashMap, jsonObject, PLAY_TSAK_ICON_DARK);
			setString(hashMap, jsonObject, PLAY_TSAK_NAME);
			setString(hashMap, jsonObject, PLAY_TSAK_MISSION_TYPE);
			setString(hashMap, jsonObject, PLAY_TSAK_ID);
			setString(hashMap, jsonObject, PLAY_TSAK_TARGTID);

			list.add(hashMap);

		}
		allmap.put(PLAY_TSAK_LIST, list);
		allmap.put(PLAY_TSAK_ALLCOMPLETE, jsona.getString(PLAY_TSAK_ALLCOMPLETE));
		allmap.put(PLAY_TSAK_ISGAMEVOER, jsona.getString(PLAY_TSAK_ISGAMEVOER));

		return allmap;

	}

	/**
	 * The reply is parsed under PLAY_GAME into the list of app maps; the two id strings are sent
	 * as given.
	 */
	public void reqMyGameList(String app_id,
			String monitor_application_id, final ModelCallback callback) {

		final String path = "/c9/monitor_applications/installed_apps_list";
		// When isReuested reports this path, nothing is sent and the callback is told through
		// doFaileOperateRepeat.
		if (isReuested(path)) {
			this.doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			OrderedArgList args = new OrderedArgList();
			args.put("internal_app_ids", app_id);
			args.put("monitor_app_ids", monitor_application_id);

			baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path,
					OFHttpProxy.Method.Get, args,
					getHttpCallback(callback, new Save2LocalCallback() {

						public void doSave(Serializable model) {

						}
					}, PLAY_GAME, path));
			OFHttpProxy.getInstance().executeRequest(baseRequest);
		}

	}

	/**
	 * Sends app_id, with action as action_type. Under PLAY_DOWNLOAD_EX the reply's experience
	 * string becomes the model. The work runs on a new thread.
	 */
	public void reqGame(final String app_id, final String action,
			final ModelCallback callback) {

		final String path = "/c9/internal_applications/start";
		if (isReuested(path)) {
			this.doFaileOperateRepeat(callback);
		} else {

			new Thread() {
				public void run() {
					// Locking on this instance keeps two reqGame threads from interleaving
					// cancelRequest, the baseRequest assignment and executeRequest.
					synchronized (PlayControl.this) {
					cancelRequest();
					OrderedArgList args = new OrderedArgList();
					Log.e("cxs", "启动 游戏 ID =" + app_id);
					args.put("app_id", app_id);
					args.put("action_type", action);

					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							path, OFHttpProxy.Method.Get, args,
							getHttpCallback(callback, new Save2LocalCallback() {

								public void doSave(Serializable model) {

								}
							}, PLAY_DOWNLOAD_EX, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
					}
				}
			}.start();

		}

	}

	/**
	 * cancelRequest runs on the caller's thread before the worker starts; the POST uses the
	 * getHttpCallback overload without a tab argument.
	 */
	public void reqGameNumber(final String app_ids,
			final ModelCallback callback) {

		final String path = "/c9/internal_applications/update_internal_apps";
		if (isReuested(path)) {
			this.doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {

					OrderedArgList args = new OrderedArgList();

					args.put("internal_app_ids", app_ids);

					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							path, OFHttpProxy.Method.Post, args,
							getHttpCallback(callback, new Save2LocalCallback() {

								public void doSave(Serializable model) {

								}
							}, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();

		}

	}

	/**
	 * Parsed under PLAY_TSAK into the mission map. Like reqGameNumber, it cancels on the caller's
	 * thread and builds and sends on a new one, without the lock that reqGame takes.
	 */
	public void reqTask(final String user_id, final ModelCallback callback) {
		final String path = "/c9/daily_missions/list";
		if (isReuested(path)) {
			this.doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					args.put("user_id", user_id);

					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							path, OFHttpProxy.Method.Get, args,
							getHttpCallback(callback, new Save2LocalCallback() {

								public void doSave(Serializable model) {

								}
							}, PLAY_TSAK, path));

					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}

	}



}
