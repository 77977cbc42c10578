/*
 * Static helpers that build GET requests through the OFHttpProxy singleton, execute them and turn
 * the responses into RequestCallback calls. Each treats a status from 200 to 299 as success and
 * parses the JSON body. A JSON error or any other status becomes onFailed with a message. Results
 * are passed as Object, and the caller casts them to List<UserInfo>, List<Prop> or the token
 * String depending on the request.
 */
package com.welsatix.gmsdk.service;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.YXDRApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKServiceRequest {

	public static void sameGameFriendsRequest(String gameID, final RequestCallback callback) {
		OrderedArgList args = new OrderedArgList();
		args.put("app_id", gameID);
		BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(
				"/c9/internal_applications/friends_list", OFHttpProxy.Method.Get, args, new HttpCallback() {
					
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				// Any 2xx status counts as success; a 204 with an empty body still fails, because
				// parsing "" throws JSONException and leads to onFailed.
				if(responseCode >= 200 && responseCode < 300) {
					try {
						List<UserInfo> userList = parseSameGameFriends(new String(responseBody));
						callback.onSuccess(userList);
					} catch(JSONException e) {
						callback.onFailed("数据解析错误！");
						Log.i("SDKServiceRequest", "json parse error.   json: " + (new String(responseBody)));
						e.printStackTrace();
					}
				} else {
					// On a non-2xx status the raw body, decoded with the platform default charset,
					// becomes the error message.
					String errMsg = new String(responseBody);
					callback.onFailed(errMsg);
				}
			}
		});
		
		OFHttpProxy.getInstance().executeRequest(request);
	}
	
	/**
	 * Expects {"users":[...]} whose items carry a numeric id, name and profile_picture_url; the id
	 * is read as a long and stored as decimal text, e.g. 42 becomes "42". Any missing key throws
	 * and fails the whole list.
	 */
	private static List<UserInfo> parseSameGameFriends(String jsonString) throws JSONException {
		List<UserInfo> userList = new ArrayList<UserInfo>();
		JSONObject jobj = new JSONObject(jsonString);
		JSONArray users = jobj.getJSONArray("users");
		for(int i = 0; i < users.length(); i++) {
			UserInfo user = new UserInfo();
			JSONObject ju = users.getJSONObject(i);
			user.setUserId(""+ju.getLong("id"));
			user.setUserName(ju.getString("name"));
			user.setPictureUrl(ju.getString("profile_picture_url"));
			userList.add(user);
		}
		
		return userList;
	}
	
	public static void drawProps(String orderNumber, String gameID, final RequestCallback callback) {
		CurrentUser cu = YXDRApplication.getInstance().getCurrentUser();
		// Without a logged-in user it fails at once on the caller's thread and no request is sent.
		if(cu == null) {
			callback.onFailed("尚未登录。");
			return;
		}
		
		OrderedArgList args = new OrderedArgList();
		args.put("user_id", cu.userID());
		// order_number is omitted when null, which callers use to mean drawing all pending props.
		if(orderNumber != null)
			args.put("order_number", orderNumber);
		args.put("internal_app_id", gameID);
		BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(
				"/c9/game_props/draw_props", OFHttpProxy.Method.Get, args, new HttpCallback() {

			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				if(responseCode >= 200 && responseCode < 300) {
					try {
						List<Prop> props = parseProps(new String(responseBody));
						callback.onSuccess(props);
					} catch (JSONException e) {
						callback.onFailed("数据解析错误！");
						e.printStackTrace();
					}
				} else {
					String errMsg = new String(responseBody);
					callback.onFailed(errMsg);
				}
			}
			
		});
		
		OFHttpProxy.getInstance().executeRequest(request);
	}
	
	/**
	 * Each item in "props" must have id, name, integer quantity, description, order_number and
	 * icon; one missing key fails the whole parse.
	 */
	private static List<Prop> parseProps(String jsonString) throws JSONException {
		List<Prop> props = new ArrayList<Prop>();
		JSONObject jobj = new JSONObject(jsonString);
		JSONArray jProps = jobj.getJSONArray("props");
		for(int i = 0; i < jProps.length(); i++) {
			Prop prop = new Prop();
			JSONObject jProp = jProps.getJSONObject(i);
			prop.setPropID(jProp.getString("id"));
			prop.setName(jProp.getString("name"));
			prop.setQuantity(jProp.getInt("quantity"));
			prop.setDescription(jProp.getString("description"));
			prop.setOrderNumber(jProp.getString("order_number"));
			//icon
			prop.setIconUrl(jProp.getString("icon"));
			
			props.add(prop);
		}
		
		return props;
	}
	
	/**
	 * Expects a body like {"token": "..."}; only the token string is passed to onSuccess.
	 */
	public static void getAccessToken(String gameID, final RequestCallback callback) {
		OrderedArgList args = new OrderedArgList();
		args.put("internal_app_id", gameID);
		BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest("/c9/utils/tokens", OFHttpProxy.Method.Get, args, new HttpCallback() {
			
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				if(responseCode >= 200 && responseCode < 300) {
					String token = new String(responseBody);
					try {
						JSONObject jobj = new JSONObject(token);
						token = jobj.getString("token");
						callback.onSuccess(token);
					} catch (JSONException e) {
						callback.onFailed("获取AccessToken失败：数据解析错误。");
						e.printStackTrace();
					}
				} else {
					String errMsg = new String(responseBody);
					// Non-2xx responses report a fixed network/server message; the body text is
					// not passed on.
					callback.onFailed("获取AccessToken失败：服务器或网络异常。");
				}
			}
		});
		
		OFHttpProxy.getInstance().executeRequest(request);
	}
	
	/**
	 * Callbacks from a network response run on whatever thread OFHttpProxy delivers responses on;
	 * the runtime type of object depends on which request was made.
	 */
	public interface RequestCallback {
		void onSuccess(Object object);
		void onFailed(String errMsg);
	}
}
