/*
 * Fetches, parses, caches and posts photo-album data on a server through the shared OFHttpProxy.
 * Each read request checks isReuested for its path and calls cancelRequest, then on a new thread
 * calls doCacheCall with a mark built from ids and page and sends the request through
 * getHttpCallback with a byte function code. parseJson later uses that code to pick a parser, and
 * the Save2LocalCallback writes the model to a file in the photo directory named from the same
 * mark. Upload, comment, praise and delete call addRequest on their path before sending and
 * removeRequest first thing in their response handler. A single eager instance is reached through
 * getInstance.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.PhotoDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册操作
 * 
 */
public class PhotoControl extends BaseControl {

	/**
	 * Root directory for every cache file this control writes; getFilePath appends the mark and a
	 * ".b" suffix to it.
	 */
	private static final String BASE_PATH = Const.sdFileRoot + "photo/";

	/**
	 * Created when the class loads, and the constructor is private, so getInstance always returns
	 * this one object.
	 */
	private static PhotoControl instace = new PhotoControl();

	public static PhotoControl getInstance() {
		return instace;
	}

	private PhotoControl() {
	}

	@Override
	protected String getFilePath(String name) {
		// Example: mark "photomain12_3" becomes BASE_PATH + "photomain12_3.b", so a cache read and
		// write that use the same mark hit the same file.
		return BASE_PATH + name + ".b";
	}

	@Override
	protected String getPathFromDB(String key) {
		// The key maps straight to a file under BASE_PATH with no lookup, so keys and marks share
		// one naming scheme.
		return getFilePath(key);
	}

	@Override
	protected Serializable parseJson(byte[] jsonData, byte funtion) throws Exception {
		// new String(byte[]) decodes with the platform default charset, and the body must be one
		// JSON object or the constructor below throws out of parseJson.
		String jstring = new String(jsonData);
		JSONObject jobject = new JSONObject(jstring);
		// Every parsed response is logged in full at error level under the tag "cxs".
		Log.e("cxs", "相册＝" + jstring);
		Serializable serializable = null;
		// The byte matches the FUNCTION_ constant each request method passes to getHttpCallback,
		// and codes 0 to 3 each select one parser. Any other code returns null.
		switch (funtion) {
		case FUNCTION_PHOTO_MAINPAGE:
			serializable = parsePhotoMainPage(jobject);
			break;
		case FUNCTION_PHOTO_DETAILS:
			serializable = parsePhotoDetails(jobject);
			break;
		case FUNCTION_PHOTO_NEWLIST:
			serializable = parsePhotoList_new(jobject);
			break;
		case FUNCTION_PHOTO_COMMENTS:
			serializable = parsePhotoComments_new(jobject);
			break;
		default:
			break;
		}
		return serializable;
	}

	/**
	 * These names serve both as JSON field names read from the response and as keys in the maps
	 * the parsers return.
	 */
	public static final String KEY_PHOTO_ID = "id";
	public static final String KEY_PHOTO_TOPIC = "topic";
	public static final String KEY_PHOTO_PICTURE_URL = "picture_url";

