/*
 * Process-wide helper for binding, unbinding and logging in with Sina or Tencent accounts. Binding
 * state lives in two URL fields: null means bound, while "" or an authorisation URL means not
 * bound. Both start as "". getBindStatus fills these fields from the server and caches them
 * through isGetStatus. bind and login open AuthActivity or LoginActivity with a server-given URL,
 * and those activities report back through statically registered callbacks. Login state and the
 * user are kept in AppStorage.
 */
package com.welsatix.share;

import android.content.Context;
import android.content.Intent;

import com.welsatix.ofhttp.DefaultHttpRequest;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.control.BaseControl;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboPoxy {
	private static WeiboPoxy instance;
	/**
	 * True once a status fetch has succeeded; while it is true, getBindStatus without force
	 * answers from the fields and sends no request.
	 */
	private boolean isGetStatus = false;

	/**
	 * Each holds an authorisation URL when unbound, null when bound, or "" before any status is
	 * known.
	 */
	private String sina_url = "", tencent_url = "";

	public static interface WeiboStatusCallback {
		void onSucess(String sinaUrl, String txUrl);

		void onFaile(String message);
	}

	public static interface AuthCallback {
		void onCancel(WeiBoType weiBoType);

		void onSucess(WeiBoType weiBoType);

		void onFaile(WeiBoType weiBoType);
	}

	
	public static interface UnbindCallback {
		void onSucess(WeiBoType type);

		void onFaile(WeiBoType type);
	}

	public static interface LoginCallback {
		void onCancel(WeiBoType weiBoType);

		void onSucess(WeiBoType weiBoType, User user);

		void onFaile(WeiBoType weiBoType, String messasge);
	}

	/**
	 * Returns null until init has been called.
	 */
	public static WeiboPoxy getInstance() {
		return instance;
	}

	private Context context;

	private WeiboPoxy(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call creates the instance; later contexts are ignored.
	 */
	public static void init(Context context) {
		if (instance == null)
			instance = new WeiboPoxy(context);
	}

	public boolean isBindSina() {
		// null means bound, so the initial "" reads as not bound.
		return sina_url == null;
	}

	public boolean isBindTencnt() {
		return tencent_url == null;
	}
	public void setBindSina(){
		sina_url = null;
	}
	public void setBindTencent(){
		tencent_url = null;
	}
	
	public void setUnBindSina(){
		// Resetting to "" marks the type unbound until the next status fetch fills in a URL.
		sina_url = "";
	}
	public void setUnBindTencent(){
		tencent_url = "";
	}
	
	
	public boolean isGetStatus(){
		return isGetStatus;
	}
	
	public String getSinaUrl(){
		return sina_url;
	}
	
	public String getTxUrl(){
		return tencent_url;
	}

	public synchronized void getBindStatus(WeiboStatusCallback callback) {
		getBindStatus(false, callback);
	}

	/**
	 * The server's "sina_url" and "tencent_url" map to the fields: an empty string, "null" or null
	 * becomes null (bound), and any other value is stored as the URL to open. A missing key throws
	 * JSONException, which is passed on as onFaile. The cache flag is set only after the callback
	 * returns on a good parse.
	 */
	public synchronized void getBindStatus(boolean force, final WeiboStatusCallback callback) {
		// Answers from the cached fields at once when a fetch already succeeded and no refresh is
		// forced.
		if (force == false && isGetStatus) {
			callback.onSucess(sina_url, tencent_url);
		} else {
			OrderedArgList arglist = new OrderedArgList();
			DefaultHttpRequest request = OFHttpProxy.getInstance().makeDefaultRequest(
					"/c9/sns_share/login_url.json", OFHttpProxy.Method.Get, arglist,
					new HttpCallback() {
						@Override
						public void onResponse(int responseCode, byte[] responseBody) {
							if (responseCode < 200 || responseCode >= 300) {
								if(callback != null){
									callback.onFaile(BaseControl.getServerExceptionMessage(responseBody));
								}
							} else {
								try {
									String string = new String(responseBody) ;
									JSONObject json = new JSONObject(string);
									String url = json.getString("sina_url");
									if (url == null || "".equals(url) || "null".equals(url)) {
										sina_url = null;
									}else{
										sina_url = url ;
									}
									url = json.getString("tencent_url");
									if (url == null || "".equals(url) || "null".equals(url)) {
										tencent_url = null;
									}else{
										tencent_url = url;
									}
									if(callback != null){
										callback.onSucess(sina_url, tencent_url);
									}
									isGetStatus = true ;
								} catch (JSONException e) {
									e.printStackTrace();
									if(callback != null){
										callback.onFaile(e.getMessage());
									}
								}
							}
						}
					});
			request.launch();

		}
	}
	
	/**
	 * Always forces a fresh status first. If the chosen type's URL is null, the account is already
	 * bound and success is reported with no UI; otherwise AuthActivity opens on that URL. A failed
	 * status fetch becomes onFaile for the type.
	 */
	public void bind(final AuthCallback callback,final WeiBoType type) {
		getBindStatus(true, new WeiboStatusCallback() {
			@Override
			public void onSucess(String sinaUrl, String txUrl) {
				if(type == WeiBoType.Sina){
					if(sinaUrl == null){
						callback.onSucess(type);
					}else{
						Auth(sinaUrl,type,callback);
					}
				}else{
					if(txUrl == null){
						callback.onSucess(type);
					}else{
						Auth(txUrl,type,callback);
					}
				}
			}
			
			@Override
			public void onFaile(String message) {
				callback.onFaile(type);
			}
		});
	}
	
	
	/**
	 * Clears the status cache, then fetches the login URL; the "sina_url" key is read whatever the
	 * type is, and LoginActivity opens on it.
	 */
	public void login(final WeiBoType type,final LoginCallback callback) {
		isGetStatus = false;
		OrderedArgList arglist = new OrderedArgList();
		DefaultHttpRequest request = OFHttpProxy.getInstance().makeDefaultRequest("/c9/sns_share/c9_login_url.json",
				OFHttpProxy.Method.Get, arglist, new HttpCallback() {
					@Override
					public void onResponse(int responseCode, byte[] responseBody) {
						if (responseCode < 200 || responseCode >= 300) {
							if (callback != null) {
								callback.onFaile(type,BaseControl.getServerExceptionMessage(responseBody));
							}
						} else {
							try {
								String string = new String(responseBody);
								JSONObject json = new JSONObject(string);
								String url = json.getString("sina_url");
								login(url, type, callback);
							} catch (JSONException e) {
								e.printStackTrace();
								if (callback != null) {
									callback.onFaile(type,e.getMessage());
								}
							}
						}
					}
				});
		request.launch();
	}

	/**
	 * The callback is registered statically before launch, because AuthActivity reads it from that
	 * field. FLAG_ACTIVITY_NEW_TASK lets the held context, which may not be an Activity, start it.
	 */
	public void Auth(String url,WeiBoType type,AuthCallback callback){
		AuthActivity.registAuthCallback(callback);
		Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	/**
	 * Same launch pattern as Auth, but it registers the login callback with LoginActivity.
	 */
	private void login(String url,WeiBoType type,LoginCallback callback) {
		LoginActivity.registLoginCallback(callback);
		Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	/**
	 * Sends "sina" or "tencent" as the type. Only a 2xx reply whose "statu" field is the string
	 * "1" marks the type unbound and reports success; any other reply, parse error or exception
	 * reports failure.
	 */
	public void unbind(final WeiBoType type,final UnbindCallback callback) {
		OrderedArgList arglist = new OrderedArgList();
		arglist.put("type", type == WeiBoType.Sina?"sina":"tencent");
		DefaultHttpRequest request = OFHttpProxy.getInstance().makeDefaultRequest("/c9/sns_share/unbind.json",
				OFHttpProxy.Method.Get, arglist, new HttpCallback() {
					@Override
					public void onResponse(int responseCode, byte[] responseBody) {
						if (responseCode < 200 || responseCode >= 300) {
							if (callback != null) {
								callback.onFaile(type);
							}
						} else {
							try {
								String result = new JSONObject(new String(responseBody)).getString("statu");
								if ("1".equals(result)) {
									if(type == WeiBoType.Sina){
										WeiboPoxy.getInstance().setUnBindSina();
									}else{
										WeiboPoxy.getInstance().setUnBindTencent();
									}
									if (callback != null) {
										callback.onSucess(type);
									}
								} else {
									if (callback != null) {
										callback.onFaile(type);
									}
								}
							} catch (Exception e) {
								if (callback != null) {
									callback.onFaile(type);
								}
							}
						}
					}
				});
		request.launch();
	}
	

	
	
	

	/**
	 * AppStorage keys for the cached login flag and the logged-in user.
	 */
	public static final String SINA_LOGGEDIN = "sina_loggedin";
	public static final String SINA_LOGGEDIN_USER = "sina_loggedin_user";
	
	/**
	 * 缓存用户登陆状态
	 */
	public void saveLoginStatus(User user){
		AppStorage.getInstance().putValue(SINA_LOGGEDIN, true);
		AppStorage.getInstance().putValue(SINA_LOGGEDIN_USER, user);
	}
	
	/**
	 * 获取用户登录状态
	 */
	public boolean getLoginStatus(){
		// Defaults to false when nothing is stored.
		return AppStorage.getInstance().getData(SINA_LOGGEDIN, Boolean.valueOf(false)).booleanValue();
	}
	
	/**
	 * 获取用户信息
	 */
	public User getLoggedinUser(){
		return AppStorage.getInstance().getData(SINA_LOGGEDIN_USER, null);
	}
	
	/**
	 * 注销
	 */
	public void logout(){
		// Clears the status cache and the stored login flag; the stored user is left in place.
		isGetStatus = false ;
		AppStorage.getInstance().putValue(SINA_LOGGEDIN, false);
		
	}
	
	public void noGetStatus(){
		isGetStatus = false ;
	}
	
	/**
	 * Account holder with an id and a name; it is Serializable, and saveLoginStatus passes it to
	 * AppStorage.
	 */
	public static class User implements Serializable {
		private String user_id ;
		private String user_name ;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
	}
}
