/*
 * Fetches one news-feed item together with a page of its reviews, and posts new reviews to an
 * item, all through one shared instance. reqDynamicDetails first offers any cached copy under a
 * key built from the id and page. It then sends a GET on a background thread; parseJson turns the
 * body into a DynamicDetails model, which is saved to the file named by getFilePath.
 * publishedNewFeedComment sends a POST and reports only success or failure. Both methods refuse a
 * call whose path isReuested still reports as pending.
 */
package com.welsatix.yxdr.control;

import com.welsatix.database.CachesDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.model.DynamicDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicDetailsControl extends BaseControl{

	public static final String KEY_REVIEWS_BODY = "body";
	public static final String KEY_REVIEWS_USER_ICON = "profile_picture_url";
	public static final String KEY_REVIEWS_USER_ID = "user_id";
	public static final String KEY_REVIEWS_USER_NAME = "username";
	public static final String KEY_REVIEWS_USER_TIME = "time";
	private static final String BASE_PATH = Const.sdFileRoot
	+ "/dynamicdetails/";

	private static DynamicDetailsControl instace = new DynamicDetailsControl();

	public static DynamicDetailsControl getInstance() {
	return instace;
	}

	private DynamicDetailsControl() {
	}

	@Override
	protected String getFilePath(String name) {
	// Names the cache file for a mark, e.g. "dynamicDetails42_1" gives Const.sdFileRoot +
	// "/dynamicdetails/dynamicDetails42_1.b".
	return BASE_PATH + name + ".b";
	}

	@Override
	protected void doInsert2DB(String key, String filePath) {
	CachesDB.insert(key, filePath);
	}

	@Override
	protected String getPathFromDB(String key) {
	// Unlike FriendControl, the stored path is looked up in CachesDB by key, which is the same
	// table doInsert2DB writes to.
	return CachesDB.queryUrl(key);
	}

	@Override
	protected Serializable parseJson(byte[] jsonData) throws Exception {
		String jstring = new String(jsonData);
		JSONObject json = new JSONObject(jstring);

		DynamicDetails dynamicDetails = new DynamicDetails();
		// total_entries is read outside both try blocks, so anything thrown here leaves parseJson;
		// the fixed text suffix is appended to whatever value comes back.
		dynamicDetails.setTotalCommentsCount(getJSONString(json,"total_entries")+"条评论");
		// A failure anywhere in news_feed is swallowed, so the fields after the failing read stay
		// unset, but the reviews below are still parsed.
		try {
			JSONObject newsfeed = json.getJSONObject("news_feed");
			dynamicDetails.setTime(getJSONString(newsfeed, "time"));
			dynamicDetails.setTargetType(getJSONString(newsfeed, "target_type"));
			//评论数量
			dynamicDetails.setReviewCount(getJSONString(newsfeed, "review_count")+"条评论");
			JSONObject jtarget = newsfeed.getJSONObject("target");
			dynamicDetails.setTargetId(getJSONString(jtarget, "id"));
			dynamicDetails.setText(getJSONString(jtarget, "content"));
			dynamicDetails.setText1(getJSONString(jtarget, "text1"));
			dynamicDetails.setText2(getJSONString(jtarget, "text2"));
			JSONObject juser = newsfeed.getJSONObject("user");

			dynamicDetails.setUserId(getJSONString(juser, "id"));
			dynamicDetails.setUserName(getJSONString(juser, "name"));
			dynamicDetails.setProfilePictureUrl(getJSONString(juser,
					"profile_picture_url"));
		} catch (Exception e) {
		}
		//评论列表
		ArrayList<Map<String,String>> commentsLsit = dynamicDetails.getCommentsList();
		try
		{
			// Each review becomes a map keyed by the KEY_REVIEWS_ constants and is added to the
			// model's own list; a failure part-way ends the loop but keeps the reviews already
			// added.
			JSONArray jArray= json.getJSONArray("reviews");
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject jcom=jArray.getJSONObject(i);
				HashMap<String, String> map=new HashMap<String, String>();
				map.put(KEY_REVIEWS_BODY, getJSONString(jcom, "body"));
				map.put(KEY_REVIEWS_USER_TIME, getJSONString(jcom, "time"));
				map.put(KEY_REVIEWS_USER_ICON, getJSONString(jcom,KEY_REVIEWS_USER_ICON));
				map.put(KEY_REVIEWS_USER_ID, getJSONString(jcom,KEY_REVIEWS_USER_ID));
				map.put(KEY_REVIEWS_USER_NAME, getJSONString(jcom,KEY_REVIEWS_USER_NAME));
				commentsLsit.add(map);
			}
			
		} catch (Exception e) {
		}
		return dynamicDetails;
	}
	
	public void reqDynamicDetails(final String id,final  int page,final int per_page,final  ModelCallback callback)
	{
		// This path serves as the key for the repeat-request check and is also the tag passed to
		// getHttpCallback.
		final String path = "/c9/news_feeds/" + id;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					// The mark keys both the cache lookup and the saved file, e.g. id "42" and
					// page 1 give "dynamicDetails42_1"; per_page is not part of it.
					final String mark = "dynamicDetails" + id + "_" + page ;
					// Cached data is offered before the network request is built, so a caller can
					// be answered from cache and then again from the network.
					doCacheCall(callback, mark);
					OrderedArgList args = new OrderedArgList();
					args.put("page", "" + page);
					args.put("per_page",  "" + per_page);
					// The request is stored in the inherited baseRequest field before it is
					// executed.
					baseRequest = OFHttpProxy.getInstance()
							.makeDefaultRequest(
									path,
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
											}, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
		
	}
	
	
	
	public void publishedNewFeedComment(String newsFeedId, String content,
			final BaseCallback callback) {
		final String path = "/c9/reviews";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			// Marks the path as pending; the response handler removes it before calling back, so a
			// second comment is refused only while one is in flight.
			addRequest(path);
			OrderedArgList args = new OrderedArgList();
			args.put("review[news_feed_id]", newsFeedId);
			args.put("review[body]", content);
			args.put("review[source_type]", "news_feed");
			// Unlike reqDynamicDetails, this request is built and executed on the calling thread,
			// and its response body is only read for an error message.
			BaseRequest request = OFHttpProxy.getInstance()
					.makeDefaultRequest(path, OFHttpProxy.Method.Post, args,
							new HttpCallback() {
								@Override
								public void onResponse(int responseCode,
										byte[] responseBody) {
									removeRequest(path);
									// Any code from 200 to 299 counts as success, which
									// reports a null model.
									if (responseCode >= 200
											&& responseCode < 300) {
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

}