	/**
	 * Function code 0, passed by reqPhotoMainPage.
	 */
	private static final byte FUNCTION_PHOTO_MAINPAGE = 0;
	/**
	 * 解析相册首页信息
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public Serializable parsePhotoMainPage(JSONObject json) throws Exception {
		// Builds one map per entry of the "photos" array, in array order, holding id, topic and
		// picture_url. An empty array gives an empty list, and a missing "photos" array makes
		// getJSONArray throw, which fails the whole parse.
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray jarry = json.getJSONArray("photos");
		for (int index = 0; index < jarry.length(); index++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jobject = jarry.getJSONObject(index);
			map.put(KEY_PHOTO_ID, getJSONString(jobject, KEY_PHOTO_ID));
			map.put(KEY_PHOTO_TOPIC, getJSONString(jobject, KEY_PHOTO_TOPIC));
			map.put(KEY_PHOTO_PICTURE_URL, getJSONString(jobject, KEY_PHOTO_PICTURE_URL));
			list.add(map);
		}
		return list;
	}
	/**
	 * Function code 1, passed by reqPhotoDetails.
	 */
	private static final byte FUNCTION_PHOTO_DETAILS = 1;
	public static final String KEY_PHOTO_REVIEW_TIME = "time";// 评论时间
	public static final String KEY_PHOTO_REVIEW_USER_BODY = "body";// 评论内容
	public static final String KEY_PHOTO_REVIEW_USER_ID = "user_id";// 评论用户的ID
	public static final String KEY_PHOTO_REVIEW_USER_NAME = "username";// 评论用户的用户名
	public static final String KEY_PHOTO_REVIEW_USER_PROFILE_PICTURE_URL = "profile_picture_url";// 评论用户的头像
	/**
	 * 解析相册对应的信息
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public Serializable parsePhotoDetails(JSONObject json) throws Exception {
		// Each section sits in its own try block and swallows failures, so a missing "photo",
		// "user", "previous", "next" or "reviews" leaves only those fields unset. Fields set
		// before a failure inside a section stay set.
		PhotoDetails photoDetails = new PhotoDetails();
		try {
			JSONObject jphoto = json.getJSONObject("photo");
			photoDetails.setId(getJSONString(jphoto, KEY_PHOTO_ID));
			photoDetails.setPicture_url(getJSONString(jphoto, KEY_PHOTO_PICTURE_URL));
			photoDetails.setTopic(getJSONString(jphoto, KEY_PHOTO_TOPIC));
			photoDetails.setReviewed(getJSONString(jphoto, "reviewed"));
			// Page totals come from the top-level object, while the other fields in this block
			// come from the nested "photo" object.
			photoDetails.setReviewTotalPages(getJSONString(json, "total_pages"));
			photoDetails.setReviewTotalEntries(getJSONString(json, "total_entries"));
			photoDetails.setTotalCount(getJSONString(jphoto, "total_count"));
			photoDetails.setPosition(getJSONString(jphoto, "position"));
			photoDetails.setTime(getJSONString(jphoto, "time"));
		} catch (Exception e) {
		}
		try {
			JSONObject juser = json.getJSONObject("user");
			// The uploader's id and name come from the "user" object. A photo without one still
			// parses.
			photoDetails.setUserId(getJSONString(juser, "id"));
			photoDetails.setUserName(getJSONString(juser, "name"));
		} catch (Exception e) {
		}
		try {
			// The neighbouring photos are optional. When "previous" or "next" is absent, its id
			// and picture URL stay unset.
			JSONObject jprevious = json.getJSONObject("previous");
			photoDetails.setPreId(getJSONString(jprevious, "id"));
			photoDetails.setPrePictureUrl(getJSONString(jprevious, "picture_url"));
		} catch (Exception e) {
		}
		try {
			JSONObject jnext = json.getJSONObject("next");
			photoDetails.setNextId(getJSONString(jnext, "id"));
			photoDetails.setNextPictureUrl(getJSONString(jnext, "picture_url"));
		} catch (Exception e) {
		}
		// Review maps are appended to the list returned by getCommentsList and never set back, so
		// they reach the returned PhotoDetails only through that returned list.
		ArrayList<Map<String, String>> list = photoDetails.getCommentsList();
		try {
			JSONArray jreviews = json.getJSONArray("reviews");
			// If one review element fails, the reviews added before it stay in the list and the
			// rest are dropped.
			for (int index = 0; index < jreviews.length(); index++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jobject = jreviews.getJSONObject(index);
				map.put(KEY_PHOTO_REVIEW_USER_ID, getJSONString(jobject, KEY_PHOTO_REVIEW_USER_ID));
				map.put(KEY_PHOTO_REVIEW_TIME, getJSONString(jobject, KEY_PHOTO_REVIEW_TIME));
				map.put(KEY_PHOTO_REVIEW_USER_BODY, getJSONString(jobject, KEY_PHOTO_REVIEW_USER_BODY));
				map.put(KEY_PHOTO_REVIEW_USER_NAME, getJSONString(jobject, KEY_PHOTO_REVIEW_USER_NAME));
				map.put(KEY_PHOTO_REVIEW_USER_PROFILE_PICTURE_URL, getJSONString(jobject,
						KEY_PHOTO_REVIEW_USER_PROFILE_PICTURE_URL));
				list.add(map);
			}
		} catch (Exception e) {
		}
		return photoDetails;
	}

	/**
	 * Row keys for parsePhotoList_new. Several share JSON names with the KEY_ constants above, but
	 * each parser uses only its own set.
	 */
	public static final String FUNCTION_PHOTO_NEWLIST_USER_NAME = "name";// 用户名称

	public static final String FUNCTION_PHOTO_NEWLIST_USER_ICON = "profile_picture_url";// 用户头像

	public static final String FUNCTION_PHOTO_NEWLIST_TIME = "time";// 上传时间

