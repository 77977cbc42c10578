/*
 * Shared base for network controllers. It tracks request keys in flight, turns HTTP replies into
 * models or failure statuses, and reads and writes serialized cache files. Each request is wrapped
 * by ModelHttpCallback, which registers its key when created and releases it on reply or cancel.
 * In between, isReuested lets callers refuse duplicates. Subclasses supply getFilePath and
 * parseJson. A good reply is parsed, optionally saved, then passed to onSuccess, while doCacheCall
 * can deliver a stored model to cacheCall first.
 */
package com.welsatix.yxdr.control;

import android.os.Handler;
import android.os.Looper;

import com.welsatix.ofhttp.DefaultHttpRequest;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.yxdr.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制器的基类: 读JSON, 记下正在进行的请求, 本地缓存, 以及把服务器的回应转给BaseCallback
 */
public abstract class BaseControl {

	/** 每个控制器最近一次发出的请求 */
	protected BaseRequest baseRequest;

	/** 正在进行的请求的路径 */
	private final Set<String> requests = new HashSet<String>();

	/**
	 * Tied to the main looper, so work posted here, such as cacheCall and the too-often failure,
	 * runs on the UI thread whatever thread posts it.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 缓存的key对应的文件路径, 返回null表示不缓存
	 */
	protected abstract String getFilePath(String key);

	/**
	 * 查找key保存的缓存文件
	 */
	protected String getPathFromDB(String key) {
		// Defaults to the computed file path. A subclass that records cache files elsewhere
		// overrides this together with doInsert2DB.
		return getFilePath(key);
	}

	/**
	 * 缓存文件保存后, 记下key对应的路径
	 */
	protected void doInsert2DB(String key, String filePath) {
	}

	protected Serializable parseJson(byte[] data) throws Exception {
		// The default gives a null model; a controller that sends requests overrides one of the
		// two parseJson forms.
		return null;
	}

	protected Serializable parseJson(byte[] data, byte tab) throws Exception {
		// The tab byte lets one controller read several reply shapes; without an override it is
		// ignored.
		return parseJson(data);
	}

	// ---------------------------------- JSON ----------------------------------

	/**
	 * 没有这个key时返回""
	 */
	public static String getJSONString(JSONObject json, String key) {
		return json.optString(key);
	}

	public static String getJSONString(JSONObject json, String key, String def) {
		return json.optString(key, def);
	}

	public int getJSONInt(JSONObject json, String key) {
		return json.optInt(key);
	}

	public long getJSONLong(JSONObject json, String key) {
		return json.optLong(key);
	}

	public void setString(Map<String, String> map, JSONObject json, String key) {
		map.put(key, getJSONString(json, key));
	}

	/**
	 * 从服务器返回的错误内容中取出可以显示给用户的文字
	 */
	public static String getServerExceptionMessage(byte[] body) {
		try {
			// Any failure, including a null body or text that is not JSON, falls through to the
			// generic message. {"exception":{"message":"A"}} gives A, {"message":"B"} gives B, and
			// an empty message also gives the generic text.
			JSONObject json = new JSONObject(new String(body, "UTF-8"));
			JSONObject exception = json.optJSONObject("exception");
			String message = (exception != null ? exception : json).optString("message");
			if (message.length() > 0) {
				return message;
			}
		} catch (Exception e) {
		}
		return "服务器异常，请稍后再试";
	}

	// ---------------------------------- 请求 ----------------------------------

	public boolean isReuested(String path) {
		// Synchronized because keys are added and removed from worker threads and reply callbacks
		// as well as from the caller's thread.
		synchronized (requests) {
			return requests.contains(path);
		}
	}

	public void addRequest(String path) {
		synchronized (requests) {
			requests.add(path);
		}
	}

	public void removeRequest(String path) {
		synchronized (requests) {
			requests.remove(path);
		}
	}

	/**
	 * 取消baseRequest中的请求: 还没返回的回应不再交给回调, 它的路径也不再算作正在进行
	 */
	public void cancelRequest() {
		BaseRequest request = baseRequest;
		if (request == null) {
			return;
		}
		// Cleared first, so a second cancel finds nothing and returns at once.
		baseRequest = null;
		// A model callback is marked done, which drops a late reply, and it releases its key
		// itself. For any other callback, only the path is released here.
		if (request instanceof DefaultHttpRequest
				&& ((DefaultHttpRequest) request).getHttpCallback() instanceof ModelHttpCallback) {
			((ModelHttpCallback) ((DefaultHttpRequest) request).getHttpCallback()).cancel();
			// 还没有发出的就不再发出
			if (request.getFuture() != null) {
				// Passing false lets a request that has already started finish; its reply is then
				// dropped by the done flag.
				request.getFuture().cancel(false);
			}
		} else {
			removeRequest(request.path());
		}
	}

	public void doFaileOperateRepeat(BaseCallback callback) {
		// Reported at once on the caller's thread, unlike the too-often failure, which is posted
		// to the main thread.
		callback.onFailed(BaseCallback.Status.REQUEST_REPEAT_EXCEPTION, "正在请求，请稍候");
	}

