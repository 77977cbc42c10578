/*
 * Fetches, parses and deletes a user's personal message conversations and system notifications
 * through OFHttpProxy, using one shared instance returned by getInstance. Each request method
 * first asks isReuested whether its path is already in flight and, if so, fails the callback with
 * doFaileOperateRepeat. The two list requests run on a new thread: they hand cached data to the
 * callback through doCacheCall, then send a GET whose response reaches parseJson through
 * getHttpCallback, tagged with an index byte that picks the parser. The two delete methods mark
 * their path with addRequest and clear it in their own HttpCallback. Parsed results are HashMaps
 * and ArrayLists of string maps keyed by the constants below.
 */
package com.welsatix.yxdr.control;

import com.welsatix.database.TimeStampDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.utils.Encoding;
import com.welsatix.yxdr.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：获取个人消息列表
 */
public class PersonalNewsControl extends BaseControl {
	/**
	 * Index bytes passed to getHttpCallback and switched on in parseJson; DElE_PERSONAL_NEWS has
	 * no case there, so a response tagged with it parses to null.
	 */
	public static final byte PERSONAL_NOT_NEWS = 0;
	public static final byte PERSONAL_NEWS = 1;
	public static final byte SYSTEM_NEWS = 2;
	public static final byte DElE_PERSONAL_NEWS = 3;
	private static PersonalNewsControl instance = new PersonalNewsControl();
	/**
	 * Minute-precision pattern used to turn each message's epoch-seconds "created" value into
	 * display text; it is held by the instance and reused on every parse.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * A single Date reused for every message; parsPersonalNews resets it with setTime before each
	 * format call.
	 */
	private final Date date = new Date();
	


	/**
	 * Every row built from a server response gets "false" under this key.
	 */
	public static final String KEY_PERSONAL_IS_LOCAL = "is_local";// 是否测试数据

	/**
	 * These two are not final, so any code can reassign them at runtime.
	 */
	public static String KEY_ALL_NEWS = "new_messages_count";
	public static String KEY_ALL_UPDATENEWS = "unread_count";
	/**
	 * Same JSON key as KEY_ALL_UPDATENEWS; here it is read per conversation, while
	 * KEY_PERSONAL_UNREAD_COUNT holds the overall total.
	 */
	public static final String KEY_PERSONAL_COUNT = "unread_count";
	public static final String KEY_PERSONAL_ICONURL = "profile_picture_url";// 头像url
	public static final String KEY_PERSONAL_CONTENT = "content";// 内容
	public static final String KEY_PERSONAL_TIME = "created";// 时间格式X年X月X日X小时
	public static final String KEY_PERSONAL_ID = "id";// 用户id
	public static final String KEY_PERSONAL_USERID = "user_id";// 发送消息用户id
	public static final String KEY_PERSONAL_UNREAD_COUNT = "total_unread_count";// 未读消息总数
	public static final String KEY_PERSONAL_LONG_TIME = "long_time";// 时间格式1352270132		
	public static final String KEY_PERSONAL_USERNAME = "user_name";// 用户昵称
	public static final String KEY_PERSONAL_FROM_SELF = "message_form_self";// 消息是否是用户自己发送


	/**
	 * Shares the string "id" with KEY_PERSONAL_ID, so both constants address the same map entry.
	 */
	public static final String KEY_SYSTEM_ID = "id";// 用户id
	public static final String KEY_SYSTEM_SQUELCHED = "squelched";//前端记录
	public static final String KEY_SYSTEM_UESR_ICONURL = "profile_picture_url";// 用户头像url
	public static final String KEY_SYSTEM_CONTENT = "content";// 用户内容
	public static final String KEY_SYSTEM_UESR_SEX = "sex";// 用户性别
	public static final String KEY_SYSTEM_UESR_NAME = "name";// 用户昵称
	public static final String KEY_SYSTEM_UESR_ID = "user_id";// 用户id
	public static final String KEY_SYSTEM_TARGET_ID = "target_id";// 系统消息目标ID
	public static final String KEY_SYSTEM_TIME = "time";// 系统消息时间
	public static final String KEY_SYSTEM_ACTION_TYPE = "action_type";//系统消息动作类型(addfriends,groupapply,grouphandling)
	public static final String KEY_SYSTEM_SOURCE_TYPE = "source_type";//系统消息来源类型(friend,group,match)


