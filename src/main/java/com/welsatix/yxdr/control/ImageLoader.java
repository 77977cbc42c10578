/*
 * Downloads images by URL into local files and records URL-to-path pairs in CachesDB, so a later
 * call for the same URL is served from disk. downLoad runs on a new thread, and a decodable cached
 * file answers at once. Otherwise checkSync either registers the URL as in flight or, if a
 * download of it is already running, queues the callback. When the download ends, the first caller
 * is answered directly and the queued callbacks through onSuccess or onFailed. The two static
 * lists are shared across threads and are only touched under listLock.
 */
package com.welsatix.yxdr.control;

import android.graphics.BitmapFactory;

import com.welsatix.database.CachesDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.utils.storage.ResourceStorage;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 方法内的局部变量是唯一的，任何状态保存在局部变量内
 * 当下载一张网络图片时，当其正在下载中，我们应该阻止它继续增加其他请求
 * 所以对于网络任务我们要有一个同步列表
 */
public class ImageLoader {
	/**
	 * Callbacks waiting on a download started by another caller, each paired with its URL;
	 * requestList holds the URLs currently being downloaded.
	 */
	private static List<RequestEntry> syncList = new ArrayList<RequestEntry>();
	private static List<String> requestList = new ArrayList<String>();
	/**
	 * This single lock guards both lists; the zero-length array serves only as a monitor.
	 */
	private static byte[] listLock = new byte[0];

	private static class RequestEntry {
		String url;
		DownloadCallback callback;

		RequestEntry(String url, DownloadCallback callback) {
			this.url = url;
			this.callback = callback;
		}
	}

	public interface DownloadCallback {
		public void onSuccess(String downPath);

		public void onFailed(int responseCode, String detail);
	}

	public static void downLoad(final String url,
			final DownloadCallback callback) {
		// A null callback gets no answer at all, while a null or empty URL with a callback fails
		// at once with code 0.
		if (null == callback || null == url || "".equals(url)) {
			if (null != callback) {
				callback.onFailed(0, "图片url为空！");
			}
		} else {
			new Thread() {
				public void run() {
					String filePath = getLocalPath(url);
					// A cache hit answers on the new thread without going to the network or
					// touching the lists.
					if (null != filePath) {
						callback.onSuccess(filePath);
					} else if (!checkSync(url, callback)) {
						doRequest(callback, url);
					}
				}
			}.start();
		}
	}

	/**
	 * Returns true when the URL is already being downloaded, after queuing the callback to be
	 * answered by that download. Returns false after registering the URL, which leaves the caller
	 * to start the download.
	 */
	private static boolean checkSync(String url, final DownloadCallback callback) {
		synchronized (listLock) {
			boolean isRequesting = false;
			for (String surl : requestList) {
				if (surl.equals(url)) {
					isRequesting = true;
					syncList.add(new RequestEntry(url, callback));
					break;
				}
			}
			if (!isRequesting) {
				requestList.add(url);
			}
			return isRequesting;
		}
	}

	private static void onFailed(int responseCode, byte[] responseBody,
			String url, String reason) {
		// Waiting callbacks are collected and removed under the lock but invoked after it is
		// released, so callback code never runs while listLock is held. Removing the URL from
		// requestList lets the next downLoad for it start a fresh download.
		List<DownloadCallback> syncLists = new ArrayList<DownloadCallback>();
		synchronized (listLock) {
			Iterator<RequestEntry> itr = syncList.iterator();
			while (itr.hasNext()) {
				RequestEntry entry = itr.next();
				if (url.equals(entry.url)) {
					syncLists.add(entry.callback);
					itr.remove();
				}
			}
			requestList.remove(url);
		}
		for (DownloadCallback callback : syncLists) {
			callback.onFailed(responseCode, reason);
		}
	}

