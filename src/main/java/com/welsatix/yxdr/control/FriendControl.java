/*
 * Loads friend lists, friend-request lists and id-to-name maps from the server, and deletes
 * friends, accepts friend requests and ignores friend requests, all through one shared instance.
 * Each load method checks isReuested and cancelRequest. It then builds a GET on a new thread,
 * passing one of the FUNCTION_ codes through getHttpCallback so that parseJson picks the right
 * parser. The list and request loads also offer cached data first and save the parsed model to a
 * file keyed by user and page. The delete, accept and ignore methods register their path with
 * addRequest, send the request from the calling thread, and update SquareView's stored friends
 * after some successful responses.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.view.SquareView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendControl extends BaseControl {
	/**
	 * Cache files live here, e.g. mark "friendlist7_2" is saved as Const.sdFileRoot +
	 * "firend/friendlist7_2.b".
	 */
	private static final String BASE_PATH = Const.sdFileRoot + "firend/";
	private static FriendControl instance = new FriendControl();

	private FriendControl() {
	}

	public static FriendControl getInstance() {
		return instance;
	}

	/**
	 * These codes travel with each request and pick the parser in parseJson; 2 is not defined.
	 */
	private static final byte FUNCTION_FIRENDLIST = 0;
	private static final byte FUNCTION_FIRENDREQUEST = 1;
	private static final byte FUNCTION_FIRENDNAMELIST = 3;

	public static final String KEY_USER_ICON = "profile_picture_url";
	public static final String KEY_USER_ID = "id";
	public static final String KEY_USER_LEVEL = "experience_level";
	public static final String KEY_USER_LEVEL_ICON = "experience_level_icon";
	public static final String KEY_USER_NAME = "name";
	public static final String KEY_USER_PHOTO_COUNT = "photos_count";
	public static final String KEY_USER_BLOG_COUNT = "weibos_count";
	public static final String KEY_USER_SIGNIN_COUNT = "total_sign_in_count";
	public static final String KEY_USER_GAME_COUNT = "total_apps_count";
	public static final String KEY_USER_STATUS = "friendship_status";

	public static final String KEY_DATA_FRIEND_LIST = "friends";
	/**
	 * KEY_DATA_REQUEST_LIST and KEY_REQUEST_ID have the same value, so the map from
	 * parseFriendRequest stores its list under the same key name that each entry uses for its
	 * request id.
	 */
	public static final String KEY_DATA_REQUEST_LIST = "request_id";
	public static final String KEY_DATA_REQUEST_COUNT = "request_count";
	public static final String KEY_REQUEST_ID = "request_id";

	@Override
	protected String getFilePath(String name) {
		return BASE_PATH + name + ".b";
	}

	@Override
	protected String getPathFromDB(String key) {
		// No database lookup: the key maps straight to the file path that save2LocalFile was given
		// via getFilePath(mark).
		return getFilePath(key);
	}

	@Override
	protected Serializable parseJson(byte[] jsonData, byte funtion)
			throws Exception {
		Serializable serializable = null;
		String jstring = new String(jsonData);
		JSONObject json = new JSONObject(jstring);
		// Codes 0, 1 and 3 each pick a parser; any other code returns null.
		switch (funtion) {
		case FUNCTION_FIRENDLIST:
			serializable = parseFriendList(json);
			break;
		case FUNCTION_FIRENDREQUEST:
			serializable = parseFriendRequest(json);
			break;
		case FUNCTION_FIRENDNAMELIST:
			serializable = parseFriendNameList(json);
			break;
		default:
			break;
		}
		return serializable;
	}

	private Serializable parseFriendNameList(JSONObject json) throws Exception {
		// Maps each user's id to their name. A repeated id keeps the last name seen. A missing
		// "users" array makes org.json throw.
		JSONArray jarray = json.getJSONArray("users");
		HashMap<String, String> users = new HashMap<String, String>();
		for (int index = 0; index < jarray.length(); index++) {
			JSONObject user = jarray.getJSONObject(index);
			users.put(getJSONString(user, KEY_USER_ID),
					getJSONString(user, KEY_USER_NAME));
		}
		return users;
	}

	/**
	 * Returns a map holding the list of user maps under "friends" and, when it can be read, the
	 * pending-request count under "request_count".
	 */
	protected Serializable parseFriendList(JSONObject json) throws Exception {
		ArrayList<Map<String, String>> friendlist = new ArrayList<Map<String, String>>();
		HashMap<String, Object> allMap = new HashMap<String, Object>();
		JSONArray jarray = json.getJSONArray("users");
		for (int index = 0; index < jarray.length(); index++) {
			JSONObject job = jarray.getJSONObject(index);
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put(KEY_USER_ID, getJSONString(job, KEY_USER_ID));
			hashmap.put(KEY_USER_ICON, getJSONString(job, KEY_USER_ICON));
			hashmap.put(KEY_USER_LEVEL, getJSONString(job, KEY_USER_LEVEL));
			hashmap.put(KEY_USER_NAME, getJSONString(job, KEY_USER_NAME));
			hashmap.put(KEY_USER_LEVEL_ICON,
					getJSONString(job, KEY_USER_LEVEL_ICON));
			hashmap.put(KEY_USER_GAME_COUNT,
					getJSONString(job, KEY_USER_GAME_COUNT));
			hashmap.put(KEY_USER_SIGNIN_COUNT,
					getJSONString(job, KEY_USER_SIGNIN_COUNT));
			hashmap.put(KEY_USER_BLOG_COUNT,
					getJSONString(job, KEY_USER_BLOG_COUNT));
			hashmap.put(KEY_USER_PHOTO_COUNT,
					getJSONString(job, KEY_USER_PHOTO_COUNT));
			hashmap.put(KEY_USER_STATUS, getJSONString(job, KEY_USER_STATUS));
			friendlist.add(hashmap);
		}
		// The count is optional; if reading it throws, the result simply lacks "request_count".
		try {
			String count = getJSONString(json, "friend_requests_count");
			allMap.put(KEY_DATA_REQUEST_COUNT, count);
		} catch (Exception e) {
		}
		allMap.put(KEY_DATA_FRIEND_LIST, friendlist);
		return allMap;
	}

	/**
	 * Returns a map holding the request list under "request_id" and the total_entries value under
	 * "request_count".
	 */
	protected Serializable parseFriendRequest(JSONObject json) throws Exception {
		HashMap<String, Object> allMap = new HashMap<String, Object>();
		ArrayList<Map<String, String>> friendlist = new ArrayList<Map<String, String>>();
		JSONArray jarray = json.getJSONArray("friend_requests");
		for (int index = 0; index < jarray.length(); index++) {
			JSONObject job = jarray.getJSONObject(index);
			HashMap<String, String> hashmap = new HashMap<String, String>();
			// The request's own id is read from the outer entry before job is replaced by its
			// nested "user" object, which supplies every other field.
			hashmap.put(KEY_REQUEST_ID, getJSONString(job, KEY_USER_ID));
			job = job.getJSONObject("user");
			hashmap.put(KEY_USER_ID, getJSONString(job, KEY_USER_ID));
			hashmap.put(KEY_USER_ICON, getJSONString(job, KEY_USER_ICON));
			hashmap.put(KEY_USER_LEVEL, getJSONString(job, KEY_USER_LEVEL));
			hashmap.put(KEY_USER_NAME, getJSONString(job, KEY_USER_NAME));
			hashmap.put(KEY_USER_LEVEL_ICON,
					getJSONString(job, KEY_USER_LEVEL_ICON));
			hashmap.put(KEY_USER_GAME_COUNT,
					getJSONString(job, KEY_USER_GAME_COUNT));
			hashmap.put(KEY_USER_SIGNIN_COUNT,
					getJSONString(job, KEY_USER_SIGNIN_COUNT));
			hashmap.put(KEY_USER_BLOG_COUNT,
					getJSONString(job, KEY_USER_BLOG_COUNT));
			hashmap.put(KEY_USER_PHOTO_COUNT,
					getJSONString(job, KEY_USER_PHOTO_COUNT));
			hashmap.put(KEY_USER_STATUS, getJSONString(job, KEY_USER_STATUS));
			friendlist.add(hashmap);
		}
		try {
			String count = getJSONString(json, "total_entries");
			allMap.put(KEY_DATA_REQUEST_COUNT, count);
		} catch (Exception e) {
		}
		allMap.put(KEY_DATA_REQUEST_LIST, friendlist);
		return allMap;
	}

	public void reqFriendList(final String userid, final String page,
			final String per_page, final ModelCallback callback) {

		// The endpoint path alone is the repeat-request key, so a pending friend-list load blocks
		// one for a different user or page.
		if (isReuested("/c9/friends")) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					// E.g. user "7" and page "2" give "friendlist7_2"; per_page is not in the
					// mark, so different page sizes share one cache file.
					final String mark = "friendlist" + userid + "_" + page;
					doCacheCall(callback, mark);
					OrderedArgList args = new OrderedArgList();
					args.put("user_id", userid);
					args.put("page", page);
					// The same flag is sent by reqFriendNameList.
					args.put("for_friends_list_page_optimization", "true");
					args.put("per_page", per_page);
					baseRequest = OFHttpProxy.getInstance()
							.makeDefaultRequest(
									"/c9/friends",
									OFHttpProxy.Method.Get,
									args,
									getHttpCallback(callback,
											new Save2LocalCallback() {
												@Override
												public void doSave(
														Serializable model) {
													save2LocalFile(
															mark,
															getFilePath(mark),
															model);
												}
											}, FUNCTION_FIRENDLIST,
											"/c9/friends"));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}

	/**
	 * Unlike the other loads, this one offers no cached data first.
	 */
	public void reqFriendNameList(final String userid,
			final ModelCallback callback) {
		final String path = "/c9/friends/list_all";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					args.put("user_id", userid);
					args.put("for_friends_list_page_optimization", "true");
					baseRequest = OFHttpProxy.getInstance()
							.makeDefaultRequest(
									path,
									OFHttpProxy.Method.Get,
									args,
									getHttpCallback(callback,
											new Save2LocalCallback() {
												// The save hook does nothing, so the id-to-name map
												// is never written to a file.
												@Override
												public void doSave(
														Serializable model) {
												}
											}, FUNCTION_FIRENDNAMELIST, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}

	public void reqMyFriendList(final String page, final String per_page,
			final ModelCallback callback) {
		// Runs only when isUserLogin passes for this callback; the current user's id then takes
		// the place of userid.
		if (isUserLogin(callback)) {
			reqFriendList(OpenFeintInternal.getInstance().getCurrentUser()
					.userID(), page, per_page, callback);
		}
	}

	public void reqFriendRequest(final String page, final ModelCallback callback) {
		if (isReuested("/c9/friend_requests.json")) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					// The mark holds the current user's id and the page, for example
					// "friendrequest7_3" for user "7" and page "3", so the cache is keyed by user.
					final String mark = "friendrequest"
							+ (OpenFeintInternal.getInstance().getCurrentUser() == null ? ""
									: OpenFeintInternal.getInstance().getCurrentUser().userID())
							+ "_" + page;
					doCacheCall(callback, mark);
					OrderedArgList args = new OrderedArgList();
					args.put("format", "json");
					args.put("page", page);
					baseRequest = OFHttpProxy.getInstance()
							.makeDefaultRequest(
									"/c9/friend_requests.json",
									OFHttpProxy.Method.Get,
									args,
									getHttpCallback(callback,
											new Save2LocalCallback() {
												@Override
												public void doSave(
														Serializable model) {
													save2LocalFile(
															mark,
															getFilePath(mark),
															model);
												}
											}, FUNCTION_FIRENDREQUEST,
											"/c9/friend_requests.json"));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}

	public void deleteFriend(final String userId,
			final BaseCallback callback) {
		// The friend's id forms part of the path, so deletes of different friends are checked for
		// repeats separately.
		final String path = "/c9/friends/"+userId;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			addRequest(path);
			OrderedArgList args = new OrderedArgList();
			args.put("friend_id", userId);
			BaseRequest request = OFHttpProxy.getInstance()
					.makeDefaultRequest(path, OFHttpProxy.Method.Delete, args,
							new HttpCallback() {
								@Override
								public void onResponse(int responseCode,
										byte[] responseBody) {
									removeRequest(path);
									// Codes from 200 to 299 count as success.
									if (responseCode >= 200 && responseCode < 300) {
										callback.onSuccess(null);
										// After the success callback, the friend is also removed
										// from SquareView's stored preferences.
										SquareView.removeFriendInPreferences(userId);
									} else {
										callback.onFailed(
												BaseCallback.Status.SERVER_EXCEPTION,
												getServerExceptionMessage(responseBody));
									}
								}
							});
			OFHttpProxy.getInstance().executeRequest(request);
		}
	}

	public void acceptFriendRequest(final String requestId, final String userId, final String username, final BaseCallback callback) {
		final String path = "/c9/friend_requests/accept";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			addRequest(path);
			OrderedArgList args = new OrderedArgList();
			// A real request id is sent as "id". A null, "" or "-1" id sends "all"="any" instead,
			// which acceptAllFriendRequest relies on.
			if(requestId!=null&&!"".equals(requestId)&&!"-1".equals(requestId))
				args.put("id", requestId);
			else
				args.put("all", "any");
			BaseRequest request = OFHttpProxy.getInstance()
					.makeDefaultRequest(path, OFHttpProxy.Method.Post, args,
							new HttpCallback() {
								@Override
								public void onResponse(int responseCode,
										byte[] responseBody) {
									removeRequest(path);
									if (responseCode >= 200 && responseCode < 300) {
										callback.onSuccess(null);
										// The same test picks the local update: one accepted
										// request adds that user with their name, while accepting
										// all rebuilds the list through SquareView.initFriendList.
										if(requestId!=null&&!"".equals(requestId)&&!"-1".equals(requestId))
											SquareView.addFriendInPreferences(userId,username);
										else
											SquareView.initFriendList();
									} else {
										callback.onFailed(
												BaseCallback.Status.SERVER_EXCEPTION,
												getServerExceptionMessage(responseBody));
									}
								}
							});
			OFHttpProxy.getInstance().executeRequest(request);
		}
	}

	public void acceptAllFriendRequest(final BaseCallback callback) {
		// Passes null for every id, so the "all" branch is taken and no single user is added
		// locally.
		acceptFriendRequest(null,null,null, callback);
	}

	public void ignoreFriendRequest(final String userId, final BaseCallback callback) {
		final String path = "/c9/friend_requests/ignore";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			addRequest(path);
			OrderedArgList args = new OrderedArgList();
			// The value of userId is sent as "id" under the same rule as acceptFriendRequest:
			// null, "" or "-1" sends "all"="any" instead.
			if(userId!=null&&!"".equals(userId)&&!"-1".equals(userId))
				args.put("id", userId);
			else
				args.put("all", "any");
			BaseRequest request = OFHttpProxy.getInstance()
					.makeDefaultRequest(path, OFHttpProxy.Method.Post, args,
							new HttpCallback() {
								@Override
								public void onResponse(int responseCode,
										byte[] responseBody) {
									removeRequest(path);
									if (responseCode >= 200 && responseCode < 300) {
										// No local friend data changes on success here, unlike
										// accept and delete.
										callback.onSuccess(null);
									} else {
										callback.onFailed(
												BaseCallback.Status.SERVER_EXCEPTION,
												getServerExceptionMessage(responseBody));
									}
								}
							});
			OFHttpProxy.getInstance().executeRequest(request);
		}
	}

	public void ignoreAllFriendRequest(final BaseCallback callback) {
		// A null id takes the "all" branch of ignoreFriendRequest.
		ignoreFriendRequest(null,callback);
	}
}