	public void doFaileOperateOften(final ModelCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.onFailed(BaseCallback.Status.REQUEST_OFTEN_EXCEPTION, "请求太频繁，请稍后再试");
			}
		});
	}

	public boolean isUserLogin(BaseCallback callback) {
		// On failure the callback already has USER_STATUS_EXCEPTION, so callers simply stop when
		// this returns false.
		if (OpenFeintInternal.getInstance().getCurrentUser() != null) {
			return true;
		}
		callback.onFailed(BaseCallback.Status.USER_STATUS_EXCEPTION, "您还没有登录");
		return false;
	}

	/** 毫秒 */
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * createTime之后已经过了limit毫秒
	 */
	public boolean isPastDue(long createTime, long limit) {
		// The test is strictly greater: with createTime 1000 and limit 500, time 1500 is not past
		// due but 1501 is.
		return getCurrentTime() - createTime > limit;
	}

	public HttpCallback getHttpCallback(ModelCallback callback, Save2LocalCallback save, byte tab, String path) {
		// The tabbed form passes tab to parseJson(byte[], byte); the other form calls
		// parseJson(byte[]) and ignores the tab.
		return new ModelHttpCallback(callback, save, true, tab, path);
	}

	public HttpCallback getHttpCallback(ModelCallback callback, Save2LocalCallback save, String path) {
		return new ModelHttpCallback(callback, save, false, (byte) 0, path);
	}

	/**
	 * 把回应解析成模型, 保存后交给回调; 创建时就把路径记为正在进行
	 */
	private class ModelHttpCallback implements HttpCallback {
		private final ModelCallback callback;
		private final Save2LocalCallback save;
		private final boolean tabbed;
		private final byte tab;
		private final String path;
		private boolean done;

		ModelHttpCallback(ModelCallback callback, Save2LocalCallback save, boolean tabbed, byte tab, String path) {
			this.callback = callback;
			this.save = save;
			this.tabbed = tabbed;
			this.tab = tab;
			this.path = path;
			// Registering here makes the key count as in flight as soon as the callback exists,
			// before the request is sent.
			addRequest(path);
		}

		/** 还没有返回时取消, 回应不再交给回调 */
		void cancel() {
			// cancel and onResponse compete for done under the same lock. Only the first of them
			// releases the key, and at most one outcome is reported.
			synchronized (this) {
				if (done) {
					return;
				}
				done = true;
			}
			removeRequest(path);
		}

		@Override
		public void onResponse(int responseCode, byte[] body) {
			synchronized (this) {
				if (done) {
					return;
				}
				done = true;
			}
			removeRequest(path);
			// Any code outside 200–299 becomes SERVER_EXCEPTION with the server's message. These
			// callbacks run on the reply's own thread, not through the main handler.
			if (responseCode < 200 || responseCode >= 300) {
				callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(body));
				return;
			}
			Serializable model;
			try {
				model = tabbed ? parseJson(body, tab) : parseJson(body);
			} catch (JSONException e) {
				Log.e("BaseControl", path + ": " + e.getMessage());
				callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION, "数据解析异常");
				return;
			} catch (Exception e) {
				Log.e("BaseControl", path + ": " + e);
				callback.onFailed(BaseCallback.Status.UNKONW_EXCEPTION, "数据异常，请稍后再试");
				return;
			}
			if (save != null) {
				// Saving runs before onSuccess, so the cache is already written when the caller
				// gets the model.
				save.doSave(model);
			}
			callback.onSuccess(model);
		}
	}

	// ---------------------------------- 缓存 ----------------------------------

	/**
	 * 读出key的缓存, 有的话交给callback.cacheCall (在主线程), 并返回它
	 */
	public Object doCacheCall(final ModelCallback callback, String key) {
		String path = getPathFromDB(key);
		// No path, or no regular file at that path, means no cache and a null return.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		final Object model;
		try {
			FileInputStream fin = new FileInputStream(path);
			try {
				// A read or class failure is logged and gives null, so a damaged cache behaves
				// like no cache.
				model = new ObjectInputStream(fin).readObject();
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			Log.e("BaseControl", "缓存读取失败 " + path + ": " + e);
			return null;
		}
		// The model is returned at once and also posted to cacheCall on the main thread.
		handler.post(new Runnable() {
			public void run() {
				callback.cacheCall(model);
			}
		});
		return model;
	}

	public void save2LocalFile(String key, String filePath, Serializable model) {
		if (filePath == null || model == null) {
			return;
		}
		try {
			File file = new File(filePath);
			// Parent folders are created so the first save into a new cache folder works.
			file.getParentFile().mkdirs();
			FileOutputStream fout = new FileOutputStream(file);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fout);
				out.writeObject(model);
				out.close();
			} finally {
				fout.close();
			}
			// The key is recorded only after the file is fully written. On any failure the partial
			// file is deleted and nothing is recorded.
			doInsert2DB(key, filePath);
		} catch (Exception e) {
			Log.e("BaseControl", "缓存保存失败 " + filePath + ": " + e);
			new File(filePath).delete();
		}
	}
}
