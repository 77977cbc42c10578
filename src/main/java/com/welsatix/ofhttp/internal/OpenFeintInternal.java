/*
 * Keeps one process-wide client, created by initialize and reached through getInstance and the
 * static makeRequest. Every call goes through submit, which either hands the request to the shared
 * pool or parks it in mWaitingForLogin when it wants a login while a log-in is in flight. logIn
 * counts a log-in up before sending, and loginFinished counts it down after the answer, releasing
 * parked requests when the count reaches zero. Answers arrive on the main thread, where the
 * account callbacks update the current user, the device's user list and the cookie store before
 * calling the caller's delegate.
 */
package com.welsatix.ofhttp.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.welsatix.ofhttp.OpenFeintDelegate;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.IRawRequestDelegate;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.internal.resource.ServerException;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the community server: one HttpClient with a cookie store that holds the session,
 * a few worker threads that send the requests, and the account calls (log in by name and password
 * or by user id, register, Weibo log-in, log out, the accounts used on this device). Requests
 * that want a login wait while a log-in is under way.
 */
public class OpenFeintInternal {
	private static final String TAG = "OpenFeint";
	/**
	 * Four daemon threads shared by all instances; they do not keep the process alive, and
	 * requests beyond four wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "OFHttp");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Null until initialize runs; makeRequest dereferences it, so initialize must come first.
	 */
	private static OpenFeintInternal sInstance;

	private final Context mContext;
	private final OpenFeintDelegate mDelegate;
	private final String mServerUrl;
	private final CookieStore mCookieStore = new BasicCookieStore();
	private final HttpClient mHttpClient;
	private CurrentUser mCurrentUser;
	private List<User> mUserList;
	/**
	 * Count of log-ins sent but not yet answered, guarded by the mWaitingForLogin lock together
	 * with that list.
	 */
	private int mLoginsInFlight;
	private final List<BaseRequest> mWaitingForLogin = new ArrayList<BaseRequest>();

