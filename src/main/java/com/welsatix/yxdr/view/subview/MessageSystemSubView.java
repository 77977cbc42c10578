/*
 * Shows the signed-in user's system notifications as a paged list inside a MessageListActivity,
 * which the constructor requires as its context. refreshUI starts networkReques at page 1, whose
 * callback hands each page to setData. setData posts to the UI handler: page 1 builds a fresh
 * adapter with its row binder, click handlers and a scroll listener, and later pages are appended.
 * Reaching the bottom of the list asks for currentPage + 1. The list, the adapter and the
 * isRequesting, isLastPage and currentPage flags are shared by the callbacks, so page requests
 * never overlap. Row taps open a matching screen, long presses delete one or all notifications,
 * and unknown types fall through to an app-update check.
 */
package com.welsatix.yxdr.view.subview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.utils.DialogCreator;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.activity.AlbumDetailNewActivity;
import com.welsatix.yxdr.activity.BaseActivity;
import com.welsatix.yxdr.activity.GameColumnActivity;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.activity.MessageListActivity;
import com.welsatix.yxdr.activity.NewThingDetailsActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.InstantMessagesControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NotificationControl;
import com.welsatix.yxdr.control.PersonalNewsControl;
import com.welsatix.yxdr.control.UpdateVersionsControl;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSystemSubView extends BaseView {

	private TextView textView;
	private ListView listView;

	/**
	 * Rows shown by the list; after page 1 loads, this points at the list object returned by the
	 * server for that page.
	 */
	private List<Map<String, String>> list_m;
	private NetableSimpleAdapter<Map<String, String>> netableSimpleAdapter;
	/**
	 * Paired by index with TO: profile_picture_url goes to itemImage, name to system_item_name and
	 * time to system_item_time; the row binder later overwrites the name text with HTML.
	 */
	private final String[] FROM = {"profile_picture_url", "name", "time"};
	private final int[] TO = {R.id.itemImage, R.id.system_item_name, R.id.system_item_time};
	private final MessageListActivity activity;

	public MessageSystemSubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.message_system_list);
		// The cast throws ClassCastException if this view is inflated anywhere but a
		// MessageListActivity.
		activity = (MessageListActivity) context;
		init();
	}

	public void init() {
		list_m = new ArrayList<Map<String, String>>();
		textView = (TextView) findViewById(R.id.system_tx);
		listView = (ListView) findViewById(R.id.system_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(getContext(), "notification_detail");
				Map<String, String> m = list_m.get(position);
				String type_action = m.get("action_type");
				String type = m.get("source_type");
				// Only rows with an empty action_type navigate; a non-empty or absent action_type
				// makes the tap do nothing beyond the analytics event.
				if ("".equals(type_action)) {
					Intent intent = new Intent();
					// Chooses the target screen from source_type; most branches pass target_id,
					// while friend_request passes the sender's user_id.
					if ("friend_request".equals(type)) {
						intent.setClass(activity, TaSpaceActivity.class);
						intent.putExtra("id", m.get("user_id"));
					} else if ("recommended_user".equals(type)) {
						intent.setClass(activity, TaSpaceActivity.class);
						intent.putExtra("id", m.get("target_id"));
					} else if ("app_topic".equals(type)) {
						intent.setClass(activity, GameColumnActivity.class);
						intent.putExtra("topic_id", m.get("target_id"));
					} else if ("friend_sign_in".equals(type)) {
						intent.setClass(activity, GameDetailActivity.class);
						intent.putExtra("game_id", m.get("target_id"));
						intent.putExtra("type_tab", "type");
					} else if ("blog_review".equals(type)) {
						intent.setClass(activity, NewThingDetailsActivity.class);
						intent.putExtra("id", m.get("target_id"));
						intent.putExtra("type", 1);
					} else if ("photo_review".equals(type)) {
						intent.setClass(activity, AlbumDetailNewActivity.class);
						// Photo reviews open the album of the current user, not of the row's user,
						// with target_id as the photo.
						intent.putExtra("user_id", OFHttpProxy.getInstance().getCurrentUser().userID());
						intent.putExtra("photo_id", m.get("target_id"));
					} else if ("weibo_review".equals(type)) {
						intent.setClass(activity, NewThingDetailsActivity.class);
						intent.putExtra("id", m.get("target_id"));
						intent.putExtra("type", 0);
					} else if ("monitor_application".equals(type)) {
						intent.setClass(activity, GameDetailActivity.class);
						intent.putExtra("game_id", m.get("target_id"));
					} else if ("reply_post_comment".equals(type)) {
						intent.setClass(activity, NewThingDetailsActivity.class);
						intent.putExtra("id", m.get("target_id"));
						intent.putExtra("type", 0);
					} else if ("boss_lost".equals(type)) {
						intent.setClass(activity, GameDetailActivity.class);
						intent.putExtra("game_id", m.get("target_id"));
					} else {
						// For an unrecognised type the intent has no class yet; update_app either
						// opens YXDRActivity with it or offers an upgrade, so startActivity below
						// is skipped.
						update_app(intent);
						return;
					}
					activity.startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Reads the row from the adapter rather than list_m; the same map object is later
				// removed from list_m by equality.
				final Map<String, String> map = (Map<String, String>) netableSimpleAdapter.getItem(position);
				new AlertDialog.Builder(activity).setTitle("系统消息管理").setItems(new String[]{"删除本条系统消息", "删除全部系统消息"}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, final int which) {
						System.out.println("weizhi= " + which);
						// which is the picked item, so "0" means delete this notification and "1"
						// means delete all of them; the row's id is sent in both cases.
						PersonalNewsControl.getInstance().deleteSystemNews(String.valueOf(which), map.get("id"), new BaseCallback() {

							@Override
							public void onSuccess(Object model) {
								Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
								if (which == 0) {
									list_m.remove(map);
									netableSimpleAdapter.notifyDataSetChanged();
									if (list_m.size() == 0) {
										textView.setText("您的系统消息信箱暂时为空！");
										textView.setVisibility(View.VISIBLE);
									}

								} else {
									// After clear() the size check below is always true, so the
									// empty-mailbox text is always shown.
									list_m.clear();
									netableSimpleAdapter.notifyDataSetChanged();
									if (list_m.size() == 0) {
										textView.setText("您的系统消息信箱暂时为空！");
										textView.setVisibility(View.VISIBLE);
									}
								}

							}

							@Override
							public void onFailed(BaseCallback.Status status, String message) {
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}

						});
					}
				}).show();
				// Returning true consumes the long press, so the ordinary item click does not
				// also fire.
				return true;
			}
		});
	}

	/**
	 * Set while a page request is in flight, so scroll events and refreshUI cannot start a second
	 * one; cleared in both success and failure.
	 */
	private boolean isRequesting;
	/**
	 * Last page that came back successfully; the scroll listener requests currentPage + 1.
	 */
	private int currentPage;
	/**
	 * Set when a page comes back empty, which stops further scroll-triggered requests until a
	 * non-empty page arrives.
	 */
	private boolean isLastPage;
	/**
	 * Created during construction on the UI thread, so posted runnables touch the views on that
	 * thread.
	 */
	private final Handler handler = new Handler();

	public void networkReques(final int page) {
		Log.e("cxs", "请求了系统信息列表");
		// With no signed-in user the call returns without touching isRequesting, so nothing is
		// loaded and no error is shown.
		if (isRequesting || OFHttpProxy.getInstance().getCurrentUser() == null) return;
		isRequesting = true;
		// Pages hold 10 items; page number, size and user id are sent as strings.
		PersonalNewsControl.getInstance().reqSystemNews(new StringBuilder(String.valueOf(page)).toString(), "10", OFHttpProxy.getInstance().getCurrentUser().userID(), new ModelCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object model) {
				if (null != model) {
					List<Map<String, String>> list = (List<Map<String, String>>) model;
					// setData only queues its work on the handler, so the list may still show old
					// rows when currentPage and the empty-text logic below run.
					setData(list, page);
					currentPage = page;

					if (page == 1) {
						if (list.size() == 0) {
							// An empty first page makes setData return before posting anything, so
							// this clear is what removes stale rows after a refresh.
							list_m.clear();
							if (netableSimpleAdapter != null) netableSimpleAdapter.notifyDataSetChanged();
							textView.setText("您的系统消息信箱暂时为空！");
							textView.setVisibility(View.VISIBLE);
						} else {
							textView.setVisibility(View.GONE);
						}
					}

					activity.updateCount();
				}
				// Reached even when model is null, so a null result still frees the guard.
				isRequesting = false;
			}

			@Override
			public void cacheCall(Object cacheModel) {

			}

			@Override
			public void onFailed(BaseCallback.Status status, String message) {
				isRequesting = false;
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@SuppressWarnings("unchecked")
	protected void setData(final List<Map<String, String>> list, final int page) {
		// Marks the end of paging; e.g. page 3 returning no rows leaves currentPage at 2 and stops
		// requests.
		if (list == null || list.size() == 0) {
			isLastPage = true;
			return;
		}
		isLastPage = false;
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Page 1 replaces everything: the old list is emptied, list_m takes the new list,
				// and a new adapter and listeners are attached.
				if (page <= 1) {
					list_m.clear();
					list_m = list;
					netableSimpleAdapter = new NetableSimpleAdapter<Map<String, String>>(activity, list_m, R.layout.message_system_item, FROM, TO);

					netableSimpleAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

						@Override
						public void setting(View v, int position) {
							// Runs on every bind, including for recycled views, so each visibility
							// and button state is set explicitly in both branches.
							Map<String, String> data = (Map<String, String>) netableSimpleAdapter.getItem(position);
							((TextView) v.findViewById(R.id.system_item_name)).setText(Html.fromHtml(BaseActivity.getDynamicContentHtml(data.get("name"), data.get("content"), "", ""), FaceAdapter.getImageGetter(), null));
							// The reply button and the face image both show only for rows with a
							// non-empty action_type; rows without the key keep whatever state the
							// reused view had.
							if (data.get("action_type") != null) {
								if (data.get("action_type").equals("")) {
									((Button) v.findViewById(R.id.system_bt)).setVisibility(View.GONE);
								} else {
									// A row already answered keeps its button disabled whenever it
									// is rebound; any other row gets the layout's button back, as a
									// recycled view may bring a disabled one.
									if ("true".equals(data.get("squelched"))) {
										((Button) v.findViewById(R.id.system_bt)).setBackgroundResource(R.drawable.bt_not_press);
										((Button) v.findViewById(R.id.system_bt)).setText("");
										((Button) v.findViewById(R.id.system_bt)).setEnabled(false);
									} else {
										((Button) v.findViewById(R.id.system_bt)).setBackgroundResource(android.R.drawable.btn_default);
										((Button) v.findViewById(R.id.system_bt)).setText("回敬");
										((Button) v.findViewById(R.id.system_bt)).setEnabled(true);
									}
									((Button) v.findViewById(R.id.system_bt)).setVisibility(View.VISIBLE);
								}

							}

							if (data.get("action_type") != null) {
								if (data.get("action_type").equals("")) {
									((ImageView) v.findViewById(R.id.system_item_face)).setVisibility(View.GONE);
								} else {
									((ImageView) v.findViewById(R.id.system_item_face)).setVisibility(View.VISIBLE);
								}

							}
						}
					});
					netableSimpleAdapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

						@Override
						public void onClick(final View v, final int position) {
							// Reads from list_m, which page 1 set to the adapter's list.
							final Map<String, String> map = list_m.get(position);

							String type_action = map.get("action_type");
							switch (v.getId()) {
							case R.id.itemImage:
								Intent intent = new Intent();
								intent.setClass(activity, TaSpaceActivity.class);
								intent.putExtra("id", map.get("user_id"));
								activity.startActivity(intent);
								break;

							case R.id.system_bt:

								// Only action rows reply; on success the map is marked squelched
								// so the binder keeps the button disabled after scrolling.
								if (!type_action.equals("")) {
									InstantMessagesControl.getInstance().moveBackFriendfinal(map.get("target_id"), map.get("user_id"), new ModelCallback() {

										@Override
										public void onSuccess(Object model) {
											showToast("好酷阿，你已经回敬了Ta");
											Button temp = (Button) v;
											temp.setBackgroundResource(R.drawable.bt_not_press);
											map.put("squelched", "true");
											temp.setEnabled(false);
											temp.setText("");
										}

										@Override
										public void cacheCall(Object cacheModel) {

										}

										@Override
										public void onFailed(BaseCallback.Status status, String message) {
											showToast(message);
										}
									});
								}
								break;

							case R.id.system_item_face:
								// action_type is parsed as a 1-based index into
								// InstantMessagesControl.TYPE, so "1" selects TYPE[0].
								DialogCreator.showGif(activity, InstantMessagesControl.TYPE[Integer.valueOf(type_action) - 1]);
								// alertdialog动画
								break;
								
							default:
								break;
							}
						}
					}, R.id.itemImage, R.id.system_bt, R.id.system_item_face);
					listView.setAdapter(netableSimpleAdapter);
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (netableSimpleAdapter != null) netableSimpleAdapter.onScrollStateChanged(view, scrollState);
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							if (netableSimpleAdapter != null) netableSimpleAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

							// Fires when the last row is visible; e.g. 10 rows with first visible
							// 4 and 6 visible gives 4 + 6 == 10, so page currentPage + 1 is
							// requested.
							if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
								if (!isRequesting && !isLastPage) networkReques(currentPage + 1);
							}
						}
					});
				} else {
					// Later pages are appended to the existing adapter instead of rebuilding it.
					netableSimpleAdapter.addItems(list);
					netableSimpleAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void refreshUI(int uiID) {
		// uiID is ignored; every refresh reloads from page 1, which resets paging.
		networkReques(1);
	}

	/**
	 * Handles notifications of unknown type: asks the server for the latest version name and
	 * compares it with the installed version code.
	 */
	public void update_app(final Intent i) {

		// 检查更新
		UpdateVersionsControl.getInstance().reqVersions(new ModelCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object model) {
				HashMap<String, String> hashMap = (HashMap<String, String>) model;

				final String versionsName = hashMap.get("version_name");

				PackageInfo pkgInfo = null;
				try {
					// Reads the installed version of this package so its versionCode can be
					// compared with the server's version name.
					pkgInfo = activity.getApplicationContext().getPackageManager().getPackageInfo("com.welsatix.yxdr", PackageManager.GET_CONFIGURATIONS);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// NotificationControl.versionCode turns the version name into an integer
				// comparable with versionCode.
				int n_newVerCode = NotificationControl.versionCode(versionsName);
				// When the installed build is the same or newer, the caller's intent is redirected
				// to YXDRActivity and started.
				if (pkgInfo.versionCode >= n_newVerCode) {
					i.setClass(activity, YXDRActivity.class);
					activity.startActivity(i);

				} else {
					// Skips the dialog when the host is finishing, since the response can arrive
					// after the activity is closing.
					if (activity.isFinishing()) return;
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("版本更新");
					builder.setMessage("您的当前版本过老，星河游戏中心客户端已升级到V." + versionsName + "，快去体验吧");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e("cxs", "下载地址＝" + getDownloadString(versionsName));
							try {
								Intent i = new Intent(Intent.ACTION_VIEW);
								// Opens the APK address from getDownloadString in whatever app
								// handles ACTION_VIEW; any exception shows an update-failed toast.
								Uri uri = Uri.parse(getDownloadString(versionsName));
								i.setData(uri);
								Log.e("cw", "uri " + uri);
								if (activity != null) {
									activity.startActivity(i);
								}
							} catch (Exception e1) {
								Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.show();
				}
			}

			@Override
			public void cacheCall(Object cacheModel) {

			}

			@Override
			public void onFailed(BaseCallback.Status status, String message) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Builds the APK address from the base download URL, the version name and the app store; e.g.
	 * version "2.1" and store "S" give base + "gamemaster_V2.1_S.apk".
	 */
	public String getDownloadString(String newVerName) {
		String loacalDownStr = NotificationControl.getDownloadUrl();
		return new StringBuilder(loacalDownStr).append("gamemaster_V").append(newVerName).append("_").append(OFHttpProxy.getInstance().getAppStore()).append(".apk").toString();
	}

}
