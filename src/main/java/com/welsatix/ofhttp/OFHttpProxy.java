/*
 * Provides a process-wide facade over OpenFeintInternal: init creates the single instance once,
 * and getInstance throws until it has been called. Login, logout, registration and Weibo binding
 * first check that the server is reachable, then forward to OpenFeintInternal and turn its string
 * replies into bytes for an HttpCallback. A successful login or registration stores a name and
 * password or a user ID in private SharedPreferences, logout clears them, and autoLogin, started
 * from the constructor, replays whatever is stored. Requests are built as DefaultHttpRequest,
 * FileUploadRequest or DownloadRequest and sent through OpenFeintInternal.makeRequest, while
 * downloadPublicResource fetches a URI on its own thread.
 */
package com.welsatix.ofhttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.OpenFeintSettings;
import com.welsatix.ofhttp.internal.notification.Notification;
import com.welsatix.ofhttp.internal.notification.SimpleNotification;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.DownloadRequest;
import com.welsatix.ofhttp.internal.request.IRawRequestDelegate;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.internal.resource.ServerException;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OFHttpProxy {

	/**
	 * Maps each verb to the string that DefaultHttpRequest.method() returns.
	 */
	public enum Method {
		Get("GET"), Put("PUT"), Post("POST"), Delete("DELETE");

		public final String METHOD;

		Method(String method) {
			METHOD = method;
		}

	}

	private Context context;
	private OpenFeintInternal ofi;
	private OpenFeintDelegate delegate;
	/**
	 * Second listener slot, set through setSDKUserListener; both this and delegate receive every
	 * login and logout event.
	 */
	private OpenFeintDelegate sdkDelegate;
	/**
	 * Created in the constructor, so it binds to the looper of the thread that called init;
	 * checkNetwork posts its failure replies through it.
	 */
	private Handler handler;

	private static OFHttpProxy instance;

	/**
	 * Only the first call has an effect; later calls with a different context or different
	 * settings are ignored.
	 */
	public static void init(Context context, OpenFeintSettings inSettings) {
		if (instance == null) {
			instance = new OFHttpProxy(context, inSettings);
		}
	}

	public static OFHttpProxy getInstance() {
		if (instance == null) {
			throw new NullPointerException("您尚未初始化OFHttpProxy");
		}
		return instance;
	}

	private OFHttpProxy(Context context, OpenFeintSettings inSettings) {
		this.context = context;
		this.handler = new Handler();
		// The anonymous delegate passes each login or logout to delegate and then to sdkDelegate,
		// skipping whichever is null, and finally runs the default OpenFeintDelegate handling.
		OpenFeintInternal.initialize(context, inSettings,
				new OpenFeintDelegate() {
					@Override
					public void userLoggedIn(CurrentUser newUser) {
						if (delegate != null) {
							delegate.userLoggedIn(newUser);
						}

						if (sdkDelegate != null) {
							sdkDelegate.userLoggedIn(newUser);
						}

						super.userLoggedIn(newUser);
					}

					@Override
					public void userLoggedOut(User user) {
						if (delegate != null) {
							delegate.userLoggedOut(user);
						}

						if (sdkDelegate != null) {
							sdkDelegate.userLoggedOut(user);
						}
						super.userLoggedOut(user);
					}
				});
		ofi = OpenFeintInternal.getInstance();
		// Auto-login begins as soon as the instance is built, so any stored account is logged in
		// during init; its result is only written to the log.
		autoLogin(new HttpCallback() {
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				if (responseCode >= 200 && responseCode < 300) {
					Log.i("autologin", "OFHttp init 自动登录成功");
				} else {
					Log.i("autologin", "OFhttp init 自动登录失败！");
				}
			}
		});
	}

	public void setOpenFeintDelegate(OpenFeintDelegate delegate) {
		this.delegate = delegate;
	}

	// give internal SDK a delegate
	public void setSDKUserListener(OpenFeintDelegate sdkDelegate) {
		this.sdkDelegate = sdkDelegate;
	}
	
	public boolean isNetworkConnected() {
		return ofi.isFeintServerReachable();
	}

	public String getAppStore() {
		return OpenFeintInternal.getAppStore();
	}

	public boolean isLoggedin() {
		return ofi.isUserLoggedIn();
	}

	public CurrentUser getCurrentUser() {
		return ofi.getCurrentUser();
	}

	public List<User> getUserList() {
		return ofi.getUserList();
	}

	public boolean hasUserList() {
		return ofi.hasUserList();
	}

	public CookieStore getCookieStore() {
		return ofi.getCookieStore();
	}

	public String getServerUrl() {
		return ofi.getServerUrl();
	}

	public void selectUsers(final HttpCallback hc) {
		ofi.selectUsers(new IRawRequestDelegate() {
			@Override
			public void onResponse(int responseCode, String responseBody) {
				// The reply string becomes bytes in the platform's default charset, as in the
				// other forwarding callbacks.
				hc.onResponse(responseCode, responseBody.toString().getBytes());
			}
		});
	}

	public void login(final String userName, final String password,
			final String userID, final HttpCallback hc) {
		// When the server is unreachable, checkNetwork has already scheduled a code-0 NetworkError
		// reply to hc, so returning here still answers the caller once.
		if (!checkNetwork(hc)) {
			return;
		}

		ofi.loginUser(userName, password, userID, new IRawRequestDelegate() {
			@Override
			public void onResponse(int responseCode, String responseBody) {
				// The caller is told first; then, on a 2xx code such as 200, both the name and
				// password pair and the user ID of the current user are stored for autoLogin.
				hc.onResponse(responseCode, responseBody.getBytes());
				if (responseCode >= 200 && responseCode < 300) {
					saveUser(userName, password);
					saveUser(ofi.getCurrentUser().userID());
				}
			}
		});
	}

	public void login(final String userID, final HttpCallback hc) {
		if (!checkNetwork(hc)) {
			return;
		}

		// Logs in by user ID alone, passing null for name and password, and on success stores only
		// that ID.
		ofi.loginUser(null, null, userID, new IRawRequestDelegate() {
			@Override
			public void onResponse(int responseCode, String responseBody) {
				hc.onResponse(responseCode, responseBody.getBytes());
				if (responseCode >= 200 && responseCode < 300) {
					saveUser(userID);
				}
			}
		});
	}

	public void logout(final HttpCallback hc) {
		if (!checkNetwork(hc)) {
			return;
		}

		ofi.logoutUser(new IRawRequestDelegate() {
			@Override
			public void onResponse(int responseCode, String responseBody) {
				hc.onResponse(responseCode, responseBody.getBytes());
				if (responseCode >= 200 && responseCode < 300) {
					// A 2xx reply removes all three stored keys, so the next autoLogin falls
					// through to login(null, null, null, hc).
					clearUser();
				}
			}
		});
	}

	public void regist(final String userName, String email,
			final String password, String passwordConfirmation, String sex,
			final HttpCallback hc) {

		if (!checkNetwork(hc)) {
			return;
		}

		ofi.createUser(userName, email, password, passwordConfirmation, sex,
				new IRawRequestDelegate() {
					@Override
					public void onResponse(int responseCode, String responseBody) {

						hc.onResponse(responseCode, responseBody.getBytes());
						if (responseCode >= 200 && responseCode < 300) {
							// Registration stores only the name and password, not a user ID.
							saveUser(userName, password);
						}
					}
				});

	}

	/**
	 * Name of the SharedPreferences file that holds the three auto-login keys below.
	 */
	public final static String PREFERENCES_STRING = "AUTO_LOGIN";
	private String KEY_NAME = "autoLogin_name";
	private String KEY_PASSWORD = "autoLogin_password";
	private String kEY_USER_ID = "autoLogin_userID";

	private void saveUser(String username, String password) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_STRING,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_NAME, username);
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}

	private void saveUser(String userID) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_STRING,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(kEY_USER_ID, userID);
		editor.commit();
	}

	private void clearUser() {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_STRING,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(KEY_NAME);
		editor.remove(KEY_PASSWORD);
		editor.remove(kEY_USER_ID);
		editor.commit();
	}

	/**
	 * 调用这个进行自动登录
	 * 
	 * @param hc
	 */
	public void autoLogin(HttpCallback hc) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_STRING,
				context.MODE_PRIVATE);
		String username = sp.getString(KEY_NAME, "");
		String password = sp.getString(KEY_PASSWORD, "");
		String userID = sp.getString(kEY_USER_ID, "");
		// Chooses by what is stored: a non-empty name wins and is sent with its password and an
		// empty user ID; otherwise a stored user ID is used alone; with neither, login runs with
		// all nulls. Example: an empty name and the ID "42" lead to login("42", hc).
		if (null == username || username.equals("")) {
			if (null == userID || userID.equals("")) {
				login(null, null, null, hc);
			} else {
				login(userID, hc);
			}
		} else {
			login(username, password, "", hc);
		}
	}

	/**
	 * The request keeps wantsLogin true and is only built here; it is sent once it is passed to
	 * executeRequest.
	 */
	public DefaultHttpRequest makeDefaultRequest(String path, Method method,
			OrderedArgList args, HttpCallback hc) {
		DefaultHttpRequest request = new DefaultHttpRequest(path, method, hc);
		request.setArgs(args);

		return request;
	}

	/**
	 * 不需要登录
	 */
	public DefaultHttpRequest makeNotLoginRequest(String path, Method method,
			OrderedArgList args, HttpCallback hc) {
		// Same as makeDefaultRequest, but wantsLogin reports false.
		DefaultHttpRequest request = new DefaultHttpRequest(path, method, false, hc);
		request.setArgs(args);

		return request;
	}

	/**
	 * Builds a DownloadRequest whose path is fixed here and whose onSuccess does nothing; each
	 * response first runs DownloadRequest's own onResponse and is then passed to hc.
	 */
	public DownloadRequest makeBitmapRequest(final String path, Method method,
			OrderedArgList args, final HttpCallback hc) {
		DownloadRequest downloadRequest = new DownloadRequest() {

			@Override
			protected void onSuccess(byte[] uiBitmap) {

			}

			@Override
			public String path() {

				return path;
			}

			@Override
			public void onResponse(int responseCode, byte[] body) {
				super.onResponse(responseCode, body);
				hc.onResponse(responseCode, body);
			}

		};
		downloadRequest.setArgs(args);

		return downloadRequest;
	}

	public void downloadPublicResource(final String uri,
			final HttpCallback hc) {

		// The work runs on a new thread, so hc is called off the caller's thread, unlike
		// checkNetwork's reply, which goes through handler.
		new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response;
				try {
					HttpGet httpGet = new HttpGet(uri);
					if(!uri.startsWith("http://")) {
						throw new RuntimeException("公共资源下载失败，uri: " + uri);
					}
					response = httpClient.execute(httpGet);
					// The whole entity is read into memory before hc is called.
					hc.onResponse(response.getStatusLine().getStatusCode(),
							EntityUtils.toByteArray(response.getEntity()));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Protocol and I/O failures both report code 0 with an empty detail message.
					hc.onResponse(0, new ServerException("NetworkException", "").toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
					hc.onResponse(0, new ServerException("NetworkException", "").toString().getBytes());
				} catch(Exception e) {
					Log.i("OFHttpProxy", "" + e.getMessage());
					e.printStackTrace();
					hc.onResponse(0, new ServerException("NetworkException", e.getMessage() == null ? "" : e.getMessage()).toString().getBytes());
				} finally {
					// Runs on every exit, so each call's client is released whether or not hc was
					// reached.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	public void uploadProfile(String path, OrderedArgList args,
			String filePath, String filename, String contentType,
			HttpCallback hc) {
		if (!checkNetwork(hc)) {
			return;
		}

		FileUploadRequest fur = new FileUploadRequest(path, args, filePath,
				filename, contentType, hc);
		// The reachability check above already covers this request, so it goes straight to
		// makeRequest.
		OpenFeintInternal.makeRequest(fur);
	}

	/**
	 * Only a DefaultHttpRequest gets the reachability check, because it exposes the HttpCallback
	 * that a code-0 reply needs; other request types are sent even when the server is unreachable.
	 */
	public void executeRequest(BaseRequest request) {
		if (request instanceof DefaultHttpRequest) {
			if (checkNetwork(((DefaultHttpRequest) request).getHttpCallback())) {
				OpenFeintInternal.makeRequest(request);
			}
		} else
			OpenFeintInternal.makeRequest(request);
	}

	public void weiboLogin(String weiboId, final HttpCallback hc) {
		if (!checkNetwork(hc)) {
			return;
		}

		ofi.bindSina(weiboId, new IRawRequestDelegate() {
			@Override
			public void onResponse(int responseCode, String responseBody) {
				hc.onResponse(responseCode, responseBody.getBytes());
			}
		});
	}

	private void showErrorToast(String msg) {
		SimpleNotification.show(msg, Notification.Category.Foreground, Notification.Type.Error);
	}

	/**
	 * Returns false and posts a code-0 NetworkError reply on handler when the server is
	 * unreachable; the reply arrives later on handler's thread, after the caller has returned.
	 */
	private boolean checkNetwork(final HttpCallback hc) {
		if (!isNetworkConnected()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hc.onResponse(0,  new ServerException("NetworkError", "对不起，无法连接到网络！").generate().getBytes());
				}
			});
			return false;
		}
		return true;
	}
}