	private OpenFeintInternal(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		mContext = context;
		mDelegate = delegate;
		mServerUrl = settings.serverURL;
		// http only: the server is named by an http:// URL, and the TLS classes of this HttpClient
		// clash with the older copies that Android carries
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connections.setDefaultMaxPerRoute(8);
		// The shared cookie store carries the session: requests through this client send the
		// cookies a log-in set, and logout clears them.
		mHttpClient = HttpClientBuilder.create().setConnectionManager(connections)
				.setDefaultCookieStore(mCookieStore).build();
	}

	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		// A second call replaces the instance with a fresh cookie store and no current user.
		sInstance = new OpenFeintInternal(context, settings, delegate);
	}

	public static OpenFeintInternal getInstance() {
		return sInstance;
	}

	/** The channel tag in downloaded APK names. */
	public static String getAppStore() {
		return "default";
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void makeRequest(BaseRequest request) {
		sInstance.submit(request);
	}

	public Context getContext() {
		return mContext;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public String getServerUrl() {
		return mServerUrl;
	}

	public CookieStore getCookieStore() {
		return mCookieStore;
	}

	public boolean isFeintServerReachable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isUserLoggedIn() {
		return mCurrentUser != null;
	}

	public CurrentUser getCurrentUser() {
		return mCurrentUser;
	}

	public List<User> getUserList() {
		return mUserList;
	}

	public boolean hasUserList() {
		return mUserList != null && mUserList.size() > 0;
	}

	/** Logs in by name and password, or by a user id used before on this device. */
	public void loginUser(String name, String password, String userID, IRawRequestDelegate delegate) {
		OrderedArgList args = new OrderedArgList();
		// When both a name and a user id are given, both sets of arguments are sent.
		if (name != null && name.length() > 0) {
			args.put("login", name);
			args.put("password", password);
		}
		if (userID != null && userID.length() > 0) {
			args.put("user_id", userID);
		}
		logIn("/xp/sessions.json", args, delegate);
	}

	public void createUser(String name, String email, String password, String passwordConfirmation, String sex,
			IRawRequestDelegate delegate) {
		OrderedArgList args = new OrderedArgList();
		args.put("user[name]", name);
		args.put("user[http_basic_credential_attributes][email]", email);
		args.put("user[http_basic_credential_attributes][password]", password);
		args.put("user[http_basic_credential_attributes][password_confirmation]", passwordConfirmation);
		args.put("user[sex]", sex);
		logIn("/xp/users.json", args, delegate);
	}

	/** Logs in with a Sina Weibo id; the server makes an account for a new one. */
	public void bindSina(String weiboId, IRawRequestDelegate delegate) {
		OrderedArgList args = new OrderedArgList();
		args.put("weibo_id", weiboId);
		logIn("/xp/sessions/sina.json", args, delegate);
	}

	public void logoutUser(final IRawRequestDelegate delegate) {
		// With null args, exec adds no query string to the DELETE.
		submit(new AccountRequest("DELETE", "/xp/sessions.json", null) {
			@Override
			void onAnswer(int code, String body) {
				// Local state is cleared only on a 2xx answer, and the logged-out callback fires
				// only if someone was logged in; the caller's delegate gets every answer.
				if (code >= 200 && code < 300) {
					User user = mCurrentUser;
					mCurrentUser = null;
					mCookieStore.clear();
					if (user != null) {
						mDelegate.userLoggedOut(user);
					}
				}
				delegate.onResponse(code, body);
			}
		});
	}

	/** Fetches the accounts that have been used on this device into getUserList(). */
	public void selectUsers(final IRawRequestDelegate delegate) {
		OrderedArgList args = new OrderedArgList();
		args.put("device_id", getDeviceId());
		submit(new AccountRequest("GET", "/xp/users/by_device.json", args) {
			@Override
			void onAnswer(int code, String body) {
				if (code >= 200 && code < 300) {
					// A body that does not parse becomes code 0 with a ParseError body, the same
					// shape BaseRequest gives network failures, and mUserList keeps its old value.
					try {
						JSONArray users = new JSONObject(body).getJSONArray("users");
						List<User> list = new ArrayList<User>();
						for (int i = 0; i < users.length(); i++) {
							list.add(new User(users.getJSONObject(i)));
						}
						mUserList = list;
					} catch (JSONException e) {
						code = 0;
						body = new ServerException("ParseError", e.getMessage()).generate();
					}
				}
				delegate.onResponse(code, body);
			}
		});
	}

	private void logIn(String path, OrderedArgList args, final IRawRequestDelegate delegate) {
		args.put("device_id", getDeviceId());
		// Counted before submit, so any wants-login request submitted from now on is parked until
		// this answer arrives.
		synchronized (mWaitingForLogin) {
			mLoginsInFlight++;
		}
		submit(new AccountRequest("POST", path, args) {
			@Override
			void onAnswer(int code, String body) {
				if (code >= 200 && code < 300) {
					try {
						mCurrentUser = new CurrentUser(new JSONObject(body).getJSONObject("user"));
						mDelegate.userLoggedIn(mCurrentUser);
					} catch (JSONException e) {
						code = 0;
						body = new ServerException("ParseError", e.getMessage()).generate();
					}
				}
				// Runs on failures and parse errors too, so parked requests are always released;
				// it runs before the caller's delegate, so requests that delegate submits are not
				// held back by this log-in.
				loginFinished();
				delegate.onResponse(code, body);
			}
		});
	}

	private void submit(final BaseRequest request) {
		synchronized (mWaitingForLogin) {
			// Account requests answer false to wantsLogin, so log-ins never wait behind each
			// other.
			if (request.wantsLogin() && mLoginsInFlight > 0) {
				mWaitingForLogin.add(request);
				return;
			}
		}
		// The Future is kept on the request; exec(false) then delivers the answer on the main
		// thread.
		request.setFuture(sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				request.exec(false);
			}
		}));
	}

	private void loginFinished() {
		List<BaseRequest> waiting;
		synchronized (mWaitingForLogin) {
			// Overlapping log-ins release nothing until the last one is answered: with two in
			// flight, the first answer takes the count to 1 and returns.
			if (--mLoginsInFlight > 0) {
				return;
			}
			waiting = new ArrayList<BaseRequest>(mWaitingForLogin);
			mWaitingForLogin.clear();
		}
		// Submitted outside the lock; submit checks the count again, so if a new log-in began in
		// between, the requests are parked once more.
		for (BaseRequest request : waiting) {
			submit(request);
		}
	}

	/** The device's ANDROID_ID, or an id made once and kept in this app's preferences. */
	private String getDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The fallback id lives in preferences named after TAG and is made only once, so it stays
		// the same until the app's data is cleared.
		if (id == null || id.length() == 0) {
			SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			id = sp.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	/** An account call: sent whether or not anyone is logged in, answered as text. */
	private abstract class AccountRequest extends BaseRequest {
		private final String mMethod;
		private final String mPath;

		AccountRequest(String method, String path, OrderedArgList args) {
			mMethod = method;
			mPath = path;
			setArgs(args);
		}

		@Override
		public String method() {
			return mMethod;
		}

		@Override
		public String path() {
			return mPath;
		}

		@Override
		public boolean wantsLogin() {
			return false;
		}

		/**
		 * Decodes the body with the platform default charset.
		 */
		@Override
		public void onResponse(int code, byte[] body) {
			onAnswer(code, new String(body));
		}

		abstract void onAnswer(int code, String body);
	}
}