	public static final String FUNCTION_PHOTO_NEWLIST_TOPIC = "topic";// 相册描述

	public static final String FUNCTION_PHOTO_NEWLIST_COMMENTS = "comments_count";// 相册的评论数

	public static final String FUNCTION_PHOTO_NEWLIST_PRAISES = "praises_count";// 相册赞数

	public static final String FUNCTION_PHOTO_NEWLIST_IMG = "picture_url";// 相片显示地址

	public static final String FUNCTION_PHOTO_NEWLIST_USER_ID = "user_id";// 用户ID

	public static final String FUNCTION_PHOTO_NEWLIST_ID = "id";// 相片ID

	public static final String FUNCTION_PHOTO_NEWLIST_ISPRAISES = "praised";// 是否赞
	/**
	 * Function code 2, passed by reqPhotoMainPage_New.
	 */
	private static final byte FUNCTION_PHOTO_NEWLIST = 2;

	/**
	 * 新的相册信息列表
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public Serializable parsePhotoList_new(JSONObject json) throws Exception {
		// Unlike parsePhotoDetails, nothing here is caught. A missing "photos" array, or an entry
		// without a "user" object, fails the whole list.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray jsonArray = json.getJSONArray("photos");
		for (int i = 0; i < jsonArray.length(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			hashMap.put(FUNCTION_PHOTO_NEWLIST_TOPIC, getJSONString(jsonObject, FUNCTION_PHOTO_NEWLIST_TOPIC));
			// The time is stored with the fixed prefix "上传于：" already attached. For example, time
			// "10:30" is stored as "上传于：10:30", ready for display.
			hashMap.put(FUNCTION_PHOTO_NEWLIST_TIME, "上传于：" + getJSONString(jsonObject, FUNCTION_PHOTO_NEWLIST_TIME));
			JSONObject js_uesr = jsonObject.getJSONObject("user");
			hashMap.put(FUNCTION_PHOTO_NEWLIST_USER_ICON, getJSONString(js_uesr, FUNCTION_PHOTO_NEWLIST_USER_ICON));
			hashMap.put(FUNCTION_PHOTO_NEWLIST_USER_NAME, getJSONString(js_uesr, FUNCTION_PHOTO_NEWLIST_USER_NAME));
			// The user's "id" field is stored under the "user_id" key, so rows use the same key
			// name as the comment maps.
			hashMap.put(FUNCTION_PHOTO_NEWLIST_USER_ID, getJSONString(js_uesr, "id"));
			hashMap.put(FUNCTION_PHOTO_NEWLIST_PRAISES, getJSONString(jsonObject, FUNCTION_PHOTO_NEWLIST_PRAISES));
			hashMap.put(FUNCTION_PHOTO_NEWLIST_COMMENTS, getJSONString(jsonObject, FUNCTION_PHOTO_NEWLIST_COMMENTS));
			hashMap.put(FUNCTION_PHOTO_NEWLIST_ID, getJSONString(jsonObject, FUNCTION_PHOTO_NEWLIST_ID));
			hashMap.put(FUNCTION_PHOTO_NEWLIST_ISPRAISES, getJSONString(jsonObject, FUNCTION_PHOTO_NEWLIST_ISPRAISES));
			hashMap.put(FUNCTION_PHOTO_NEWLIST_IMG, getJSONString(jsonObject, FUNCTION_PHOTO_NEWLIST_IMG));
			// Every row gets this entry set to the string "false", whatever the response contains.
			// It is not read from the JSON.
			hashMap.put("pinglun_visalbe", "false");
			list.add(hashMap);
		}
		return list;
	}

	public static final String FUNCTION_PHOTO_COMMENTS_CONTENT = "body";// 评论内容

	public static final String FUNCTION_PHOTO_COMMENTS_ICON = "profile_picture_url";// 评论用户头像

	public static final String FUNCTION_PHOTO_COMMENTS_ID = "id";// 评论ID

	public static final String FUNCTION_PHOTO_COMMENTS_TIME = "time";// 评论时间

	public static final String FUNCTION_PHOTO_COMMENTS_USERID = "user_id";// 评论用户ID

	public static final String FUNCTION_PHOTO_COMMENTS_USERNAME = "username";// 评论用户名称

	/**
	 * Function code 3, passed by reqPhotoComments.
	 */
	private static final byte FUNCTION_PHOTO_COMMENTS = 3;

