/*
 * Subclasses supply method, path and onResponse, and may override the hooks for login, timeout and
 * body. launch hands the request to OpenFeintInternal, whose pool calls exec(false). exec builds
 * and sends the request with the shared HttpClient, stores the code and body in fields, then calls
 * onResponse directly or on the main thread. Every failure still reaches onResponse, as code 0
 * with a generated error body.
 */
package com.welsatix.ofhttp.internal.request;

import android.os.Handler;
import android.os.Looper;

import com.welsatix.ofhttp.R;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.resource.ServerException;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;

/**
 * One call to the server at getServerUrl() + path(). GET and DELETE send the arguments in the
 * query string, POST and PUT in the body that genEntity() makes (a form by default). exec runs
 * on a worker thread; onResponse(code, body) reaches the caller on the main thread. Code 0 means
 * no answer came, with a ServerException body.
 */
public abstract class BaseRequest implements Request {
	/**
	 * Bound to the main looper once, so posts from any worker thread run on the UI thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	protected OrderedArgList mArgs;
	private HttpResponse mResponse;
	private int mResponseCode;
	private byte[] mResponseBody;
	private Future<?> mFuture;

	public void setArgs(OrderedArgList args) {
		mArgs = args;
	}

	public abstract String method();

	public abstract String path();

	public abstract void onResponse(int responseCode, byte[] body);

	public boolean wantsLogin() {
		return true;
	}

	public boolean needsDeviceSession() {
		return false;
	}

	public boolean signed() {
		return true;
	}

	public long timeout() {
		return 20000;
	}

	public void sign(Signer signer) {
	}

	protected HttpEntity genEntity() throws UnsupportedEncodingException {
		return mArgs == null ? null : new UrlEncodedFormEntity(mArgs.getArgs(), "UTF-8");
	}

	public void launch() {
		OpenFeintInternal.makeRequest(this);
	}

	/** Sends the request on this thread; the answer is delivered here if sync, else on the main thread. */
	public void exec(boolean sync) {
		final String method = method();
		String url = OpenFeintInternal.getInstance().getServerUrl() + path();
		try {
			boolean hasBody = method.equals("POST") || method.equals("PUT");
			// Example: args a=1 and b="x y" on path /p give /p?a=1&b=x+y; "&" is used instead if
			// the path already has a query.
			if (!hasBody && mArgs != null && mArgs.getArgs().size() > 0) {
				url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(mArgs.getArgs(), "UTF-8");
			}
			HttpRequestBase request;
			if (hasBody) {
				// Anonymous subclasses let any method name be sent, with a body only for POST and
				// PUT.
				HttpEntityEnclosingRequestBase withBody = new HttpEntityEnclosingRequestBase() {
					@Override
					public String getMethod() {
						return method;
					}
				};
				withBody.setEntity(genEntity());
				request = withBody;
			} else {
				request = new HttpRequestBase() {
					@Override
					public String getMethod() {
						return method;
					}
				};
			}
			request.setURI(java.net.URI.create(url));
			int t = (int) timeout();
			// The same timeout, 20 s by default, bounds both connecting and each wait for data.
			request.setConfig(RequestConfig.custom().setConnectTimeout(t).setSocketTimeout(t).build());
			mResponse = OpenFeintInternal.getInstance().getHttpClient().execute(request);
			mResponseCode = mResponse.getStatusLine().getStatusCode();
			HttpEntity entity = mResponse.getEntity();
			// A response with no entity yields an empty array, never null.
			mResponseBody = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
		} catch (InterruptedIOException e) {
			postTimeoutCleanup();
		} catch (Exception e) {
			OpenFeintInternal.log("BaseRequest", url + ": " + e);
			mResponseCode = 0;
			mResponseBody = new ServerException("NetworkError", "对不起，无法连接到服务器！").generate().getBytes();
		}
		// The fields are written before the post, so the main thread reads the finished result.
		if (sync) {
			onResponse();
		} else {
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					onResponse();
				}
			});
		}
	}

	/**
	 * Null if execute threw.
	 */
	public HttpResponse getResponse() {
		return mResponse;
	}

	public void onResponse() {
		onResponse(mResponseCode, mResponseBody);
	}

	public void postTimeoutCleanup() {
		mResponseCode = 0;
		String message = OpenFeintInternal.getInstance().getContext().getString(R.string.of_timeout);
		mResponseBody = new ServerException("Timeout", message).generate().getBytes();
	}

	public Future<?> getFuture() {
		return mFuture;
	}

	public void setFuture(Future<?> future) {
		mFuture = future;
	}
}
