/*
 * Lists, adds and removes blocked users under one REST collection path, with no caching.
 * reqBlacklist is a paged GET guarded by the PATH key, and its reply is parsed into maps. add and
 * remove go through send, which guards by a per-user key and reports success with a null model.
 * Because the list key and the per-user keys differ, changing one user's entry does not block
 * loading the list.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单: GET /c9/black_lists 列出 (black_lists[] 每项 user_id, name, profile_picture_url, time),
 * POST /c9/black_lists 加入 (user_id), DELETE /c9/black_lists/{user_id} 移出.
 */
public class BlackListsControl extends BaseControl {

	public static final String KEY_ADDBLACKLIST_URL = "profile_picture_url";
	public static final String KEY_ADDBLACKLIST_NAME = "name";
	public static final String KEY_ADDBLACKLIST_TIME = "time";
	public static final String KEY_ADDBLACKLIST_USERID = "user_id";

	private static final String PATH = "/c9/black_lists";

	/**
	 * Created eagerly, and the private constructor keeps it the only instance, so all callers
	 * share its keys in flight.
	 */
	private static BlackListsControl instance = new BlackListsControl();

	private BlackListsControl() {
	}

	public static BlackListsControl getInstance() {
		return instance;
	}

	@Override
	protected String getFilePath(String key) {
		return null;
	}

	@Override
	protected Serializable parseJson(byte[] data) throws Exception {
		// A missing black_lists array throws and is reported as a parse failure. Each entry
		// becomes a map with the four keys, and absent fields are stored as "".
		JSONArray jsonArray = new JSONObject(new String(data)).getJSONArray("black_lists");
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			setString(map, json, KEY_ADDBLACKLIST_USERID);
			setString(map, json, KEY_ADDBLACKLIST_NAME);
			setString(map, json, KEY_ADDBLACKLIST_URL);
			setString(map, json, KEY_ADDBLACKLIST_TIME);
			list.add(map);
		}
		return list;
	}

	public void reqBlacklist(final String page, final String perPage, final ModelCallback callback) {
		if (isReuested(PATH)) {
			doFaileOperateRepeat(callback);
		} else {
			// Any earlier request held in baseRequest is cancelled before a new list load.
			cancelRequest();
			// Built before the thread starts, so PATH is already marked in flight and a second
			// call made right away is refused as a repeat.
			final HttpCallback httpCallback = getHttpCallback(callback, null, PATH);
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					args.put("page", page);
					args.put("per_page", perPage);
					// baseRequest is set on the worker thread, which lets a later cancelRequest
					// reach this list request.
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(PATH, OFHttpProxy.Method.Get, args,
							httpCallback);
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}

	public void addBlackList(String userId, BaseCallback callback) {
		OrderedArgList args = new OrderedArgList();
		args.put("user_id", userId);
		// The guard key names the user while the POST goes to the collection with user_id in the
		// body. An add and a remove for the same user therefore share one key and cannot overlap.
		send(PATH + "/" + userId, PATH, OFHttpProxy.Method.Post, args, callback);
	}

	public void removeBlackList(String userId, BaseCallback callback) {
		String path = PATH + "/" + userId;
		send(path, path, OFHttpProxy.Method.Delete, new OrderedArgList(), callback);
	}

	/**
	 * 加入或移出一个用户; 对同一个用户的请求没有返回前, 不再发出新的
	 */
	private void send(final String key, String path, OFHttpProxy.Method method, OrderedArgList args,
			final BaseCallback callback) {
		if (isReuested(key)) {
			doFaileOperateRepeat(callback);
			return;
		}
		// The key is marked here by hand because these requests do not use ModelHttpCallback. It
		// is released at the start of the reply, before the callback runs.
		addRequest(key);
		// Not stored in baseRequest, so cancelRequest leaves adds and removes alone.
		BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, method, args, new HttpCallback() {
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				removeRequest(key);
				if (responseCode >= 200 && responseCode < 300) {
					callback.onSuccess(null);
				} else {
					callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
				}
			}
		});
		OFHttpProxy.getInstance().executeRequest(request);
	}
}