	/**
	 * 新的相片评论数据列表
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public Serializable parsePhotoComments_new(JSONObject json) throws Exception {
		// Each review is read flat, with user id, name and icon taken from the review itself and
		// no nested user object. A missing "reviews" array throws.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray jsonArray = json.getJSONArray("reviews");
		for (int i = 0; i < jsonArray.length(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			hashMap.put(FUNCTION_PHOTO_COMMENTS_CONTENT, getJSONString(jsonObject, FUNCTION_PHOTO_COMMENTS_CONTENT));
			hashMap.put(FUNCTION_PHOTO_COMMENTS_ICON, getJSONString(jsonObject, FUNCTION_PHOTO_COMMENTS_ICON));
			hashMap.put(FUNCTION_PHOTO_COMMENTS_ID, getJSONString(jsonObject, FUNCTION_PHOTO_COMMENTS_ID));
			hashMap.put(FUNCTION_PHOTO_COMMENTS_TIME, getJSONString(jsonObject, FUNCTION_PHOTO_COMMENTS_TIME));
			hashMap.put(FUNCTION_PHOTO_COMMENTS_USERID, getJSONString(jsonObject, FUNCTION_PHOTO_COMMENTS_USERID));
			hashMap.put(FUNCTION_PHOTO_COMMENTS_USERNAME, getJSONString(jsonObject, FUNCTION_PHOTO_COMMENTS_USERNAME));
			list.add(hashMap);
		}
		return list;
	}

	/**
	 * 相册首页数据请求
	 * 
	 * @param page
	 *            请求页
	 * @param per_page
	 *            请求数量
	 * @param callback
	 */
	public void reqPhotoMainPage(String page, String per_page, final ModelCallback callback) {
		// The logged-in user's id is used. When isUserLogin returns false, no request is made here
		// and only isUserLogin has received the callback.
		if (isUserLogin(callback)) {
			reqPhotoMainPage(OpenFeintInternal.getInstance().getCurrentUser().userID(), page, per_page,
					callback);
		}
	}

