/*
 * Loads the user's signed and hot game lists and sends a sign-in for one game. The two
 * reqSignInGames overloads share one server path, the cache key signinlist and the file
 * getFilePath gives for it. Each runs on a new thread and passes the response to parseJson through
 * getHttpCallback, which yields a map holding the monitored list and the hot list. reqSignIn posts
 * from the caller's thread instead, records its path with addRequest, clears it with removeRequest
 * when the response arrives, and parses the reply into a SignInResult itself.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.SignInResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：用于请求游戏列表，签到游戏
 */
public class GameSignInControl extends BaseControl {

	public static final String KEY_DATA_MONITOR_GAME = "monitor_apps";
	public static final String KEY_DATA_HOT_GAME = "hot_apps";

	public static final String KEY_SIGN_GAME_NAME = "name";
	public static final String KEY_SIGN_GAME_SING_BOSS = "is_boss";
	public static final String KEY_SIGN_GAME_ISYUANCHUANG = "is_internal_app";
	public static final String KEY_SIGN_GAME_SING_COUNT = "sign_in_count";
	public static final String KEY_SIGN_GAME_ICON = "icon";
	public static final String KEY_SIGN_GAME_ID = "id";
	
	private static final String BASE_PATH = Const.sdFileRoot + "/signin/";

	private static GameSignInControl instance = new GameSignInControl();

	private GameSignInControl() {
	}

	public static GameSignInControl getInstance() {
		return instance;
	}

	@Override
	protected String getFilePath(String fileName) {
		// Appends the key and a .b suffix to BASE_PATH, e.g. signinlist becomes Const.sdFileRoot +
		// /signin/signinlist.b.
		return BASE_PATH + fileName + ".b";
	}

	@Override
	protected String getPathFromDB(String key) {
		// Maps a key straight to the same path getFilePath builds, so a lookup by key lands on the
		// file save2LocalFile was given.
		return getFilePath(key);
	}

	@Override
	protected Serializable parseJson(byte[] data) throws Exception {
		String content = new String(data);
		Log.e("cxs", "我的游戏列表＝" + content);
		JSONObject json = new JSONObject(content);
		JSONArray jArray = null;
		JSONObject jObject = null;

		// The result has two keys, monitor_apps and hot_apps, each holding a list of maps with the
		// same six fields; both arrays must be present or getJSONArray throws and the whole parse
		// fails.
		Map<String, List<Map<String, String>>> allData = new HashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		jArray = json.getJSONArray(KEY_DATA_MONITOR_GAME);
		for (int i = 0; i < jArray.length(); i++) {
			jObject = jArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_SIGN_GAME_ID, getJSONString(jObject, "id"));
			map.put(KEY_SIGN_GAME_ICON, getJSONString(jObject, "icon"));
			map.put(KEY_SIGN_GAME_NAME, getJSONString(jObject, "name"));
			// The count is turned into display text here, e.g. sign_in_count 5 becomes 签到：5次, so
			// callers receive text rather than a number.
			map.put(KEY_SIGN_GAME_SING_COUNT,
					"签到：" + getJSONString(jObject, "sign_in_count") + "次");
			map.put(KEY_SIGN_GAME_SING_BOSS, getJSONString(jObject, "is_boss"));
			map.put(KEY_SIGN_GAME_ISYUANCHUANG,
					getJSONString(jObject, "is_internal_app"));
			list.add(map);
		}
		allData.put(KEY_DATA_MONITOR_GAME, list);