	/**
	 * Follows the same steps as onFailed, passing the saved file path to each waiting callback.
	 */
	private static void onSuccess(String url, String filePath) {
		List<DownloadCallback> syncLists = new ArrayList<DownloadCallback>();
		synchronized (listLock) {
			Iterator<RequestEntry> itr = syncList.iterator();
			while (itr.hasNext()) {
				RequestEntry entry = itr.next();
				if (url.equals(entry.url)) {
					syncLists.add(entry.callback);
					itr.remove();
				}
			}
			requestList.remove(url);
		}
		for (DownloadCallback callback : syncLists) {
			callback.onSuccess(filePath);
		}
	}

	public static String getLocalPath(String url) {
		// The logged value is nanoseconds divided by 1000000, so it is in whole milliseconds, e.g.
		// 2,500,000 ns logs as 2.
		long time = System.nanoTime();
		// 查询数据库是否有该url对应的图片
		String filePath = CachesDB.queryUrl(url);
		Log.i("ImageLoader",
				"get localPath nano: " + (System.nanoTime() - time) / 1000000);
		// 判断得到的图片文件是否有效
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// Bounds-only decoding reads the image header without allocating pixels; an outWidth of
		// zero or below means the file is not a usable image.
		decodeOptions.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(filePath, decodeOptions);
			// The width check only applies when the database returned a path. An undecodable file
			// has its database row and file deleted so the next call downloads it again.
			if (null != filePath && decodeOptions.outWidth <= 0) {
				throw new IllegalStateException("image file not decodable");
			}
		} catch (Exception e) {
			CachesDB.delete(url);
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			filePath = null;
		}
		return filePath;
	}

	private static void doRequest(final DownloadCallback callback,
			final String url) {
		// 走到这里，说明本地没有这张图
		OFHttpProxy.getInstance().downloadPublicResource(url,
				new HttpCallback() {
					@Override
					public void onResponse(int responseCode, byte[] data) {
						// On a 2xx reply the bytes must first decode as an image and are then
						// saved. The requester is answered directly, then the waiting callbacks,
						// and both get the same reason text on each failure.
						if (responseCode >= 200 && responseCode < 300) {
							String type;
							try {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeByteArray(data, 0,
										data.length, options);
								if (options.outWidth <= 0) {
									throw new IllegalStateException("data not decodable");
								}
								type = options.outMimeType;
								Log.i("ImageLoader", "download success   w : "
										+ options.outWidth + "   h : "
										+ options.outHeight + "  type : " + type);
							} catch (Exception e) {
								callback.onFailed(responseCode, "图片解析出错");
								ImageLoader.onFailed(responseCode, data, url, "图片解析出错");
								return;
							}
							String filePath = savaBitmap2Local(url, data, type);
							if (null != filePath) {
								callback.onSuccess(filePath);
								ImageLoader.onSuccess(url, filePath);
							} else {
								callback.onFailed(responseCode, "图片保存失败");
								ImageLoader.onFailed(responseCode, data, url, "图片保存失败");
							}
						} else {
							callback.onFailed(responseCode, "图片请求失败");
							ImageLoader.onFailed(responseCode, data, url, "图片请求失败");
						}
					}
				});
	}

	/**
	 * Writes the bytes to a new file and records the URL-to-path pair. On any exception both the
	 * partial file and the row are removed and null is returned.
	 */
	private static String savaBitmap2Local(String url, byte[] data, String type) {
		String filePath = getFileName(type);
		try {

			ResourceStorage.saveResource(filePath, data);
			CachesDB.insert(url, filePath);

		} catch (Exception e) {
			e.printStackTrace();
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			CachesDB.delete(url);
			filePath = null;
		}
		return filePath;
	}

	private static String getFileName(String type) {
		// The name comes from the low 64 bits of a random UUID, and splitting on - drops a leading
		// minus sign, e.g. -4821 gives 4821 and 4821 stays 4821.
		long logicNum = UUID.randomUUID().getLeastSignificantBits();
		String[] name = String.valueOf(logicNum).split("-");
		String finalName;
		if (name.length > 1) {
			finalName = name[1];
		} else {
			finalName = name[0];
		}
		String typeName = "";
		return Const.sdFileRoot + "image/" + finalName + typeName;
	}
}
