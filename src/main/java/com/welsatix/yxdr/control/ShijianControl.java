/*
 * Requests one page of posts for a tag path and turns the reply into a list of flat string maps.
 * reqShijian checks isReuested, then cancels the current request and bumps a generation counter
 * under reqLock. A worker thread sends the real request after doCacheCall. The worker sends only
 * if no newer reqShijian has bumped the counter meanwhile, so the latest call wins. parseJson
 * routes tab SHIJIAN to parsSendmsg.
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

public class ShijianControl extends BaseControl {

	public static final byte SHIJIAN = 0;

	public static final String PICTURE_URL = "picture_url";
	public static final String REVIEW_COUNT = "review_count";
	public static final String TIME = "time";

	public static final String PICTURE_URL_SMALL = "picture_url_small";
	public static final String PROFILE_PICTURE_URL = "profile_picture_url";
	
	
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "username";
	
	public static final String ISTOP = "top";
	public static final String TITLE = "title";
	
	public static final String BODY = "body";

	public static final String ID = "id";

	/**
	 * reqLock guards reqGen, cancelRequest and the build-and-send of baseRequest. reqGen numbers
	 * the reqShijian calls so an overtaken worker can tell.
	 */
	private final Object reqLock = new Object();
	private int reqGen = 0;

	private static ShijianControl instance = null;
	static {
		instance = new ShijianControl();
	}

	public static ShijianControl getInstance() {
		return instance;
	}

	@Override
	protected String getFilePath(String httpPath) {
		return null;
	}

	/**
	 * Decodes the reply with the platform default charset; any tab other than SHIJIAN returns
	 * null.
	 */
	@Override
	protected Serializable parseJson(byte[] response, byte tab) throws Exception {
		JSONObject json;
		Serializable model = null;

		String jstring = new String(response);
		json = new JSONObject(jstring);

		Log.e("cxs", "事件＝" + jstring);
		switch (tab) {
		case SHIJIAN:
			model = parsSendmsg(json);

		}
		return model;
	}

	/**
	 * Builds one map per posts element from post fields plus the nested user's id, name and
	 * profile picture; the post id goes under ID and the user id under USER_ID. Each post must
	 * carry a user object, since getJSONObject throws JSONException without one.
	 */
	private Serializable parsSendmsg(JSONObject jsona) throws Exception {
		JSONArray jsonArray = jsona.optJSONArray("posts");
		ArrayList<Map<String, String>> newthingList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			Map<String, String> newthing = new HashMap<String, String>();
			newthing.put(ID, getJSONString(json, "id"));
			newthing.put(PICTURE_URL, getJSONString(json, PICTURE_URL));
			newthing.put(PICTURE_URL_SMALL,
					getJSONString(json, PICTURE_URL_SMALL));

			JSONObject juser = json.getJSONObject("user");
			newthing.put(USER_ID, getJSONString(juser, "id"));
			newthing.put(PROFILE_PICTURE_URL,
					getJSONString(juser, PROFILE_PICTURE_URL));
			newthing.put(USER_NAME, getJSONString(juser, "name"));
			newthing.put(TITLE, getJSONString(json, TITLE));
			newthing.put(TIME, getJSONString(json, TIME));
			newthing.put(BODY, getJSONString(json, BODY));
			newthing.put(REVIEW_COUNT, getJSONString(json, REVIEW_COUNT));
			newthing.put(ISTOP, getJSONString(json, ISTOP));
			newthingList.add(newthing);
		}
		return newthingList;
	}

	public void reqShijian(final String id, final int page, final int perpage,
			final ModelCallback callback) {
		// The tag id is part of the path, so isReuested receives a different path for each tag.
		final String path = "/c9/tags/" + id;

		if (isReuested(path)) {
			this.doFaileOperateRepeat(callback);
		} else {
			final int gen;
			synchronized (reqLock) {
				cancelRequest();
				// For example, call A takes gen 1 and call B takes gen 2 before A's worker reaches
				// the check below. A's worker then sees 1 != 2 and returns without sending, so
				// only B's request goes out.
				gen = ++reqGen;
			}
			new Thread() {
				public void run() {
					// doCacheCall runs before the generation check, so an overtaken call still
					// makes it.
					doCacheCall(callback, "Shijian");
					OrderedArgList args = new OrderedArgList();
					args.put("page", String.valueOf(page));
					args.put("per_page", String.valueOf(perpage));

					// Holding reqLock through the check, the assignment and executeRequest keeps
					// another call's cancelRequest and increment from slipping between them.
					synchronized (reqLock) {
						if (gen != reqGen) {
							return;
						}
						baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
								path, OFHttpProxy.Method.Get, args,
								getHttpCallback(callback, new Save2LocalCallback() {

									public void doSave(Serializable model) {

									}
								}, SHIJIAN, path));
						OFHttpProxy.getInstance().executeRequest(baseRequest);
					}
				}
			}.start();

		}

	}
}