		jArray = json.getJSONArray(KEY_DATA_HOT_GAME);
		list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jArray.length(); i++) {
			jObject = jArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_SIGN_GAME_ID, getJSONString(jObject, "id"));
			map.put(KEY_SIGN_GAME_ICON, getJSONString(jObject, "icon"));
			map.put(KEY_SIGN_GAME_NAME, getJSONString(jObject, "name"));
			map.put(KEY_SIGN_GAME_SING_COUNT,
					"达人共签到：" + getJSONString(jObject, "sign_in_count") + "次");
			map.put(KEY_SIGN_GAME_SING_BOSS, getJSONString(jObject, "is_boss"));
			map.put(KEY_SIGN_GAME_ISYUANCHUANG,
					getJSONString(jObject, "is_internal_app"));
			list.add(map);
		}
		allData.put(KEY_DATA_HOT_GAME, list);

		// HashMap and ArrayList are both Serializable, which is what lets this cast hold for the
		// structure built above.
		return (Serializable) allData;
	}

	public void reqSignInGames(final String gameIds, final int page,
			final int per_page, final ModelCallback callback) {
		if (isReuested("/c9/monitor_applications/signed_apps")) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			public void run() {
				// Uses the same key, signinlist, that doSave below writes under.
				doCacheCall(callback, "signinlist");
				final OrderedArgList args = new OrderedArgList();
				args.put("ids", gameIds);
				args.put("page", String.valueOf(page));
				args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						"/c9/monitor_applications/signed_apps", OFHttpProxy.Method.Get,
						args, getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable result) {
								save2LocalFile("signinlist",getFilePath("signinlist"),result);
							}
						}, "/c9/monitor_applications/signed_apps"));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}

	/**
	 * Sends the sign-in as a POST from the calling thread. Unlike the list requests it does not
	 * call cancelRequest and keeps its request in a local variable, so the shared baseRequest
	 * field is left alone.
	 */
	public void reqSignIn(String id, String review_body,BaseCallback callback,
			boolean share2Sina, boolean share2Tencent) {
		String httpPath = "/c9/sign_in";
		if (isReuested(httpPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		addRequest(httpPath);
		OrderedArgList args = new OrderedArgList();
		// Optional arguments are added only when set: for id 7, an empty review and share2Sina
		// true, the list is sina=1 then id=7. The id is always added last.
		if(review_body!=null && !"".equals(review_body)){
			args.put("review_body", review_body);
		}
		if (share2Sina) {
			args.put("sina", "1");
		}
		if (share2Tencent) {
			args.put("tencent", "1");
		}
		args.put("id", id);

		BaseRequest baseRequest = OFHttpProxy.getInstance()
				.makeDefaultRequest(httpPath, OFHttpProxy.Method.Post, args,
						new HttpCallback() {

							@Override
							public void onResponse(int responseCode,
									byte[] responseBody) {
								// Removed first, before any branch, so the mark from addRequest is
								// cleared on success, on a server error and on a parse error
								// alike.
								removeRequest("/c9/sign_in");
								// Any code from 200 through 299 inclusive counts as success.
								if (responseCode >= 200 && responseCode < 300) {
									try {
										String content = new String(
												responseBody);
										JSONObject json = new JSONObject(
												content);
										SignInResult m = new SignInResult();
										m.setId(getJSONLong(json, "id"));
										// An id of 0 is treated as a failed sign-in and reported
										// as SERVER_EXCEPTION without reading result.
										if(m.getId() == 0){
											callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,  "签到失败");
											return;
										}
										
										// getJSONObject throws if result is absent; the outer
										// catch then reports PARSE_JSON_EXCEPTION.
										JSONObject result = json
												.getJSONObject("result");
										m.setApp_total_signed_users_count(getJSONInt(
												result, "app_total_signed_users_count"));
										m.setNeed_sign_in_count(getJSONInt(result,
												"need_sign_in_count"));
										m.setSign_in_count(getJSONInt(result,
												"sign_in_count"));

										// The experience block is optional. If reading it throws,
										// the exception is dropped, the remaining experience
										// setters are skipped and onSuccess still runs.
										try {
											JSONObject experience = result
													.getJSONObject("experience");
											m.setFirstExperience(getJSONInt(experience,
													"first"));
											m.setPerExperience(getJSONInt(experience,
													"per"));
											m.setUpbossExperience(getJSONInt(
													experience, "upboss"));
										} catch (Exception e) {
										}

										callback.onSuccess(m);
									} catch (Exception e) {
										callback.onFailed(
												BaseCallback.Status.PARSE_JSON_EXCEPTION,
												"数据解析出错");
									}
								} else {
									// Any status outside 200 to 299 goes to onFailed with the
									// message getServerExceptionMessage builds from the body.
									callback.onFailed(
											BaseCallback.Status.SERVER_EXCEPTION,
											getServerExceptionMessage(responseBody));
								}
							}

						});

		OFHttpProxy.getInstance().executeRequest(baseRequest);
	}
	
	public void reqSignIn(String id, boolean share2Sina, boolean share2Tencent, BaseCallback callback){
		// Passes a null review, so no review_body argument is sent.
		reqSignIn(id,null,callback,share2Sina,share2Tencent);
	}
	
	/**
		  * 请求访问游戏列表
		  * @param user_id 用户id
		  * @param gameIds 游戏ids
		  * @param app_id 内部游戏id
		  * @param page 页码
		  * @param per_page 每页数量
		  * @param callback 回调函数
		  */
	public void reqSignInGames(final String user_id, final String gameIds,final String app_id, final int page,
			final int per_page, final ModelCallback callback) {
		// Shares the path, the repeat check and the signinlist cache file with the shorter
		// overload, so both overloads read and overwrite the same file.
		if (isReuested("/c9/monitor_applications/signed_apps")) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			public void run() {
				doCacheCall(callback, "signinlist");
				
				OrderedArgList args = new OrderedArgList();
				// Adds user_id and internal_app_ids to the arguments the shorter overload sends.
				args.put("user_id", user_id);
				args.put("ids", gameIds);
				args.put("page", String.valueOf(page));
				args.put("internal_app_ids", app_id);
				args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						"/c9/monitor_applications/signed_apps", OFHttpProxy.Method.Get,
						args, getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable result) {
								save2LocalFile("signinlist",getFilePath("signinlist"),result);
							}
						}, "/c9/monitor_applications/signed_apps"));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}
}
