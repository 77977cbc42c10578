/*
 * Checks the server for a newer app version and offers to install a downloaded APK or to download
 * one. It also fetches server notifications, posts them in the status bar and stores some in a
 * local database. The class is a single shared instance, and `mContext` is set by
 * `insertOrUpdateDB` and `updateApp` before their worker threads need it. For updates, `updateApp`
 * reads the installed version code, and `checkAndUpdate` picks a storage directory on a new thread
 * and calls `getNewestVerInfo`. Its response reaches `resolveVersion`, which compares codes and
 * opens the install, download or forced-download dialog. `reqNotificationList` fetches pages of
 * notifications as plain maps for a callback, without touching the database.
 */
package com.welsatix.yxdr.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welsatix.database.NotificationDB;
import com.welsatix.database.TimeStampDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.OFHttpProxy.Method;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.activity.UpdateActivity;
import com.welsatix.yxdr.activity.WaitActivity;
import com.welsatix.yxdr.control.BaseCallback.Status;
import com.welsatix.yxdr.model.EntityNotification;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationControl {
	public static final int REQUEST_ID = 10000;
	public static final String PKGNAME = "com.welsatix.yxdr";
	public static final String URL_VERSIONINFO = "/c9/versions/version_info";
	public static final String CONNECTOR = "_V";
	public static final String DIR_DOWNLOAD = "download/";
	public static final String DIR_UCDOWNLOAD = "UCDownloads/";
	public static final int GAME_ID = 1060316003;
	public static final int MSG_NEED_DOWNLOAD = 0x40001001;
	public static final int MSG_DOWNLOAD_COMPLETE = 0x40001002;
	public static final String JSONOBJ_LOWEST_VERSIONNAME = "lowest_support_version_name";
	public static final String JSONOBJ_VERSIONNAME = "version_name";
	public static final String JSONOBJ_VERSIONCODE = "version_code";
	/**
	 * Lowest supported code, parsed from `lowest_support_version_name` in a.b.c form. It is static
	 * and starts at 0, and keeps its previous value when the server name does not have three
	 * parts.
	 */
	public static int n_lowest_VerCode;
	/**
	 * Installed version code of the package, or -1 until `checkAndUpdate`'s thread stores it;
	 * `resolveVersion` compares it with `n_newVerCode` and `n_lowest_VerCode`.
	 */
	private int m_currVerCode = -1;
	public static int n_newVerCode;
	public static String m_newVerName = "";
	public static String lowest_support_version_name = "";
	public static int nowTime;
	private static String m_downloadFileUrl = "";
	public static final String APK_BASENAME = "gamemaster";
	public static final String APK_SUFFIX = ".apk";
	/**
	 * Rebuilt by `setDownloadAPKName` before it is used in file paths and the download URL, so the
	 * base name alone only holds until a newer version is found.
	 */
	public static String m_apkFullName = APK_BASENAME;


	public enum SourceType {
		friend_request, friend_sign_in, weibo_review, blog_review, monitor_application, marketing_activity, photo_review, instant_message
	}
	/**
	 * Endpoint shared by the timestamp-based fetch in `insertOrUpdateDB` and the paged fetch in
	 * `reqNotificationList`.
	 */
	private static String path = "/c9/notifications/list";

	/**
	 * Created eagerly and the constructor is private, so `mContext`, `nm` and the notification
	 * list are shared by every caller of `getInstance`.
	 */
	private static NotificationControl instance = new NotificationControl();

	private NotificationControl() {

	}

	public static NotificationControl getInstance() {
		return instance;
	}

	/**
	 * Runs on a new thread and asks the server for this user's notifications after the timestamp
	 * in `TimeStampDB`. A 200 response goes to `resolveJson`, and any exception from it is
	 * swallowed; other response codes are only logged.
	 */
	public void insertOrUpdateDB(final String userId,final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stored before the request is made because `showNotification`, reached from
				// `resolveJson`, gets the notification service through `mContext`.
				mContext = context;
				OrderedArgList args = new OrderedArgList();
				
				args.put("user_id", userId);
				// `TimeStampDB.queryNo` gives the last saved server timestamp, sent as its decimal
				// string.
				args.put("timestamp",
						new StringBuilder(String.valueOf(TimeStampDB
								.queryNo(userId))).toString());
				BaseRequest baseRequest = OFHttpProxy.getInstance()
						.makeDefaultRequest(path, Method.Get, args,
								new HttpCallback() {
									@Override
									public void onResponse(int responseCode,
											byte[] responseBody) {
										final String json = new String(
												responseBody);
										if (responseCode == 200) {
											try {
												Log.e("cw", "json  " + json);
												resolveJson(json, context);
												Log.e("cw", "notification插入成功");
											} catch (Exception e) {
											}

										} else {
											Log.e("cw", "notification请求失败");
										}
									}
								});
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}).start();
	}

	/**
	 * Reads the installed `versionCode` of `PKGNAME` from the package manager and starts the
	 * check. If the package is not found, the stack trace is printed and no check runs.
	 */
	public void updateApp(Context context) {
		PackageManager pm = context.getApplicationContext()
				.getPackageManager();
		try {
			PackageInfo pkgInfo = pm.getPackageInfo(PKGNAME,
					PackageManager.GET_CONFIGURATIONS);
			
			Log.e("cw", pkgInfo.packageName);
			Log.e("cw", pkgInfo.versionName);
			Log.e("cw", pkgInfo.versionCode + "");

			// Must be set before `checkAndUpdate`, because `setExternalPath` falls back on
			// `mContext.getFilesDir()` when external storage is not mounted.
			mContext = context;
			checkAndUpdate(pkgInfo.versionCode);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void checkAndUpdate(final int versionCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// `setExternalPath` runs before the request so `m_externalDir` is ready when
				// `resolveVersion` looks for an already downloaded APK.
				m_currVerCode = -1;
				setExternalPath();
				
				m_currVerCode = versionCode;
				getNewestVerInfo();
			}
		}).start();
	}
	
	/** 新版本apk的下载目录: 设置(openfeint_internal_settings)中服务器上的 /downloads/android/ */
	public static String getDownloadUrl() {
		// Base for the APK URL; `resolveVersion` appends `m_apkFullName` to it to form the link
		// handed to `downloadApk`.
		return OFHttpProxy.getInstance().getServerUrl() + "/downloads/android/";
	}

	public static String getDownloadFilePath(String dir) {
		// Gives a path relative to `m_externalDir`, e.g. "download/" + `m_apkFullName`;
		// `isSDFileExist` and `resolveVersion` prepend the directory.
		return new StringBuilder(String.valueOf(dir)).append(m_apkFullName).toString();
	}

	public static String m_currVerName = "";

	/**
	 * Resets `n_newVerCode` to 0 and returns whatever it holds once `executeRequest` returns. The
	 * real comparison happens in `resolveVersion` when the response arrives.
	 */
	public int getNewestVerInfo() {
		n_newVerCode = 0;
		try {
			OrderedArgList args = new OrderedArgList();
			args.put("game_id", GAME_ID + "");
			BaseRequest br = OFHttpProxy.getInstance().makeDefaultRequest(
					URL_VERSIONINFO, Method.Get, args, new HttpCallback() {
						@Override
						public void onResponse(int responseCode,
								byte[] responseBody) {
							// Non-200 responses are dropped silently, so the user sees no update
							// prompt.
							if (responseCode == 200) {
								String json = new String(responseBody);
								Log.e("cxs", "系统跟新版本" + json);
								resolveVersion(json);
							}

						}
					});
			OFHttpProxy.getInstance().executeRequest(br);

		} catch (Exception e) {
			Log.e("xxxxx", e.getMessage().toString());
		}
		return n_newVerCode;
	}
	
	public void setDownloadAPKName() {
		m_apkFullName = APK_BASENAME;
		// Format is base + "_V" + version name + "_" + app store + ".apk". For example, version
		// "2.3.15" from store S gives "gamemaster_V2.3.15_S.apk".
		m_apkFullName += CONNECTOR + m_newVerName + "_" + OFHttpProxy.getInstance().getAppStore() + APK_SUFFIX;
		Log.i("xxxxx","download apk name: " + m_apkFullName);
	}
	
	public static boolean isSDFileExist(String filename) {
		// `m_externalDir` already ends with "/", so a relative name like "download/x.apk" joins
		// without a separator.
		File file = new File(new StringBuilder(m_externalDir).append(filename).toString());
		return file.exists();
	}

	private static String m_externalDir = "";

	/**
	 * Uses the external storage root when its state is `MEDIA_MOUNTED`, and otherwise the app's
	 * internal files directory. Both results get a trailing "/".
	 */
	private void setExternalPath() {
		String state = Environment.getExternalStorageState();
		Log.i("xxxxx", " external storage state: " + state);
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			m_externalDir = Environment.getExternalStorageDirectory() + "/";
		} else {
			Log.w("xxxxx", "cannot use sdcard");

			File baseDir = mContext.getFilesDir();
			m_externalDir = new StringBuilder(baseDir.getAbsolutePath()).append("/").toString();
		}
		Log.i("xxxxx", "external dir: " + m_externalDir);
	}

	public void friendRequeust(Context context) {
		showFriendRequest();

	} 

	private void showFriendRequest() {

	}

	/**
	 * "a.b.c" maps to a*1000000 + b*1000 + c, so "2.3.15" gives 2003015. A name without exactly
	 * three numeric parts gives 0, and any installed version then counts as current.
	 */
	public static int versionCode(String versionName) {
		String[] scode = versionName.split("\\.");
		if (scode.length == 3) {
			try {
				return Integer.valueOf(scode[0]) * 1000000 + Integer.valueOf(scode[1]) * 1000 + Integer.valueOf(scode[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Reads version_code, version_name and lowest_support_version_name; a missing field throws
	 * `JSONException` and returns without any prompt. A three-part version_name overrides the
	 * server's version_code, so "2.3.15" becomes 2003015 for the comparison.
	 */
	private void resolveVersion(String json) {
		final Activity current = YXDRApplication.getInstance()
				.getCurrentActivity();
		// Dialogs need a live activity, so nothing is parsed or shown while none is in front.
		if (current == null || current.isFinishing()) {
			return;
		}
		n_newVerCode = 0;
		String downloadApkPath = null;
		try {
			JSONObject obj = new JSONObject(json);
			Log.e("cxs", "vercode_json" + obj);
			n_newVerCode = obj.getInt(JSONOBJ_VERSIONCODE);
			m_newVerName = obj.getString(JSONOBJ_VERSIONNAME);
			lowest_support_version_name = obj
					.getString(JSONOBJ_LOWEST_VERSIONNAME);

			String[] scode = m_newVerName.split("\\.");
			// Same a.b.c mapping as `versionCode`, but here a non-numeric part throws
			// `NumberFormatException` and aborts the whole check.
			if (scode.length == 3)
				n_newVerCode = Integer.valueOf(scode[0]).intValue() * 1000000
						+ Integer.valueOf(scode[1]).intValue() * 1000
						+ Integer.valueOf(scode[2]).intValue();

			String[] lowest_scode = lowest_support_version_name.split("\\.");
			if (lowest_scode.length == 3)
				n_lowest_VerCode = Integer.valueOf(lowest_scode[0]).intValue()
						* 1000000
						+ Integer.valueOf(lowest_scode[1]).intValue() * 1000
						+ Integer.valueOf(lowest_scode[2]).intValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		// An installed code equal to or above the server's means no prompt and no file lookup.
		if (m_currVerCode >= n_newVerCode) {
			Log.i("xxxxx", " gamechannel is at newest version!");
			return;
		}
		Log.i("xxxxx", " gamechannel has newer version!");
		setDownloadAPKName();
		String defaultFilePath = getDownloadFilePath(DIR_DOWNLOAD);
		String ucFilePath = getDownloadFilePath(DIR_UCDOWNLOAD);
		
		// The "download/" folder is checked before "UCDownloads/"; if neither holds the file,
		// `downloadApkPath` stays null and the download branch runs.
		if (isSDFileExist(defaultFilePath)) { //相对于SDCardDirectory的相对路径  
			downloadApkPath = defaultFilePath;
		} else if (isSDFileExist(ucFilePath)) { //相对于SDCardDirectory的相对路径	
			downloadApkPath = ucFilePath;
		}

		Log.d("xxxxx", "download apk file: " + downloadApkPath);

		// The foreground activity is read again because it may have changed while the files were
		// checked.
		Activity activity = YXDRApplication.getInstance().getCurrentActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		String m_InstallFilePath = null;
		if (downloadApkPath != null) {
			m_InstallFilePath = new StringBuilder(m_externalDir).append(downloadApkPath).toString();
			Log.d("xxxxx", "download file path: " + m_InstallFilePath);
			// A found file is offered for install only if its package name and signatures match
			// the installed app; otherwise the user is offered a fresh download instead.
			if (!hasInstalledAppSignature(m_InstallFilePath, activity)) {
				Log.w("xxxxx", "apk signature does not match installed app: " + m_InstallFilePath);
				m_InstallFilePath = null;
			}
		}

		if (m_InstallFilePath != null) {
			showInstallDialog(m_InstallFilePath, YXDRApplication
					.getInstance().getCurrentActivity());
		} else {
			m_downloadFileUrl = getDownloadUrl() + m_apkFullName;
			Log.d("NotificationControl", " download apk FullPath: " + m_downloadFileUrl);
			// 提示是否下载
			if (m_currVerCode < n_lowest_VerCode) {
				Log.e("cxs", "强制跟新");
				showMustDownloadDialog(m_downloadFileUrl,
						current);
			} else {
				Log.e("cxs", "普通跟新");
				showDownloadDialog(m_downloadFileUrl, current);
			}

		}
	}
	

	/**
	 * Returns false if the archive cannot be read, names another package or carries no signatures.
	 * `Arrays.equals` requires the same signatures in the same order as the installed package's.
	 */
	private static boolean hasInstalledAppSignature(String apkPath, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || !PKGNAME.equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(PKGNAME, PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the URL to whatever app handles `ACTION_VIEW`, which does the actual download. A null
	 * context does nothing, and any exception shows a failure toast through `mContext`.
	 */
	public void downloadApk(String uriString, Context context) {
		try {
			Intent i = new Intent()
					.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse(uriString);
			i.setData(uri);
			Log.e("cw", "uri " + uri);
			if(context != null){
				context.startActivity(i);
			}
			
		} catch (Exception e) {
			Toast.makeText(mContext, "更新失败", Toast.LENGTH_SHORT).show();
		}
	}

	public NotificationManager nm;

	public static final String KEY_SIGN = "sign";
	public static final String KEY_TYPE = "the_type";
	public static final String KEY_NOTIFICATION = "notification_type";
	public static final String KEY_FRIEND_REQUEST = "friend_request";
	public static final String KEY_WEIBO_REVIEW = "weibo_review";
	public static final String KEY_BLOG_REVIEW = "blog_review";

	private Context mContext;

	public static final String SOURCE_TYPE = "source_type";
	public static final String CONTNET = "content";
	public static final String ID = "id";
	public static final String TARGET_ID = "target_id";
	public static final String START_TIME = "starting_at";
	public static final String END_TIME = "ending_at";
	public static final String TIME = "time";
	public static final String TITLE = "topic";
	public static final String COUNT = "count";

	/**
	 * An empty "notifications" array makes `isNull(0)` true, so the saved timestamp is not
	 * updated. The new timestamp is stored under the proxy's current user ID, not the `userId`
	 * passed to `insertOrUpdateDB`.
	 */
	private void resolveJson(String mjson, Context context) {
		try {
			JSONObject JsonObject = new JSONObject(mjson);
			JSONArray jsonNoti = JsonObject.getJSONArray("notifications");
			if (!jsonNoti.isNull(0)) {
				int jsonTimeStamp = JsonObject.getInt("timestamp");
				TimeStampDB.insertOrUpdate(OFHttpProxy.getInstance()
						.getCurrentUser().userID(), jsonTimeStamp);
				for (int i = 0; i < jsonNoti.length(); i++) {
					// Each item has its own try, so a malformed entry is skipped and the remaining
					// entries are still shown.
					try {
					JSONObject jsonObject2 = (JSONObject) jsonNoti.opt(i);
					String startTime = jsonObject2.getString(START_TIME);
					String endTime = jsonObject2.getString(END_TIME);
					String title = jsonObject2.getString(TITLE);
					long targetId = 0;
					// A `target_id` given as JSON null reads back as the string "null" and leaves
					// `targetId` at 0.
					if (jsonObject2.getString(TARGET_ID) != null
							&& !"null".equals(jsonObject2.getString(TARGET_ID)))
						targetId = jsonObject2.getLong(TARGET_ID);
					String content = jsonObject2.getString(CONTNET);
					String sourceType = jsonObject2.getString(SOURCE_TYPE);
					String count = jsonObject2.getString(COUNT);
					Log.e("cw", "content: " + content + "title " + title
							+ " sourceType " + sourceType + "count " + count
							+ " target id " + targetId);

					// Every item is posted under the same notification ID, `REQUEST_ID`, so each
					// one replaces the last and only the final item stays visible.
					showNotification(context, content, title, sourceType, count,
							targetId);
					if (jsonObject2.getString(ID) != null
							&& !"null".equals(jsonObject2.getString(ID))) {
						long noId = jsonObject2.getInt(ID);

						// Only items with a usable ID and source type `monitor_application` are
						// saved to `NotificationDB`, along with the response timestamp.
						if (SourceType.monitor_application.name().equals(sourceType)) {
							SetEntityNotification(noId, targetId, startTime,
									endTime, content, title);
							long res = NotificationDB.insert(
									notification.getID(),
									notification.getTargetID(),
									notification.getStartTime(),
									notification.getEndTime(),
									notification.getContent(),
									notification.getTitle(), jsonTimeStamp);
							Log.e("cw", "res" + res);
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the values into the shared `notification` instance, which `resolveJson` then reads
	 * back to build the database insert.
	 */
	public void SetEntityNotification(long id, long targetId, String startTime,
			String endTime, String content, String title) {
		notification.setID(id);
		notification.setTargetID(targetId);
		notification.setStartTime(startTime);
		notification.setEndTime(endTime);
		notification.setContent(content);
		notification.setTitle(title);
		notifications.add(notification);
	}

	/**
	 * Posts an auto-cancelling notification with a custom layout that opens `UpdateActivity` when
	 * tapped. The tag "update" with ID 0 lets the dialog buttons remove it with
	 * `nm.cancel("update", 0)`.
	 */
	public void showUpdate(Context context, String mtitle, String mContent) {

		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon_2;
		CharSequence tickerText = mContent;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_item);
		// 指定个性化视图中的属性
		contentView.setImageViewResource(R.id.nf_img, R.drawable.icon_2);
		contentView.setTextViewText(R.id.nf_tx1, mtitle);
		contentView.setTextViewText(R.id.nf_tx2, mContent);
		// 指定内容意图
		notification.contentView = contentView;
		Intent i = new Intent();
		i.setClass(context, UpdateActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i,
				0);
		notification.contentIntent = contentIntent;

		nm.notify("update", 0, notification);
	}

	/**
	 * Tapping opens `WaitActivity` with the source type under `KEY_TYPE`. `FLAG_UPDATE_CURRENT`
	 * with request code 0 makes the pending intent carry the latest source type.
	 */
	public void showNotification(Context context, String mContent,
			String mtitle, String source, String count, long targetid) {
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A count that is not a number throws here, so `resolveJson`'s per-item catch skips that
		// item's database insert.
		if (count != null && !"".equals(count) && !"null".equals(count))
			Integer.parseInt(count);
		int icon = R.drawable.icon_2;
		CharSequence tickerText = mContent;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_item);
		// 指定个性化视图中的属性
		contentView.setImageViewResource(R.id.nf_img, R.drawable.icon_2);
		contentView.setTextViewText(R.id.nf_tx1, mtitle);
		contentView.setTextViewText(R.id.nf_tx2, mContent);
		// 指定内容意图
		notification.contentView = contentView;
		Intent i = new Intent();
		i.setClass(context, WaitActivity.class);
		i.putExtra(KEY_TYPE, source);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		nm.notify(REQUEST_ID, notification);
	}

	private ArrayList<EntityNotification> notifications = new ArrayList<EntityNotification>();
	private final EntityNotification notification = new EntityNotification();

	/**
	 * Gives the local time as 14 digits (yyyyMMddHHmmss). `queryNotification` parses it as a long
	 * and compares it with stored end times, which only orders correctly if those use the same
	 * digit layout.
	 */
	public String getTime() {
		String date = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(Calendar.getInstance().getTime());
		return date;

	}

	/**
	 * Minute of the hour, 0 to 59.
	 */
	public int getMinute() {
		String date = new SimpleDateFormat("mm").format(Calendar.getInstance()
				.getTime());
		int minute = Integer.parseInt(date);
		return minute;
	}

	/**
	 * Stores the current minute of the hour, 0 to 59, in the static `nowTime`.
	 */
	public static void getNowTime() {
		String nowHTime = new SimpleDateFormat("mm").format(Calendar
				.getInstance().getTime());
		nowTime = Integer.parseInt(nowHTime);

	}

	public void queryIsLastApp() {

	}

	/**
	 * Loads every stored notification and deletes those whose end time is earlier than now. A
	 * start or end time that is not all digits throws from `parseLong`, and nothing here catches
	 * it.
	 */
	public void queryNotification() {
		notifications = NotificationDB.queryAll(mContext);
		if (notifications == null) {
			System.out.println("notification is null");
		}
		if (notifications != null) {
			Iterator<EntityNotification> iterator = notifications.iterator();
			while (iterator.hasNext()) {
				EntityNotification noti = iterator.next();
				Log.e("cw",
						"starttime " + Long.parseLong(noti.getStartTime())
								+ " nowtime " + Long.parseLong(getTime()));
				if (Long.parseLong(noti.getEndTime()) < Long
						.parseLong(getTime())) {
					NotificationDB.delete(noti.getID());
					Log.e("cw", "删除不播放通知" + noti.getID());
				}
			}
		}
	}

	/**
	 * Posts the "update" status notification, then shows a dialog. Update starts the download,
	 * removes the notification and shows a toast; Cancel only closes the dialog and leaves the
	 * notification.
	 */
	public void showDownloadDialog(final String url, final Context context) {
		Resources res = context.getResources();
		String title, content;
		
		title = res.getString(R.string.update_title);
		content = res.getString(R.string.update_msg_found)
				+ res.getString(R.string.show_version) + m_newVerName
				+ res.getString(R.string.update_msg_ask);
		
		showUpdate(context, title, content);
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(content)
				.setNegativeButton(res.getString(R.string.cancel), null)
				.setPositiveButton(res.getString(R.string.update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadApk(url, context);
								if (nm != null)
									nm.cancel("update", 0);
								dialog.dismiss();
								Toast.makeText(context,
										R.string.in_downloading,
										Toast.LENGTH_SHORT).show();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Both buttons remove the notification and return to `YXDRActivity` with `CLEAR_TOP` and
	 * "flag" set to 1. Only confirm then starts the download 1000 ms later through the
	 * application's handler. `setCancelable(false)` keeps the back key from dismissing the dialog.
	 */
	public void showMustDownloadDialog(final String url, final Context context) {
		String title = "", content = "";

		Resources res = context.getResources();
		title = res.getString(R.string.update_title);
		content = res.getString(R.string.update_must_msg_ask);
		showUpdate(context, title, content);

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title);
		b.setMessage(content);
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (nm != null)
					nm.cancel("update", 0);

				Intent intent = new Intent(context, YXDRActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("flag", 1);
				context.startActivity(intent);

				dialog.dismiss();
			}
		});

		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (nm != null)
					nm.cancel("update", 0);

				dialog.dismiss();
				Intent intent = new Intent(context, YXDRActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("flag", 1);
				context.startActivity(intent);

				YXDRApplication.getInstance().getPostHandler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								NotificationControl.getInstance().downloadApk(
										url, context);
							}
						}, 1000);
			}
		});

		b.setCancelable(false);
		b.show();
	}

	/**
	 * Install opens the system package installer on the local file, using a file URI and the APK
	 * MIME type; the negative button only closes the dialog.
	 */
	public void showInstallDialog(final String strInstallPath,
			final Context context) {
		String title, msg;
		
		Resources res = context.getResources();
		title = res.getString(R.string.install_title);
		msg = res.getString(R.string.install_msg_downloaded)
				+ res.getString(R.string.show_version) + m_newVerName
				+ res.getString(R.string.install_msg_ask);
		
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton(R.string.uninstall, null)
				.setPositiveButton(R.string.install,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								// `FLAG_ACTIVITY_NEW_TASK` lets the installer start even when the
								// context is not an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								Log.e("cxs", "strInstallPath"
										+ strInstallPath);
								Uri s = Uri.fromFile(new File(
										strInstallPath));
								intent.setDataAndType(
										s,
										"application/vnd.android.package-archive");
								context.startActivity(intent);
							}

						}).create();
		dialog.show();
	
	}
	
	/**
	 * 获取通知列表
	 */
	public void reqNotificationList(final String page,final String per_page,final String userId,final ModelCallback callback){
		// Runs the paged fetch on a new thread and reports through `callback`. A 2xx response is
		// parsed, and a parse error becomes `PARSE_JSON_EXCEPTION`; other codes pass the server's
		// message as `SERVER_EXCEPTION`.
		new Thread(new Runnable() {
			@Override
			public void run() {
				OrderedArgList args = new OrderedArgList();
				args.put("user_id", userId);
				args.put("page", page);
				args.put("per_page", per_page);
				BaseRequest baseRequest = OFHttpProxy.getInstance()
						.makeDefaultRequest(path,Method.Get, args, new HttpCallback() {
							@Override
							public void onResponse(int responseCode,
									byte[] responseBody) {
								final String json = new String(responseBody);
								if (responseCode >= 200 && responseCode < 300) {
									try {
										callback.onSuccess(parseJson(json));
									} catch (Exception e) {
										callback.onFailed(Status.PARSE_JSON_EXCEPTION, "解析异常");
									}
								} else {
									String message = BaseControl.getServerExceptionMessage(responseBody);
									callback.onFailed(Status.SERVER_EXCEPTION, message);
								}
							}
							
						});
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}).start();
	}
	
	/**
	 * Turns each item into a map of nine string fields read through `BaseControl.getJSONString`,
	 * and returns the list as an `Object`. A missing "notifications" array throws, which the
	 * caller reports as a parse failure.
	 */
	private Object parseJson(String stringJson) throws Exception{
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
		JSONObject jo = new JSONObject(stringJson);
		JSONArray ja = jo.getJSONArray("notifications");
		for(int i = 0;i < ja.length();i++){
			JSONObject json = ja.getJSONObject(i);
			Map<String,String> map = new HashMap<String, String>();
			map.put("starting_at", BaseControl.getJSONString(json, "starting_at"));
			map.put("ending_at",BaseControl.getJSONString(json, "ending_at"));
			map.put("topic",BaseControl.getJSONString(json, "topic"));
			map.put("target_id", BaseControl.getJSONString(json, "target_id"));
			map.put("content",BaseControl.getJSONString(json, "content"));
			map.put("source_type", BaseControl.getJSONString(json, "source_type"));
			map.put("count", BaseControl.getJSONString(json, "count"));
			map.put("id", BaseControl.getJSONString(json, "id"));
			map.put("time", BaseControl.getJSONString(json, "time"));
			list.add(map);
		}
		return list;
	}
}