	/**
	 * 相册首页数据请求
	 * 
	 * @param userid
	 *            用户id
	 * @param page
	 *            请求页
	 * @param per_page
	 *            请求数量
	 * @param callback
	 */
	public void reqPhotoMainPage(final String userid, final String page, final String per_page,
			final ModelCallback callback) {
		// A null userid is sent to the current-user overload, which looks up the logged-in user's
		// id and calls back into this method with it.
		if (userid == null) {
			reqPhotoMainPage(page, per_page, callback);
		} else {
			// The repeat check uses the same fixed path string that is later passed to
			// getHttpCallback, so both refer to one key.
			if (isReuested("/c9/photos/list")) {
				doFaileOperateRepeat(callback);
			} else {
				// The prior request is cancelled before the new thread starts. The cache call, the
				// argument building and the send all happen off the caller's thread.
				cancelRequest();
				new Thread() {
					@Override
					public void run() {
						// Example: userid "12" and page "3" give mark "photomain12_3". doCacheCall
						// and save2LocalFile both get this mark, so the cache read and the cache
						// write address the same file.
						final String mark = "photomain" + userid + "_" + page;
						doCacheCall(callback, mark);
						OrderedArgList list = new OrderedArgList();
						list.put("user_id", userid);
						list.put("page", page);
						list.put("per_page", per_page);
						// The request is stored in the inherited baseRequest field rather than a
						// local, from inside the worker thread.
						baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/photos/list", OFHttpProxy.Method.Get,
								list,
								getHttpCallback(callback,
										new Save2LocalCallback() {
											@Override
											public void doSave(Serializable model) {
												// The model is saved under the mark and file path of
												// this request's user and page, so each page has its
												// own cache file.
												save2LocalFile(mark, getFilePath(mark), model);
											}
										}, FUNCTION_PHOTO_MAINPAGE, "/c9/photos/list"));
						OFHttpProxy.getInstance().executeRequest(baseRequest);
					}
				}.start();
			}
		}
	}

	/**
	 * 相册具体内容请求
	 * 
	 * @param photoId
	 *            相册id
	 * @param page
	 *            请求页
	 * @param per_page
	 *            请求数量
	 * @param callback
	 */
	public void reqPhotoDetails(final String photoId, final String page, final String per_page,
			final ModelCallback callback) {
		// The photo id is part of the path, so the repeat check and the request are per photo. Id
		// "7" gives "/c9/photos/7".
		final String path = "/c9/photos/" + photoId;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				@Override
				public void run() {
					// Example: photo "7" and page "2" give "photoDetails7_2", kept apart from the
					// list marks by its prefix.
					final String mark = "photoDetails" + photoId + "_" + page;
					doCacheCall(callback, mark);
					OrderedArgList list = new OrderedArgList();
					list.put("page", page);
					list.put("per_page", per_page);
					// Only paging goes in the arguments, because the photo id already travels in
					// the path.
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, list,
							getHttpCallback(callback, new Save2LocalCallback() {
								@Override
								public void doSave(Serializable model) {
									save2LocalFile(mark, getFilePath(mark), model);
								}
							}, FUNCTION_PHOTO_DETAILS, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}

	/**
	 * 相册上传
	 * 
	 * @param topic
	 * @param photoPath
	 * @param is_square
	 * @param post_body
	 * @param callback
	 */
	public void reqUploadPhoto(String topic, String photoPath, String is_square, String post_body,
			final BaseCallback callback) {
		// A null or empty file path fails at once with PARAMETER_EXCEPTION, before any path is
		// marked as in flight.
		if (photoPath == null || "".equals(photoPath)) {
			callback.onFailed(BaseCallback.Status.PARAMETER_EXCEPTION, "参数错误");
		} else {
			if (isReuested("/c9/photos")) {
				doFaileOperateRepeat(callback);
			} else {
				// The path is marked before sending, and nothing is cached or cancelled for an
				// upload.
				addRequest("/c9/photos");
				final HttpCallback httpCallback = new HttpCallback() {
					@Override
					public void onResponse(int responseCode, byte[] responseBody) {
						// The path is cleared first so it is freed on success, on server error and
						// on a JSON failure alike.
						removeRequest("/c9/photos");
						// Only 2xx responses are treated as success.
						if (responseCode >= 200 && responseCode < 300) {
							try {
								String jstring = new String(responseBody);
								JSONObject jobject = new JSONObject(jstring);
								// The success value is the "experience" field of the response.
								String experience = getJSONString(jobject, "experience");
								callback.onSuccess(experience);
							} catch (JSONException e) {
								// Only JSONException is caught here, and it maps to
								// PARSE_JSON_EXCEPTION.
								callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION, "JSON解析出错");
							}
						} else {
							callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,
									getServerExceptionMessage(responseBody));
						}
					}
				};
				OrderedArgList list = new OrderedArgList();
				list.put("photo[topic]", topic);
				// The user id comes from OFHttpProxy's current user, whereas reqPhotoMainPage
				// reads it from OpenFeintInternal.
				list.put("photo[user_id]", OFHttpProxy.getInstance().getCurrentUser().userID());
				// The is_square argument is sent under the name share_to_weibo.
				list.put("share_to_weibo", is_square);
				list.put("post_body", post_body);
				// The file goes as multipart field photo[picture] with type image/jpeg. No
				// executeRequest call follows, unlike the other methods.
				OFHttpProxy.getInstance().uploadProfile("/c9/photos", list, photoPath,
						"photo[picture]", "image/jpeg", httpCallback);
			}
		}
	}

	/**
	 * 填加评论
	 * 
	 * @param photoId
	 * @param content
	 * @param callback
	 */
	public void publishedPhotoComment(String photoId, String content, final BaseCallback callback) {
		// Comments and praises share the "/c9/reviews" key, so one pending comment or praise
		// blocks the other through this check.
		if (isReuested("/c9/reviews")) {
			doFaileOperateRepeat(callback);
		} else {
			addRequest("/c9/reviews");
			OrderedArgList argList = new OrderedArgList();
			argList.put("review[photo_id]", photoId);
			argList.put("review[body]", content);
			argList.put("review[source_type]", "photo");
			// A local baseRequest shadows the inherited field, and cancelRequest is not called, so
			// an earlier read request is not cancelled by posting.
			BaseRequest baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/reviews",
					OFHttpProxy.Method.Post, argList, new HttpCallback() {
						@Override
						public void onResponse(int responseCode, byte[] responseBody) {
							removeRequest("/c9/reviews");
							if (responseCode >= 200 && responseCode < 300) {
								try {
									String jstring = new String(responseBody);
									JSONObject jobject = new JSONObject(jstring);
									// As with uploads, success reports the "experience" string
									// from the response body.
									String experience = getJSONString(jobject, "experience");
									callback.onSuccess(experience);
								} catch (JSONException e) {
									callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION, "JSON解析出错");
								}
							} else {
								callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,
										getServerExceptionMessage(responseBody));
							}
						}
					});
			OFHttpProxy.getInstance().executeRequest(baseRequest);
		}
	}

	/**
	 * 删除相片
	 * 
	 * @param photoId
	 * @param callback
	 */
	public void reqDeletePhoto(String photoId, final BaseCallback callback) {
		// The path is the same string reqPhotoDetails uses for this photo id, so both go through
		// the same isReuested key.
		final String path = "/c9/photos/" + photoId;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			addRequest(path);
			OrderedArgList argList = new OrderedArgList();
			BaseRequest baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Delete,
					argList, new HttpCallback() {
						@Override
						public void onResponse(int responseCode, byte[] responseBody) {
							removeRequest(path);
							if (responseCode >= 200 && responseCode < 300) {
								// Success carries null, and the response body is not read.
								callback.onSuccess(null);
							} else {
								callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,
										getServerExceptionMessage(responseBody));
							}
						}
					});
			OFHttpProxy.getInstance().executeRequest(baseRequest);
		}
	}

	/**
	 * 对一个相片赞
	 * 
	 * @param photoId
	 * @param content
	 * @param callback
	 */
	public void publishedPhotoPraise(String photoId, String content, final BaseCallback callback) {
		if (isReuested("/c9/reviews")) {
			doFaileOperateRepeat(callback);
		} else {
			addRequest("/c9/reviews");
			OrderedArgList argList = new OrderedArgList();
			argList.put("review[photo_id]", photoId);
			argList.put("review[body]", content);
			argList.put("review[source_type]", "photo");
			// This field is the only argument that differs from publishedPhotoComment, which sends
			// no usage value.
			argList.put("review[usage]", "1");
			BaseRequest baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/reviews",
					OFHttpProxy.Method.Post, argList, new HttpCallback() {
						@Override
						public void onResponse(int responseCode, byte[] responseBody) {
							removeRequest("/c9/reviews");
							if (responseCode >= 200 && responseCode < 300) {
								// Unlike a comment, a praise reports null on success and parses no
								// JSON.
								callback.onSuccess(null);
							} else {
								callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,
										getServerExceptionMessage(responseBody));
							}
						}
					});
			OFHttpProxy.getInstance().executeRequest(baseRequest);
		}
	}

	/**
	 * 新的相册首页数据请求
	 * 
	 * @param userid
	 * @param page
	 * @param per_page
	 * @param callback
	 */
	public void reqPhotoMainPage_New(final String userid, final int page, final int per_page,
			final ModelCallback callback) {
		// The path is fixed, so the repeat check covers every user and page of this list at once.
		final String path = "/c9/photos/new_list";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				@Override
				public void run() {
					// This mark uses its own prefix, so it does not share a cache file with
					// reqPhotoMainPage for the same user and page, whose parsed shape differs.
					final String mark = "photonewlist" + userid + "_" + page;
					doCacheCall(callback, mark);
					OrderedArgList list = new OrderedArgList();
					list.put("user_id", userid);
					// The int page and size are sent as decimal strings. The same int page goes
					// into the mark above.
					list.put("page", String.valueOf(page));
					list.put("per_page", String.valueOf(per_page));
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, list,
							getHttpCallback(callback, new Save2LocalCallback() {
								@Override
								public void doSave(Serializable model) {
									save2LocalFile(mark, getFilePath(mark), model);
								}
							}, FUNCTION_PHOTO_NEWLIST, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}

	/**
	 * 请求相片评论数据
	 * 
	 * @param photoid
	 * @param page
	 * @param per_page
	 * @param callback
	 */
	public void reqPhotoComments(final String photoid, final int page, final int per_page,
			final ModelCallback callback) {
		// The path does not include the photo id, so a pending comments request for one photo also
		// blocks requests for any other photo.
		final String path = "/c9/photos/comments_list";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				@Override
				public void run() {
					// Example: photo "7" and page 2 give "comments_list7_2", so each photo and
					// page gets its own cache file.
					final String mark = "comments_list" + photoid + "_" + page;
					doCacheCall(callback, mark);
					OrderedArgList list = new OrderedArgList();
					// Here the photo id goes in the arguments, unlike reqPhotoDetails, which puts
					// it in the path.
					list.put("photo_id", photoid);
					list.put("page", String.valueOf(page));
					list.put("per_page", String.valueOf(per_page));
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, list,
							getHttpCallback(callback, new Save2LocalCallback() {
								@Override
								public void doSave(Serializable model) {
									save2LocalFile(mark, getFilePath(mark), model);
								}
							}, FUNCTION_PHOTO_COMMENTS, path));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			}.start();
		}
	}
}