	public static PersonalNewsControl getInstance() {
		return instance;
	}

	@Override
	protected String getFilePath(String name) {

		// This control supplies no file path.
		return null;
	}

	@Override
	protected Serializable parseJson(byte[] json, byte index) throws Exception {
		Serializable result = null;
		// Decodes the bytes with the platform default charset.
		String jstring = new String(json);
		Log.e("cxs", "json=" + jstring);
		JSONObject json1 = new JSONObject(jstring);
		// Any index without a case, including DElE_PERSONAL_NEWS, leaves result null.
		switch (index) {
		case PERSONAL_NOT_NEWS:
			result = parsPersonalNewsCount(json1);
			break;
		case PERSONAL_NEWS:
			result = parsPersonalNews(json1);
			break;

		case SYSTEM_NEWS:
			result = parsSystemNews(json1);
			break;
		}
		return result;

	}

	/**
	 * 解析消息未读数目
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	private Serializable parsPersonalNewsCount(JSONObject json)throws Exception {
		// Returns an empty map whatever the JSON holds, so the PERSONAL_NOT_NEWS path delivers no
		// counts.
		HashMap<String, String> map = new HashMap<String, String>();
		return map;
	}

	/**
	 * Returns a map with "count" set to the total unread string and "list" set to one string map
	 * per conversation; a missing "messages" array throws out of parseJson.
	 */
	private Serializable parsPersonalNews(JSONObject json) throws Exception {

		JSONArray jarray = json.getJSONArray("messages");
		HashMap<String, Object> alp = new HashMap<String, Object>();
		String json_pernews_count = getJSONString(json, KEY_PERSONAL_UNREAD_COUNT);
		alp.put("count", json_pernews_count);
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jarray.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json2 = jarray.getJSONObject(i);
			String content = getJSONString(json2, KEY_PERSONAL_CONTENT);//json解析斜杠问题
			content = Encoding.imgConvert(content);
			map.put(KEY_PERSONAL_CONTENT,content);
			// A non-empty count is wrapped for display, e.g. "3" becomes "(3)", while an empty
			// count stays empty.
			if(getJSONString(json2,KEY_PERSONAL_COUNT).equals(""))
			{
				map.put(KEY_PERSONAL_COUNT,"");
			}
			else
			{
				map.put(KEY_PERSONAL_COUNT, "("+getJSONString(json2,KEY_PERSONAL_COUNT)+")");
			}		
			map.put(KEY_PERSONAL_ICONURL, getJSONString(json2, KEY_PERSONAL_ICONURL));

			map.put(KEY_PERSONAL_ID, getJSONString(json2, KEY_PERSONAL_ID));
			// The raw seconds value is kept under long_time before "created" is overwritten with
			// formatted text.
			map.put(KEY_PERSONAL_LONG_TIME,getJSONString(json2, KEY_PERSONAL_TIME));
			// The server sends seconds and Date expects milliseconds, e.g. 1352270132 becomes
			// 1352270132000; an empty or non-numeric value makes Long.valueOf throw and fails the
			// whole parse.
			date.setTime(Long.valueOf(getJSONString(json2, KEY_PERSONAL_TIME))*1000);
			String create_time=formatter.format(date);
			map.put(KEY_PERSONAL_TIME,create_time);
			map.put(KEY_PERSONAL_USERID,getJSONString(json2, KEY_PERSONAL_USERID));
			map.put(KEY_PERSONAL_USERNAME,getJSONString(json2, KEY_PERSONAL_USERNAME));
			map.put(KEY_PERSONAL_IS_LOCAL, "false");
			
			list.add(map);
		}
		alp.put("list", list);
		return alp;
	}

	/**
	 * 解析系统消息
	 */
	private Serializable parsSystemNews(JSONObject json) throws Exception {
		// The response timestamp is stored for the current user before the list is read, and the
		// next reqSystemNews call sends this stored value back.
		int timestamp=json.getInt("timestamp");
		TimeStampDB.insertOrUpdate(OFHttpProxy.getInstance().getCurrentUser().userID(), timestamp);
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray jarray = json.getJSONArray("notifications");
		for (int i = 0; i < jarray.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json2 = jarray.getJSONObject(i);
			// The target user fields are filled only when target_user is present as an object.
			JSONObject json3=json2.optJSONObject("target_user");
			if(json3!=null){
			// The picture URL is read with KEY_PERSONAL_ICONURL, which is the same string as
			// KEY_SYSTEM_UESR_ICONURL, and the target user's "id" is stored under "user_id".
			map.put(KEY_SYSTEM_UESR_ICONURL, getJSONString(json3, KEY_PERSONAL_ICONURL));
			map.put(KEY_SYSTEM_UESR_NAME,getJSONString(json3,KEY_SYSTEM_UESR_NAME));
			map.put(KEY_SYSTEM_UESR_SEX,getJSONString(json3,KEY_SYSTEM_UESR_SEX));
			map.put(KEY_SYSTEM_UESR_ID,getJSONString(json3, KEY_PERSONAL_ID));
			}
			
			// action_type and squelched are added only when present, so code reading these maps
			// must allow for those keys being absent.
			if(json2.opt(KEY_SYSTEM_ACTION_TYPE)!=null)
			{
			map.put(KEY_SYSTEM_ACTION_TYPE, getJSONString(json2,KEY_SYSTEM_ACTION_TYPE));
			}
			map.put(KEY_SYSTEM_SOURCE_TYPE,getJSONString(json2, KEY_SYSTEM_SOURCE_TYPE));
			map.put(KEY_SYSTEM_CONTENT,getJSONString(json2,KEY_SYSTEM_CONTENT));
			map.put(KEY_SYSTEM_TARGET_ID, getJSONString(json2,KEY_SYSTEM_TARGET_ID));
			map.put(KEY_SYSTEM_TIME, getJSONString(json2, KEY_SYSTEM_TIME));
			
			if(json2.opt(KEY_SYSTEM_SQUELCHED)!=null)
			{
				map.put(KEY_SYSTEM_SQUELCHED, getJSONString(json2, KEY_SYSTEM_SQUELCHED));
			}
			map.put(KEY_PERSONAL_ID, getJSONString(json2, KEY_PERSONAL_ID));
			
			list.add(map);
		}
		return list;
	}

	/**
	 * 获取系统消息列表
	 * @param page
	 * @param per_page
	 * @param userId
	 * @param callback
	 */
	public void reqSystemNews(final String page, final String per_page,
			final String userId, final ModelCallback callback) {
		final String path = "/c9/notifications/list";
		// A second call for a path that is still in flight fails at once instead of sending a
		// duplicate request.
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			new Thread() {
				public void run() {
					// Cached data reaches the callback under the "mynews" key before the network
					// request is made.
					doCacheCall(callback, "mynews");
					OrderedArgList args = new OrderedArgList();
					args.put("user_id", userId);
					args.put("page", page);
					args.put("per_page", per_page);
					// Sends the value that parsSystemNews saved for the current user.
					args.put("timestamp", String.valueOf(TimeStampDB.query(OFHttpProxy.getInstance().getCurrentUser().userID())));
					BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(
							path, OFHttpProxy.Method.Get, args,
							getHttpCallback(callback, new Save2LocalCallback() {
								@Override
								public void doSave(Serializable response) {

								}
							}, SYSTEM_NEWS, path));
					// Only the latest list request is kept in baseRequest; each call overwrites
					// it.
					baseRequest = request;
					OFHttpProxy.getInstance().executeRequest(request);

				};
			}.start();

		}
	}


	/**
	 * 删除列表消息
	 * 
	 * @param isAll 是否删除所有的消息
	 */
	public void deleteSystemNews(final  String isAll ,
			final String id, final BaseCallback callback) {
		// The id is part of the path, so deletes of different ids can run side by side, while
		// repeats of the same id are refused until a response arrives.
		final String path = "/c9/notifications/"+id;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			// The path is marked busy before the request is sent; removeRequest in onResponse
			// clears it for every result code, so a later delete of the same path can proceed.
			addRequest(path);
			OrderedArgList args = new OrderedArgList();
			args.put("user_id", OFHttpProxy.getInstance().getCurrentUser().userID());
			args.put("delete_all",isAll);
			BaseRequest request = OFHttpProxy.getInstance()
					.makeDefaultRequest(path, OFHttpProxy.Method.Delete, args,
							new HttpCallback() {

								@Override
								public void onResponse(int resultCode,byte[] data) {
									removeRequest(path);
									// Any code from 200 through 299 counts as success.
									if (resultCode >= 200 && resultCode < 300) {
										callback.onSuccess(null);
									} else {
										// A non-2xx code reports SERVER_EXCEPTION with the message
										// extracted from the response body.
										callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,getServerExceptionMessage(data));
									}
								}
							});
			OFHttpProxy.getInstance().executeRequest(request);
		}

	}
	
	/**
	 * 删除个人消息
	 */
		public void deletePersonalNews(final String delete_userid,final BaseCallback callback)
		{
			// The path depends only on the current user, not on the receiver, so a second
			// conversation delete is refused while the first is still pending.
			final String path="/xp/users/"+OFHttpProxy.getInstance().getCurrentUser().userID()+"/instant_messages/mark_conversation";
			if(isReuested(path))
			{
				doFaileOperateRepeat(callback);
			}
			else
			{
				addRequest(path);
				OrderedArgList args=new OrderedArgList();
				args.put("receiver_id",delete_userid);
				
				BaseRequest request=OFHttpProxy.getInstance().makeDefaultRequest(path,OFHttpProxy.Method.Put,args,new HttpCallback() {
					
					@Override
					public void onResponse(int resultCode, byte[] data) {
						removeRequest(path);
						if(resultCode>=200&&resultCode< 300)
						{
							callback.onSuccess(null);
						}
						else
						{
							callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,getServerExceptionMessage(data));
						}											
					}
				});
				OFHttpProxy.getInstance().executeRequest(request);
			}
		}
	/**
	 * 个人消息列表
	 * @param callback
	 */
	public void reqPersonalNewsList(final ModelCallback callback,final String per_page) {
		// Without a current user there is no id to build the path, so the call fails with
		// USER_STATUS_EXCEPTION before any thread starts.
		if(OFHttpProxy.getInstance().getCurrentUser()==null)
		{
			callback.onFailed(BaseCallback.Status.USER_STATUS_EXCEPTION, "用户信息异常。");
			return;
		}
		final String path="/xp/users/"+OFHttpProxy.getInstance().getCurrentUser().userID()+"/instant_messages";
		if(isReuested(path))
		{
			doFaileOperateRepeat(callback);
		}
		else
		{
			new Thread(){
				public void run()
				{
					doCacheCall(callback, "reqPersonalNewsList");
					OrderedArgList args=new OrderedArgList();
					args.put("per_page",per_page);
					// Tagging with PERSONAL_NEWS routes the response through parsPersonalNews,
					// giving the callback the count-and-list map.
					BaseRequest request=OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, args,getHttpCallback(callback, new Save2LocalCallback() {
						
						@Override
						public void doSave(Serializable response) {
							
						}
					},PERSONAL_NEWS,path));
					baseRequest=request;
					OFHttpProxy.getInstance().executeRequest(request);
				}
				
			}.start();
		}
	}
		
}
