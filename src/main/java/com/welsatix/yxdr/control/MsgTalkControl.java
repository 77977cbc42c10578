/*
 * Sends instant messages between the signed-in user and another user, polls the unread ones and
 * parses the replies into string maps. Each endpoint path embeds the signed-in user's id.
 * sendMessage and UpdateMessage each run on a new thread: they call doCacheCall with a fixed key,
 * store the request in the inherited baseRequest field and pass getHttpCallback either SEND_MSG or
 * UPDATE_MSG, the two tabs parseJson switches on. deleteMessage instead runs on the caller's
 * thread with its own HttpCallback, which never calls parseJson. For a path that isReuested
 * reports, every method calls doFaileOperateRepeat instead of sending.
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

public class MsgTalkControl extends BaseControl {	
	/**
	 * The only field kept from a send reply.
	 */
	public final static String KEY_SEND_TIME = "created_at";
	//新消息的 返回
    public final static String KEY_UPDATE_TIME = "created";
    public final static String KEY_UPDATE_CONTENT = "content";
    public final static String KEY_UPDATE_ICONURL="profile_picture_url";
    public final static String KEY_UPDATE_ID="id";
    public final static String KEY_UPDATE_USERID="user_id";
    public final static String KEY_UPDATE_USERNAME="user_name";
    
    
    /**
     * Tabs for parseJson: 0 selects parsSendmsg and 1 selects parUpdatemsg.
     */
    public final static byte SEND_MSG = 0;
    public final static byte UPDATE_MSG = 1;
    
    private static MsgTalkControl instance = new MsgTalkControl();
    public static MsgTalkControl getInstance() {
        return instance;
    }
    @Override
    protected String getFilePath(String sessionId) {
        return null;
    }
    /**
     * Decodes with the platform default charset; any tab other than SEND_MSG or UPDATE_MSG yields
     * null.
     */
    @Override
	protected Serializable parseJson(byte[] data, byte tab) throws Exception {
		String jstring = new String(data);
		JSONObject json = new JSONObject(jstring);
		Serializable obj = null;
		switch (tab) {

			case SEND_MSG:
				obj = parsSendmsg(json);
				break;
			case UPDATE_MSG:
				obj = parUpdatemsg(json);
				break;
			default:
				break;
		}
		return obj;
	}
	private Serializable parsSendmsg(JSONObject json) throws Exception
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(KEY_SEND_TIME, getJSONString(json, KEY_SEND_TIME));
		return hashMap;
	}
	/**
	 * Requires a "messages" array. Each element becomes a map of six fields under their JSON
	 * names, and an empty array gives an empty list.
	 */
	private Serializable parUpdatemsg(JSONObject json) throws Exception
	{
		JSONArray jarray = json.getJSONArray("messages");
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int index = 0; index < jarray.length(); index++)
		{
			JSONObject jsonObject = jarray.getJSONObject(index);
			Map<String, String> hashMap = new HashMap<String, String>();
			hashMap.put(KEY_UPDATE_TIME, getJSONString(jsonObject, KEY_UPDATE_TIME));
			hashMap.put(KEY_UPDATE_CONTENT, getJSONString(jsonObject, KEY_UPDATE_CONTENT));
			hashMap.put(KEY_UPDATE_ICONURL, getJSONString(jsonObject, KEY_UPDATE_ICONURL));
			hashMap.put(KEY_UPDATE_ID, getJSONString(jsonObject, KEY_UPDATE_ID));
			hashMap.put(KEY_UPDATE_USERID, getJSONString(jsonObject, KEY_UPDATE_USERID));
			hashMap.put(KEY_UPDATE_USERNAME, getJSONString(jsonObject, KEY_UPDATE_USERNAME));
			list.add(hashMap);
		}
		return list;
	}
	
	
	public void sendMessage(final String HeuserId, final String content, final ModelCallback callback) {
		// The path is built on the caller's thread from the signed-in user's id, so the repeat
		// guard applies per user and per endpoint.
		final String path = "/xp/users/" + OFHttpProxy.getInstance().getCurrentUser().userID() + "/instant_messages.json";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			new Thread() {
				public void run() {
					doCacheCall(callback, "sendmsg");
					OrderedArgList args = new OrderedArgList();
					// The bracketed names send the receiver id and content as fields of one
					// instant_message parameter group.
					args.put("instant_message[receiver_id]",HeuserId);
					args.put("instant_message[content]", content);
					BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Post, args,
							getHttpCallback(callback,new Save2LocalCallback() {
								public void doSave(Serializable model) {
								}
							}, SEND_MSG, path));
					baseRequest = request;
					OFHttpProxy.getInstance().executeRequest(request);
				};		
			}.start();
		} 
	}
	
	
	public void UpdateMessage(final String HeuserId, final ModelCallback callback) {
		// With no signed-in user, the callback fails at once on the caller's thread with
		// USER_STATUS_EXCEPTION, and no request is sent.
		if(OFHttpProxy.getInstance().getCurrentUser()==null)
		{
			callback.onFailed(BaseCallback.Status.USER_STATUS_EXCEPTION, "用户信息异常。");
		}
		else
		{
	    final String path = "/xp/users/" + OFHttpProxy.getInstance().getCurrentUser().userID() + "/instant_messages/unread_of_person";
		    
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
		} else {
			new Thread() {
				@SuppressWarnings("static-access")
				public void run() {
					doCacheCall(callback, "updatemsg");
					OrderedArgList args = new OrderedArgList();
					// The other user's id is sent as sender_id, so only messages from that person
					// are asked for.
					args.put("sender_id", HeuserId);
					BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, args,
									getHttpCallback(callback,new Save2LocalCallback() {
												public void doSave(Serializable model) {
												}
											}, UPDATE_MSG, path));
					baseRequest = request;
					OFHttpProxy.getInstance().executeRequest(request);
				};
			}.start();
		} 
		}
	}
	
	
	
		/**
		 * Marks the path itself with addRequest, and the response handler clears it with
		 * removeRequest as its first step, before either callback fires. The request is not stored
		 * in baseRequest.
		 */
		public void deleteMessage(final String HeuserId, final String content, final BaseCallback callback) {
			final String path = "/xp/users/" + OFHttpProxy.getInstance().getCurrentUser().userID() + "/instant_messages.json";
			if (isReuested(path)) {
				doFaileOperateRepeat(callback);
			} else {
				addRequest(path);
				OrderedArgList args = new OrderedArgList();
				args.put("instant_message[receiver_id]",HeuserId);
				args.put("instant_message[content]", content);
				BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Post, args,
						new HttpCallback() {
							@Override
							public void onResponse(int responseCode, byte[] responseData) {
								removeRequest(path);
								// Codes 200 through 299 count as success; the body is
								// ignored and onSuccess gets null. Any other code passes the body
								// to getServerExceptionMessage.
								if (responseCode >= 200 && responseCode < 300) {
									callback.onSuccess(null);
								} else {
									callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, BaseControl.getServerExceptionMessage(responseData));
								}
							}
						});
				OFHttpProxy.getInstance().executeRequest(request);
			}
		}
}
