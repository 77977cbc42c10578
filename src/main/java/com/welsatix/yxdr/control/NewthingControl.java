/*
 * Sends requests to the /c9 endpoints for posts, their reviews and hot topic tags, and turns the
 * JSON replies into a Newthing or into lists of string maps. The two read methods run on a new
 * thread, store the request in baseRequest and pass a parse-type byte to getHttpCallback.
 * parseJson switches on those same byte constants to pick a parser. The write methods call
 * addRequest(path) before sending and removeRequest(path) when the response arrives, and they fall
 * back to doFaileOperateRepeat while isReuested(path) is true. Cached replies live under BASE_PATH
 * with a ".b" suffix, and CachesDB maps each url to its file path.
 */
package com.welsatix.yxdr.control;

import android.text.TextUtils;

import com.welsatix.database.CachesDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.At;
import com.welsatix.yxdr.model.Newthing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewthingControl extends BaseControl {

	// 新鲜事对象的键值对数据
	public static final String COM_ID = "id";
	/**
	 * COM_ID and the keys that follow it are used in two ways: as the JSON field read from each
	 * review and as the key in that review's map. Renaming one of them changes both the field that
	 * is read and the key that callers look up.
	 */
	public static final String COM_BODY = "body";
	public static final String COM_PROFILE_PICTURE_URL = "profile_picture_url";
	public static final String COM_TIME = "time";
	public static final String COM_USER_ID = "user_id";
	public static final String COM_USER_NAME = "username";

	public static final String COM_USER_LEVEL = "experience_level";
	public static final String COM_USER_LEVEL_ICON = "experience_level_icon";

	/**
	 * These are the keys of Newthing.getmap(). The JSON fields actually read are icon, id, name
	 * and category, so only APP_TYPE has the same name as its JSON field.
	 */
	public static final String APP_NAME = "app_name";
	public static final String APP_ICON = "app_icon";
	public static final String APP_ID = "app_id";
	public static final String APP_TYPE = "category";

	// 热门事件对象的键值对数据
	public static final String NEWTHING_SHIJIAN_LIST_NAME = "name";

	// 用来区别接口的处理类型
	public static final byte NEWTHING_DETAIL = 0; // 新鲜事详情
	/**
	 * parseJson has cases only for NEWTHING_DETAIL and NEWTHING_SHIJIAN_LIST. Any other byte, this
	 * one included, leaves the result null.
	 */
	public static final byte NEWTHING_SHIJIAN_LIST = 1; // 热门事件列表
	public static final byte NEWTHING_SHIJIAN_LIST_DETAIL = 2; // 热门事件列表详情

	/**
	 * Cache files for this class sit in a "newthings/" folder under Const.sdFileRoot.
	 */
	private static final String BASE_PATH = Const.sdFileRoot + "newthings/";

	/**
	 * 获取单实例
	 */

	private static NewthingControl instace = new NewthingControl();

	/**
	 * Returns the instance created when the class loads. The private constructor means no other
	 * instance can be made.
	 */
	public static NewthingControl getInstance() {
		return instace;
	}

	private NewthingControl() {

	}

	@Override
	protected String getFilePath(String path) {
		// For example, getFilePath("NewthingShijianList") gives BASE_PATH +
		// "NewthingShijianList.b".
		return BASE_PATH + path + ".b";
	}

	@Override
	protected String getPathFromDB(String url) {
		// Reads the url-to-file mapping that doInsert2DB writes.
		return CachesDB.queryUrl(url);
	}

	@Override
	protected Serializable parseJson(byte[] jsonByte, byte parseType)
			throws Exception {
		// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
		String jstring = new String(jsonByte);
		JSONObject json = new JSONObject(jstring);
		Log.e("cxs", "新鲜事"+ jstring);

		Serializable result = null;
		switch (parseType) {
		case NEWTHING_DETAIL:
			result = parseNewthingDetail(json);
			break;
		case NEWTHING_SHIJIAN_LIST:
			result = parseNewthingShijianList(json);
			break;

		}
		return result;
	}

	/**
	 * Builds a Newthing in three stages. First the reviews, which must parse. Then the post block,
	 * whose errors are caught. Last the page totals, which must be present.
	 */
	private Serializable parseNewthingDetail(JSONObject newthingjson)
			throws Exception {
		Newthing newthing = new Newthing();
		// Each review is added to the list object that getCommentsList returns.
		ArrayList<Map<String, String>> list = newthing.getCommentsList();
		
		Log.d("zqt", "newthingjson: " + newthingjson);

		// getJSONArray throws when "reviews" is missing, and that exception fails the whole parse
		// through parseJson.
		JSONArray reviewsArray = newthingjson.getJSONArray("reviews");

		for (int i = 0; i < reviewsArray.length(); i++) {
			JSONObject jsReviewsItem = reviewsArray.getJSONObject(i);
			HashMap<String, String> comments = new HashMap<String, String>();
			comments.put(COM_ID, jsReviewsItem.optString(COM_ID));
			comments.put(COM_BODY, getJSONString(jsReviewsItem, COM_BODY));
			comments.put(COM_PROFILE_PICTURE_URL,
					getJSONString(jsReviewsItem, COM_PROFILE_PICTURE_URL));
			// time and user_id use getString, so a review without them fails the whole parse. id
			// uses optString, which gives "" when the field is missing.
			comments.put(COM_TIME, jsReviewsItem.getString(COM_TIME));
			comments.put(COM_USER_ID, jsReviewsItem.getString(COM_USER_ID));
			comments.put(COM_USER_NAME,
					getJSONString(jsReviewsItem, COM_USER_NAME));

			list.add(comments);
		}
		// 获取post集合
		try {

			// Inside this try, any exception stops the rest of the block without reporting
			// anything. Fields set before the failing step keep their values, and later ones stay
			// as constructed. For example, a post without "user" leaves the user fields, app, ats
			// and tags unread.
			JSONObject postObj = newthingjson.getJSONObject("post");
			newthing.setId(getJSONString(postObj, "id"));
			newthing.setContent(getJSONString(postObj, "body"));
			newthing.setPictureUrl(getJSONString(postObj, "picture_url"));
			newthing.setPictureUrlsmall(getJSONString(postObj,
					"picture_url_small"));
			newthing.setTime(getJSONString(postObj, "time"));
			newthing.setTitle(getJSONString(postObj, "title"));
			newthing.setReviewCount(getJSONInt(postObj, "review_count"));
			// 取User对象
			JSONObject jsUserObj = postObj.getJSONObject("user");
			newthing.setUserId(getJSONString(jsUserObj, "id"));
			newthing.setUserName(getJSONString(jsUserObj, "name"));
			newthing.setUserIcon(getJSONString(jsUserObj, "profile_picture_url"));
			newthing.setUserLevel(getJSONString(jsUserObj, "experience_level"));
			newthing.setUserLevelIcon(getJSONString(jsUserObj,
					"experience_level_icon"));

			// 应用信息的内容
			if (postObj.opt("app") != null) {

				// Reached only when post has an "app" key, because opt returns null when the key
				// is absent.
				JSONObject js_app = postObj.getJSONObject("app");
				newthing.getmap().put(NewthingControl.APP_ICON,
						getJSONString(js_app, "icon"));
				newthing.getmap().put(NewthingControl.APP_ID,
						getJSONString(js_app, "id"));
				newthing.getmap().put(NewthingControl.APP_NAME,
						getJSONString(js_app, "name"));
				newthing.getmap().put(NewthingControl.APP_TYPE,
						getJSONString(js_app, "category"));

			}

			// ats and tags are read from the top-level object, not from post.
			JSONArray ats = newthingjson.getJSONArray("ats");
			for (int i = 0; i < ats.length(); i++) {
				JSONObject at = ats.getJSONObject(i);
				newthing.getAts().add(
						new At(at.getLong("user_id"), at.getString("source")));
			}

			JSONArray shijians = newthingjson.getJSONArray("tags");
			for (int i = 0; i < shijians.length(); i++) {
				JSONObject shijian = shijians.getJSONObject(i);
				// The tag name is wrapped in '#'. For example, id 7 with name "abc" becomes At(7,
				// "#abc#").
				newthing.getShijian().add(
						new At(shijian.getLong("id"), "#"
								+ shijian.getString("name") + "#"));
			}
			
		} catch (Exception e) {

		}

		// These lines run after the try, so a missing total_pages or total_entries fails the parse
		// even when the post block was skipped.
		newthing.setTotalPages(newthingjson.getInt("total_pages"));
		newthing.setTotalEntries(newthingjson.getInt("total_entries"));

		return newthing;
	}

	/**
	 * Keeps only each topic's name, giving a list of one-entry maps such as [{"name": "x"},
	 * {"name": "y"}].
	 */
	private Serializable parseNewthingShijianList(JSONObject newthingjson)
			throws Exception {
		ArrayList<HashMap<String, String>> all_list = new ArrayList<HashMap<String, String>>();
		// 取热门事件列表
		JSONArray jArray = newthingjson.getJSONArray("hot_topics");
		// 循环取出每一个事件的json对象
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jsonGame = jArray.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(NEWTHING_SHIJIAN_LIST_NAME,
					getJSONString(jsonGame, NEWTHING_SHIJIAN_LIST_NAME));
			all_list.add(map);
		}

		return all_list;
	}

	@Override
	protected void doInsert2DB(String url, String fullPath) {
		// Records the url and the file path that getPathFromDB later looks up.
		CachesDB.insert(url, fullPath);
	}

	/**
	 * 获取新鲜事详情
	 * 
	 * @param id
	 *            新鲜事ID
	 * @param reqPage
	 *            请求的页码
	 * @param reqCount
	 *            每页条数
	 * @param callback
	 *            回调函数
	 */
	public void reqDetails(final long id,final int reqPage,final int reqCount,
			final ModelCallback callback) {
		// The path is also the key passed to isReuested.
		final String path = "/c9/posts/"+id;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			// cancelRequest runs before the new thread starts, and that thread then replaces
			// baseRequest with the new request.
			cancelRequest();
			new Thread() {
				@Override
				public void run() {
					String cacheFileName = "newthingDetails" + id + "_"
							+ reqPage;
				
					OrderedArgList args = new OrderedArgList();
					// The page number and page size are sent as the page and per_page arguments.
					args.put("per_page", String.valueOf(reqCount));
					args.put("page", String.valueOf(reqPage));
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
												}
											}, NEWTHING_DETAIL, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);

				}
			}.start();
		}
	}
	
	/**
	 * 发表新鲜事评论
	 * @param newthingId 要评论的新鲜事id
	 * @param content 内容
	 * @param reviewId 要回复的评论id，为空时直接评论新鲜事
	 * @param callback 回调
	 */
	public void publishedNewThingComment(long newthingId,String content,String reviewId,final BaseCallback callback){
		// publishedXComment uses the same path, so a pending call of either one routes the other
		// to doFaileOperateRepeat.
		final String path = "/c9/reviews";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			// The path is marked before the request is built. removeRequest is the first step of
			// onResponse, so the path is released on success, on a server error and on a JSON
			// error alike.
			addRequest(path);

			OrderedArgList args = new OrderedArgList();
			args.put("review[post_id]", String.valueOf(newthingId));
			args.put("review[body]", content);
			// A null or empty reviewId posts a comment on the post itself. Any other value sends a
			// reply with source_type post_comment and the given comment_id.
			if (TextUtils.isEmpty(reviewId)) {
				args.put("review[source_type]", "post");
			} else {
				args.put("review[source_type]", "post_comment");
				args.put("review[comment_id]", reviewId);
			}

			args.put("from", "weibo");
			BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(
					path, OFHttpProxy.Method.Post, args, new HttpCallback() {

						@Override
						public void onResponse(int statusCode, byte[] responseBody) {
							removeRequest(path);
							// Any status from 200 through 299 counts as success.
							if (statusCode >= 200 && statusCode < 300) {
								try {
									String jstring = new String(responseBody);
									JSONObject json = new JSONObject(jstring);
									
									// 新鲜事评论成功后返回经验值
									String experience = getJSONString(json, "experience");
									callback.onSuccess(experience);
								} catch (JSONException e) {
									callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION,
											"JSON解析出错");
								}
							} else {
								callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,
										getServerExceptionMessage(responseBody));
							}
						}
					});
			OFHttpProxy.getInstance().executeRequest(request);
		}
	}
	/**
	 * Unlike publishedNewThingComment, the caller supplies the post id as a string, the
	 * source_type and an optional from. A success calls onSuccess with null and does not read the
	 * reply body.
	 */
	public void publishedXComment(final String id, String body,String sourceType,final String from, final BaseCallback callback) {
		// The check runs before isReuested and addRequest, so an empty body never marks the path
		// as pending and no request is sent.
		if(body==null || "".equals(body)){//如必要的内容为空，直接失败
			callback.onFailed(BaseCallback.Status.PARAMETER_EXCEPTION,
					"参数异常");
		}else{
			
			
			final String path = "/c9/reviews";
			if (isReuested(path)) {
				doFaileOperateRepeat(callback);
			} else {
				addRequest(path);
				OrderedArgList args = new OrderedArgList();
				args.put("review[post_id]", id);
				args.put("review[body]", body);
				args.put("review[source_type]", sourceType);
				// When from is null the argument is left out entirely.
				if(from != null){
					args.put("from", from);
				}
				BaseRequest request = OFHttpProxy.getInstance()
						.makeDefaultRequest(path, OFHttpProxy.Method.Post, args,
								new HttpCallback() {

									@Override
									public void onResponse(int statusCode,
											byte[] responseBody) {
										removeRequest(path);
										if (statusCode >= 200
												&& statusCode < 300) {
											// 成功的回调就行了
										
												callback.onSuccess(null);	

										} else {
											callback.onFailed(
													BaseCallback.Status.SERVER_EXCEPTION,
													getServerExceptionMessage(responseBody));
										}
									}
								});
				OFHttpProxy.getInstance().executeRequest(request);// 运行代码
			}	
		}
		
        
	}

	/**
	 * 发表新鲜事
	 * @param body 帖子内容
	 * @param picPath 图片地址
	 * @param callback 回调
	 * @param postToSina 是否同步到新浪微博
	 * @param postTX 是否同步到腾讯微博
	 */
	public void publishedNewThing(String body,String picPath,final BaseCallback callback,boolean postToSina,boolean postTX) {
		// Always sends source_type "weibo".
		published(body, picPath, "weibo", callback, postToSina, postTX);
	}

	/**
	 * 发表新鲜事，有图片地址时带图上传
	 * @param body
	 * @param picPath
	 * @param sourceType
	 * @param callback
	 */
	public void published(String body,String picPath,String sourceType, final BaseCallback callback,boolean postToSina,boolean postTX) {
		// A null or empty body fails here, before the path is marked.
		if(body==null || "".equals(body)){//如必要的内容为空，直接失败
			callback.onFailed(BaseCallback.Status.PARAMETER_EXCEPTION,
					"参数异常");
		}else{

			Log.e("cxs", "body="+body);
			// Only the literal text "&amp" is replaced, e.g. "x&ampy" becomes "x&y".
			String bodyParam = body.replace("&amp", "&");
			Log.e("cxs", "body2="+bodyParam);
			final String path = "/c9/posts";
			if (isReuested(path)) {
				doFaileOperateRepeat(callback);
			} else {
				addRequest(path);
				
				// The same callback handles both the upload branch and the plain POST branch, so
				// both report experience the same way.
				final HttpCallback httpCallback = new HttpCallback() {
					@Override
					public void onResponse(int statusCode, byte[] responseBody) {
						removeRequest(path);
						if (statusCode >= 200 && statusCode < 300) {
							try {
								String jstring = new String(responseBody);
								JSONObject json = new JSONObject(jstring);
								
								// 发表新鲜事成功后返回经验值
								String experience = getJSONString(json, "experience");
								callback.onSuccess(experience);
							} catch (JSONException e) {
								callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION,
										"JSON解析出错");
							}
						} else {
							callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,
									getServerExceptionMessage(responseBody));
						}
					}
					
				};
				
				// A non-empty picPath sends a multipart upload through uploadProfile, with the
				// file in part post[picture] typed image/jpeg. Otherwise the form goes as a plain
				// POST through executeRequest.
				if (picPath != null && !picPath.equals("")) {
				
					String url = "/c9/posts";
					OrderedArgList args = new OrderedArgList();
					args.put("post[body]", bodyParam);
					args.put("post[source_type]", sourceType);
					// The sina and tencent flags are added only when true, with the value "1".
					if (postToSina) {
						args.put("sina", "1");
					}
					if (postTX) {
						args.put("tencent", "1");
					}
					OFHttpProxy.getInstance().uploadProfile(url,
							args, picPath, "post[picture]", "image/jpeg",
							httpCallback);
					
				} else {
					
					OrderedArgList args = new OrderedArgList();
					args.put("post[body]", bodyParam);
					args.put("post[source_type]", sourceType);
					if (postToSina) {
						args.put("sina", "1");
					}
					if (postTX) {
						args.put("tencent", "1");
					}
					BaseRequest request = OFHttpProxy.getInstance()
							.makeDefaultRequest(path, OFHttpProxy.Method.Post, args,
									httpCallback);

					OFHttpProxy.getInstance().executeRequest(request);
					
				}


			}	
		}
		
        
	}


	public void reqNewthingShijianList(final ModelCallback callback) {

		final String path = "/c9/tags/hot_topics_list";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			// Like reqDetails, this cancels through cancelRequest before the thread reassigns
			// baseRequest.
			cancelRequest();
			new Thread() {
				@Override
				public void run() {
					String cacheFileName = "NewthingShijianList";
					// doCacheCall runs on the worker thread with the cache name before the network
					// request is built.
					doCacheCall(callback, cacheFileName);
					OrderedArgList args = new OrderedArgList();
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							path, OFHttpProxy.Method.Get, args,
							getHttpCallback(callback, new Save2LocalCallback() {
								@Override
								public void doSave(Serializable model) {
									// The parsed model is written to BASE_PATH +
									// "NewthingShijianList.b", the same name just passed to
									// doCacheCall.
									save2LocalFile("NewthingShijianList",
											getFilePath("NewthingShijianList"),
											model);
								}
							}, NEWTHING_SHIJIAN_LIST, path));

					OFHttpProxy.getInstance().executeRequest(baseRequest);

				}
			}.start();
		}
	}


}
