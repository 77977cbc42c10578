/*
 * Lists the signed-in user's notifications in pages of 5, adds the next page when the list is
 * scrolled to the bottom, and sends each tap to a screen chosen by the item's source_type.
 * isRequesting allows one load at a time, and isLastPage stops loading after an empty response. A
 * tap on an unrecognised type starts a version check instead. It compares the installed
 * versionCode with a code derived from the server's version_name. It then opens the main screen
 * when the installed app is current, or shows a dialog that offers to download from the URL built
 * by getDownloadString.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NotificationControl;
import com.welsatix.yxdr.control.UpdateVersionsControl;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 玩家的消息通知
 * 
 */
public class NotificationActivity extends Activity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private NetableSimpleAdapter<Map<String, String>> adapter;
	private TextView titleTV;
	private ProgressBar progressBar;
	/**
	 * The page size is sent as text, like the page number, which is turned into "1", "2" and so on
	 * for the request.
	 */
	private final String per_page = "5";
	/**
	 * Advances only when a response carries a non-null model.
	 */
	private int currentPage;
	/**
	 * Set before each request and cleared in both callbacks and in the no-user branch, so a load
	 * can be retried after any outcome.
	 */
	private boolean isRequesting = false;
	private boolean isLastPage = false;

	/**
	 * FROM and TO pair by index: "content" goes to content_tv and "time" goes to content_time_tv.
	 */
	private final String[] FROM = { "content", "time" };
	private final int[] TO = { R.id.content_tv, R.id.content_time_tv };

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_notification);
		handler = new Handler();
		titleTV = (TextView) findViewById(R.id.title_tv);
		progressBar = (ProgressBar) findViewById(R.id.progress_small);
		titleTV.setText("您的消息通知");
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.notification_listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		// The first page is loaded once, at creation; nothing reloads it on resume.
		requestNotificationList(1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			adapter.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			adapter.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// Fires when the last row is on screen. For example, firstVisibleItem 2 with 3 visible
		// rows out of 5 gives 2 + 3 = 5.
		if (totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRequesting && !isLastPage) {
			requestNotificationList(currentPage + 1);
		}
	}

	/** 请求玩家的通知数据 * */
	private void requestNotificationList(final int page) {
		if (isRequesting) // 如果正在请求
			return;

		progressBar.setVisibility(View.VISIBLE);
		isRequesting = true;

		// With no signed-in user, no request is sent and the flags are reset, so a later scroll
		// can try again.
		if (OFHttpProxy.getInstance().getCurrentUser() != null) {
			NotificationControl.getInstance().reqNotificationList(
					page + "",
					per_page,
					OFHttpProxy.getInstance().getCurrentUser().userID(),
					new ModelCallback() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(final Object model) {
							if (model != null) {

								setData((List<Map<String, String>>) model, page);
								// A null model leaves currentPage unchanged, so the same page is
								// requested again next time.
								currentPage = page;
							}
							isRequesting = false;
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							isRequesting = false;
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}

					});
		} else {
			isRequesting = false;
			progressBar.setVisibility(View.INVISIBLE);
		}

	}

	protected void setData(final List<Map<String, String>> list, final int page) {
		// A null or empty list only marks the last page; rows already shown stay in place, even on
		// page 1.
		if (list == null || list.size() == 0) {

			isLastPage = true;
		} else {
			isLastPage = false;
			// The handler is created in onCreate on the main thread, so adapter changes posted to
			// it run on the UI thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Page 1 replaces the adapter; later pages append to it and refresh the list.
					if (page <= 1) {
						adapter = new NetableSimpleAdapter<Map<String, String>>(
								NotificationActivity.this, list,
								R.layout.space_notification_list_item, FROM, TO);
						listView.setAdapter(adapter);
					} else {
						adapter.addItems(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/** 点击提示框后动作 **/
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取点击的类型
		Map<String, String> item = (Map<String, String>) adapter
				.getItem(position);
		// Each known type fills in the shared intent, which is started at the end; the final else
		// branch returns early because its result arrives asynchronously.
		String type = item.get("source_type");
		com.welsatix.yxdr.Log.e("cw", "type is " + type);
		final Intent i = new Intent();
		if ("friend_request".equals(type)) { // 好友更新转到好友列表
			i.setClass(this, FriendListActivity.class);
			Bundle b = new Bundle();
			b.putString("friend_request", "friend_request");
			i.putExtras(b);

		} else if ("friend_sign_in".equals(type)) { // 好友签到转到好友所在游戏详情
			i.setClass(this, GameDetailActivity.class);
			i.putExtra("game_id", item.get("target_id"));
			i.putExtra("type_tab", "type");

		} else if ("blog_review".equals(type)) { // 博客推荐转到博客详情
			i.setClass(this, NewThingDetailsActivity.class);
			i.putExtra("id", item.get("target_id"));
			i.putExtra("type", 1);

		} else if ("photo_review".equals(type)) { // 相片推荐转到该相片页面
			i.setClass(this, AlbumDetailNewActivity.class);
			// Uses the current user's id with the item's target_id as the photo id.
			i.putExtra("user_id", OFHttpProxy.getInstance().getCurrentUser().userID());
			i.putExtra("photo_id", item.get("target_id"));
		} else if ("weibo_review".equals(type)) { // 游迹推荐转到该游迹详情
			i.setClass(this, NewThingDetailsActivity.class);
			i.putExtra("id", item.get("target_id"));
			i.putExtra("type", 0);
		} else if ("monitor_application".equals(type)) { // 游戏推荐转到该游戏详情
			i.setClass(this, GameDetailActivity.class);
			i.putExtra("game_id", item.get("target_id"));
		} else { // 系统提示

			// 判断是否有版本需要更新
			UpdateVersionsControl.getInstance().reqVersions(
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							// The latest version name comes from the "version_name" entry of the
							// server's response map.
							final String versionsName = ((HashMap<String, String>) model)
									.get("version_name");
							PackageInfo pkgInfo = null;
							try {
								pkgInfo = getApplicationContext()
										.getPackageManager()
										.getPackageInfo("com.welsatix.yxdr",
												PackageManager.GET_CONFIGURATIONS);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							// NotificationControl.versionCode turns the version name into a number
							// that can be compared with the installed versionCode.
							int n_newVerCode = NotificationControl.versionCode(versionsName);
							// 没有新版本则打开主界面
							if (pkgInfo.versionCode >= n_newVerCode) {
								// The installed app is current; the outer intent, which has no
								// extras in this branch, is reused to open the main screen.
								i.setClass(NotificationActivity.this,
										YXDRActivity.class);
								startActivity(i);
							} else { // 有新的则提示更新
								// The response arrives later, so the dialog is shown only if this
								// activity is not finishing.
								if (!isFinishing()) { // 判断是否在显示界面
									AlertDialog.Builder b = new AlertDialog.Builder(
											NotificationActivity.this);
									b.setTitle("版本更新");
									b.setMessage("示例游戏中心客户端升级到V."
											+ versionsName + "，快去体验吧");
									b.setNegativeButton("取消", null);
									b.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Log.e("cxs",
															"下载地址＝"
																	+ getDownloadString(versionsName));
													try {
														Intent i = new Intent(
																Intent.ACTION_VIEW);
														// ACTION_VIEW on the download URL lets the system
														// choose a handler; any exception while parsing or
														// starting shows a "更新失败" toast.
														Uri uri = Uri
																.parse(getDownloadString(versionsName));
														i.setData(uri);
														com.welsatix.yxdr.Log
																.e("cw",
																		"uri "
																				+ uri);
														if (NotificationActivity.this != null)
															startActivity(i);
													} catch (Exception e) {
														Toast.makeText(
																NotificationActivity.this,
																"更新失败",
																Toast.LENGTH_SHORT)
																.show();
													}

												}
											});
									b.show();
								}
							}
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							Toast.makeText(NotificationActivity.this, message,
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void cacheCall(Object cacheModel) {

						}

					});
			// Returning here skips the shared startActivity, because no target class has been set
			// on the intent in this branch.
			return;

		}

		startActivity(i);

	}

	/** 根据版本号拼出下载链接 **/
	public String getDownloadString(String newVerName) {
		// 前缀
		String loacalDownStr = NotificationControl.getDownloadUrl();
		// 名字
		loacalDownStr += "gamemaster" + "_V" + newVerName + "_"
				+ OFHttpProxy.getInstance().getAppStore() + ".apk";
		// Built as the prefix, then "gamemaster_V", the version name, "_", the app store value and
		// ".apk". For example, version "2.1" with store "s" ends in "gamemaster_V2.1_s.apk".
		return loacalDownStr;
	}
}
