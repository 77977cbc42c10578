/*
 * Loads paged lists for the current user or a given user: square posts, or comments together with
 * the post each one is on. reqNewThingList picks the endpoint and parse mode from type and refuses
 * a duplicate of the same list. It then cancels this control's previous request and sends the GET
 * from a worker thread. The reply reaches parseJson through BaseControl with a tab byte, POSTS or
 * COMMENTS, that selects which JSON shape to read. Both shapes become lists of string maps keyed
 * by other controls' constants.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.OrderedArgList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场的新鲜事列表: 全部, 我关注的, 我发布的(或某个用户发布的), @我的, 以及我评论的和评论我的.
 * 新鲜事用 GET /c9/posts/list.json (scope = all|friends|my|at_me), 返回 posts[];
 * 评论用 GET /c9/reviews/comments_list (scope = reply|comment_me), 返回 reviews[], 每条带它评论的 post.
 */
public class NewthingListControl extends BaseControl {

	public static final String TYPE_REPLY = "reply";
	public static final String TYPE_COMMENT_ME = "comment_me";

	/**
	 * Tab values passed through the tabbed callback. COMMENTS selects the reviews shape, and any
	 * other value selects the posts shape.
	 */
	private static final byte POSTS = 0;
	private static final byte COMMENTS = 1;

	private static NewthingListControl instance = new NewthingListControl();

	private NewthingListControl() {
	}

	public static NewthingListControl getInstance() {
		return instance;
	}

	@Override
	protected String getFilePath(String key) {
		return null;
	}

	@Override
	protected Serializable parseJson(byte[] data, byte tab) throws Exception {
		JSONObject json = new JSONObject(new String(data));
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A reply without the expected reviews or posts array, or a review without its post,
		// throws JSONException and is reported as a parse failure.
		if (tab == COMMENTS) {
			JSONArray jsonArray = json.getJSONArray("reviews");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jreview = jsonArray.getJSONObject(i);
				Map<String, String> comment = new HashMap<String, String>();
				comment.put(ShijianControl.ID, getJSONString(jreview, "id"));
				comment.put(ShijianControl.BODY, getJSONString(jreview, "body"));
				comment.put(ShijianControl.TIME, getJSONString(jreview, "time"));
				comment.put(ShijianControl.USER_ID, getJSONString(jreview, "user_id"));
				comment.put(ShijianControl.USER_NAME, getJSONString(jreview, "username"));
				comment.put(ShijianControl.PROFILE_PICTURE_URL, getJSONString(jreview, "profile_picture_url"));
				// 被评论的新鲜事
				JSONObject jpost = jreview.getJSONObject("post");
				// The commented post's id and text use their own keys, so they do not overwrite
				// the comment's id and body in the same map.
				comment.put("post_id", getJSONString(jpost, "id"));
				comment.put("original", getJSONString(jpost, "body"));
				comment.put(ShijianControl.PICTURE_URL_SMALL, getJSONString(jpost, "picture_url_small"));
				comment.put(ShijianControl.PICTURE_URL, getJSONString(jpost, "picture_url"));
				list.add(comment);
			}
			return list;
		}
		JSONArray jsonArray = json.getJSONArray("posts");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jpost = jsonArray.getJSONObject(i);
			Map<String, String> newthing = new HashMap<String, String>();
			newthing.put(ShijianControl.ID, getJSONString(jpost, "id"));
			newthing.put(ShijianControl.PICTURE_URL, getJSONString(jpost, ShijianControl.PICTURE_URL));
			newthing.put(ShijianControl.PICTURE_URL_SMALL, getJSONString(jpost, ShijianControl.PICTURE_URL_SMALL));
			// The user object is required here, while app below is optional.
			JSONObject juser = jpost.getJSONObject("user");
			newthing.put(ShijianControl.USER_ID, getJSONString(juser, "id"));
			newthing.put(ShijianControl.PROFILE_PICTURE_URL, getJSONString(juser, ShijianControl.PROFILE_PICTURE_URL));
			newthing.put(ShijianControl.USER_NAME, getJSONString(juser, "name"));
			newthing.put(ShijianControl.TITLE, getJSONString(jpost, ShijianControl.TITLE));
			newthing.put(ShijianControl.TIME, getJSONString(jpost, ShijianControl.TIME));
			newthing.put(ShijianControl.BODY, getJSONString(jpost, ShijianControl.BODY));
			newthing.put(ShijianControl.REVIEW_COUNT, getJSONString(jpost, ShijianControl.REVIEW_COUNT));
			newthing.put(ShijianControl.ISTOP, getJSONString(jpost, ShijianControl.ISTOP));
			// 关联的游戏, 只有带游戏的新鲜事才有app_id
			JSONObject japp = jpost.optJSONObject("app");
			// App fields are added only when app is present, so maps for posts without a game have
			// no APP_ID entry at all.
			if (japp != null) {
				newthing.put(NewthingControl.APP_ID, getJSONString(japp, "id"));
				newthing.put(NewthingControl.APP_ICON, getJSONString(japp, "icon"));
				newthing.put(NewthingControl.APP_NAME, getJSONString(japp, "name"));
				newthing.put(NewthingControl.APP_TYPE, getJSONString(japp, "category"));
			}
			list.add(newthing);
		}
		return list;
	}

	/**
	 * 当前用户看到的列表
	 */
	public void reqNewThingList(String type, int page, int pageSize, String orderBy, ModelCallback callback) {
		// If nobody is logged in, the callback has already had USER_STATUS_EXCEPTION and nothing
		// is sent.
		if (isUserLogin(callback)) {
			reqNewThingList(type, OpenFeintInternal.getInstance().getCurrentUser().userID(), page, pageSize, orderBy,
					callback);
		}
	}

	/**
	 * userId的列表, 比如type为"my"时是他发布的新鲜事
	 */
	public void reqNewThingList(final String type, final String userId, final int page, final int pageSize,
			final String orderBy, final ModelCallback callback) {
		// Only "reply" and "comment_me" use the comments endpoint. Every other type, null
		// included, is sent as a posts scope.
		final boolean comments = TYPE_REPLY.equals(type) || TYPE_COMMENT_ME.equals(type);
		final String path = comments ? "/c9/reviews/comments_list" : "/c9/posts/list.json";
		// 每种列表各算一个请求, 切换列表时取消前一个
		final String key = path + "?scope=" + type + "&user_id=" + userId;
		if (isReuested(key)) {
			doFaileOperateRepeat(callback);
		} else {
			// One baseRequest is held per control, so starting any list cancels the previous one,
			// whichever kind it was.
			cancelRequest();
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					args.put("scope", type);
					args.put("user_id", userId);
					args.put("page", String.valueOf(page));
					args.put("per_page", String.valueOf(pageSize));
					// order_by is sent only when it is non-empty; otherwise the parameter is left
					// out entirely.
					if (orderBy != null && !"".equals(orderBy)) {
						args.put("order_by", orderBy);
					}
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, args,
							getHttpCallback(callback, null, comments ? COMMENTS : POSTS, key));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}
}
