package com.welsatix.yxdr.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.TimeUtils;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.activity.NewThingActivity;
import com.welsatix.yxdr.activity.NewThingDetailsActivity;
import com.welsatix.yxdr.activity.ScaleImageActivity;
import com.welsatix.yxdr.activity.SquareCommentActivity;
import com.welsatix.yxdr.activity.SquarePublishAtMeActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback.Status;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ImageLoader.DownloadCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.control.NewthingListControl;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemOnClickListener;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemSetters;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareView extends BaseView implements OnClickListener,
		OnItemClickListener, OnTabChangeListener, OnRefreshListener {

	public static final String TAG_FOCUS = "friends";
	public static final String TAG_ALL = "all";
	public static final String SELECTED_TAB = "all";
	public static final String EXTRA_TAG = "tag";
	/**
	 * FROM and TO are parallel arrays. Entry i of FROM is bound to view TO[i], so both must keep
	 * the same length and order.
	 */
	public static final String[] FROM = { "profile_picture_url", "username",
			"body", "picture_url_small", "time", "review_count", "app_icon",
			"app_name", "category" };

	public static final int[] TO = { R.id.avatar_iv, R.id.name_tv,
			R.id.content_tv, R.id.upload_iv, R.id.time_tv, R.id.comment_tv,
			R.id.app_icon, R.id.app_name, R.id.app_type };

	public static final String[] DIALOG_MENU_LIST = new String[] { "我关注的",
			"我发布的", "@我的", "我评论的", "评论我的" };
	public static final String[] DIALOG_RIGHT_LIST = new String[] { "   回帖时间",
			"   发帖时间" };
	/**
	 * This array is index-aligned with DIALOG_MENU_LIST. redirectToSquareActivity and
	 * getDialogMenuTagPosition rely on a menu position and a tag sharing the same index.
	 */
	public static final String[] DIALOG_MENU_TAG = new String[] { TAG_FOCUS,
			"my", "at_me", "reply", "comment_me" };

	private YXDRActivity activity;
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout footerLL;

	public TabHost tabHost;
	private NetableSimpleAdapter<Map<String, String>> allAdapter, focusAdapter,
			menuDialogAdapter, selectedAdapter;
	private ImageView titleMenuIV;
	private TextView titleCountTV, emptyTV;
	private Dialog menuDialog;
	private FrameLayout titleFL;

	private int currentPage;
	private final Map<String, Integer> tabPages = new HashMap<String, Integer>();
	private final int PAGE_SIZE = 10;

	private final YXDRApplication app = YXDRApplication.getInstance();

	public SquareView(Context context, AttributeSet inAttr) {
		super(context, inAttr, R.layout.main_square);
		init();
	}

	public void init() {
		activity = (YXDRActivity) getContext();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.square_list);
		footerLL = (LinearLayout) View.inflate(getContext(),
				R.layout.list_more_footer, null);
		titleMenuIV = (ImageView) findViewById(R.id.title_menu_iv);
		titleCountTV = (TextView) findViewById(R.id.title_count_tv);
		titleFL = (FrameLayout) findViewById(R.id.title_fl);
		emptyTV = (TextView) findViewById(android.R.id.empty);

		pullToRefreshListView.setDisableScrollingWhileRefreshing(true);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		pullToRefreshListView.setEmptyView(emptyTV);
		pullToRefreshListView.getRefreshableView().addFooterView(footerLL);

		tabHost.setup();

		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		bt_choice.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		bt_choice.setOnClickListener(this);
		footerLL.setOnClickListener(this);

		pullToRefreshListView.setOnRefreshListener(this);
		updateListTime();
		titleFL.setOnClickListener(this);

		// tab初始化
		addTab(TAG_FOCUS,
				getTabview(R.drawable.sub_tab_left_select,
						DIALOG_MENU_LIST[0]));
		addTab(TAG_ALL,
				getTabview(R.drawable.sub_tab_right_select,
						"全部"));

		// The initial tab is selected before the change listener is attached, so this selection
		// does not call onTabChanged or start a request.
		tabHost.setCurrentTabByTag(SELECTED_TAB);
		tabHost.setOnTabChangedListener(this);
		initFriendList();

		// 排序菜单默认选中第一项
		select_map.put("select", 0);
	}

	private String newthing_type = "comment_time";

	public static void publishNewThing(final Context context, Intent data,
			final ProgressBar progressBar, final Button rightBtn) {
	}

	public void updateTotalUnreadCount() {
		int total = 0;
		total = app.atMe + app.commentMe;
		TextView unReadCountTV = activity.getMessageCountTV(1);

		// The bottom badge is hidden while the square tab is showing. The title badge is left
		// unchanged while the menu dialog is open.
		if (total > 0) {
			if (!activity.isSquareTab()) {
				unReadCountTV.setText(String.valueOf(total));
				unReadCountTV.setVisibility(View.VISIBLE);
			} else {
				unReadCountTV.setVisibility(View.GONE);
			}
			if (menuDialog != null && menuDialog.isShowing()) {
				unReadCountTV.setVisibility(View.GONE);
			} else {
				titleCountTV.setText(String.valueOf(total));
				titleCountTV.setVisibility(View.VISIBLE);
			}
		} else {
			unReadCountTV.setVisibility(View.GONE);
			titleCountTV.setVisibility(View.GONE);
		}
	}

	private void updateListTime() {
		String time = TimeUtils.listRefeshTime();
		pullToRefreshListView.setPullLabel("下拉可以刷新\n" + time);
		pullToRefreshListView.setRefreshingLabel("加载中...\n" + time);
		pullToRefreshListView.setReleaseLabel("松开可以刷新\n" + time);
	}

	private HashMap<String, Integer> select_map = new HashMap<String, Integer>();

	public static SharedPreferences getFriendsPreferences() {
		return YXDRApplication.getInstance().getSharedPreferences("friend_list",
				Context.MODE_PRIVATE);
	}

	public static void removeFriendInPreferences(String userId) {
		getFriendsPreferences().edit().remove(userId).commit();
	}

	/**
	 * Pairs with an empty id or an empty name are not stored.
	 */
	public static void addFriendInPreferences(String userId, String username) {
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(username))
			getFriendsPreferences().edit().putString(userId, username).commit();
	}

	/**
	 * This does nothing when there is no current user. On success the stored list is cleared and
	 * rewritten in one commit, so it holds exactly the server's map. On failure the old list is
	 * kept.
	 */
	public static void initFriendList() {
		if (OpenFeintInternal.getInstance() != null
				&& OpenFeintInternal.getInstance().getCurrentUser() != null) {
			FriendControl.getInstance().reqFriendNameList(
					OpenFeintInternal.getInstance().getCurrentUser().userID(),
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							@SuppressWarnings("unchecked")
							Map<String, String> map = (Map<String, String>) model;
							Editor editor = getFriendsPreferences().edit()
									.clear();
							for (String id : map.keySet()) {
								editor.putString(id, map.get(id));
							}
							editor.commit();
						}

						@Override
						public void onFailed(
								com.welsatix.yxdr.control.BaseCallback.Status status,
								String message) {

						}

						@Override
						public void cacheCall(Object cacheModel) {

						}
					});
		}

	}

	public View getTabview(int drawableid, String name) {
		View view = LayoutInflater.from(this.activity).inflate(
				R.layout.tab_sub_view, null, false);
		view.setBackgroundResource(drawableid);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(name);
		// The "全部" label starts out black to match the initial selection of TAG_ALL. onTabChanged
		// recolours the labels after that.
		if ("全部".equals(name)) {
			textView.setTextColor(Color.BLACK);
		}
		return view;
	}

	public void addTab(String tag, View tabView) {
		// Both tabs share the same list content. Switching tabs only swaps the adapter in
		// onTabChanged.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView)
				.setContent(android.R.id.list));
	}

	private static final int REQUEST_SQUARE = 20;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			activity.startActivityForResult(new Intent(activity,
					NewThingActivity.class), 10);

		} else if (v.getId() == R.id.right_btn) {
			refreshUI(0);
		} else if (v.getId() == R.id.footer_ll) {
			// The footer asks for the page after the last accepted one and shows its spinner when
			// no load is running. setData or onFailed hide the spinner again.
			Integer tabPage = tabPages.get(tabHost.getCurrentTabTag());
			if (!getProgressVisible()) {
				footerLL.findViewById(R.id.footer_progress).setVisibility(
						View.VISIBLE);
			}
			requestNewThings((tabPage == null ? 0 : tabPage) + 1, tabHost.getCurrentTabTag(),
					newthing_type);
		} else if (v.getId() == R.id.title_fl) {
			// 标题下拉菜单
			MobclickAgent.onEvent(getContext(), "square_at");
			titleMenuIV
					.setImageResource(R.drawable.grouplist_title_arrow_up);
			menuDialog = DialogCreator.createSquareDialog(activity,
					R.layout.square_dialog);

			menuDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					titleMenuIV
							.setImageResource(R.drawable.grouplist_title_arrow_down);
					updateTotalUnreadCount();
				}
			});

			ListView menuDialogListView = (ListView) menuDialog
					.findViewById(android.R.id.list);
			menuDialogListView.setOnItemClickListener(this);

			menuDialogAdapter = new NetableSimpleAdapter<Map<String, String>>(
					activity, getData(DIALOG_MENU_LIST),
					R.layout.square_dialog_item,
					new String[] { "tag" }, new int[] { R.id.tag_tv });

			menuDialogAdapter.setItemSettings(new ItemSetters() {

				@Override
				public void setting(View v, int position) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) menuDialogAdapter
							.getItem(position);
					TextView textView = (TextView) v
							.findViewById(R.id.message_count_tv);

					if ("@我的".equals(map.get("tag")) && app.atMe > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText("" + app.atMe);
					} else if ("评论我的".equals(map.get("tag"))
							&& app.commentMe > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText("" + app.commentMe);
					} else {
						textView.setVisibility(View.GONE);
					}

					// 第一项用于在两个tab之间切换
					if (position == 0) {
						TextView tx = (TextView) v.findViewById(R.id.tag_tv);
						if (TAG_FOCUS.equals(tabHost.getCurrentTabTag())) {
							tx.setText("全部");
						} else {
							tx.setText("我关注的");
						}
					}
				}
			});
			menuDialogListView.setAdapter(menuDialogAdapter);
			menuDialog.show();
			// The title badge stays hidden while the menu is open. The dismiss listener restores
			// it through updateTotalUnreadCount.
			titleCountTV.setVisibility(View.GONE);

		} else if (v.getId() == R.id.bt_choice) {
			// 排序方式菜单
			menuDialog = DialogCreator.createSquareDialog(activity,
					R.layout.square_dialog_right);
			ListView rightDialogListView = (ListView) menuDialog
					.findViewById(R.id.square_list_right);
			rightDialogListView
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Row 0 sorts by reply time and any other row by post time. Changing
							// the order always reloads from page 1.
							if (arg2 == 0) {
								newthing_type = "comment_time";
							} else {
								newthing_type = "post_time";
							}
							requestNewThings(1, tabHost.getCurrentTabTag(),
									newthing_type);
							select_map.put("select", arg2);

							dismissMenuDialog();
						}
					});
			menuDialogAdapter = new NetableSimpleAdapter<Map<String, String>>(
					activity, getData(DIALOG_RIGHT_LIST),
					R.layout.square_dialog_item,
					new String[] { "tag" }, new int[] { R.id.tag_tv });

			menuDialogAdapter.setItemSettings(new ItemSetters() {

				@Override
				public void setting(View v, int position) {
					if (select_map.get("select") == position) {
						v.findViewById(R.id.right_select_img).setVisibility(
								View.VISIBLE);
					} else {
						v.findViewById(R.id.right_select_img).setVisibility(
								View.GONE);
					}

				}
			});

			rightDialogListView.setAdapter(menuDialogAdapter);
			menuDialog.show();
		}
	}

	private List<Map<String, String>> getData(String[] strings) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (String s : strings) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("tag", s);
			data.add(map);
		}
		return data;
	}

	void requestNewThings(final int page, final String type,
			final String order_by) {
		// Any request made while one is in flight is dropped, including a footer click during a
		// pull-to-refresh.
		if (!getProgressVisible()) {
			showProgress(true);
			emptyTV.setText("");
			NewthingListControl.getInstance().reqNewThingList(type, page,
					PAGE_SIZE, order_by, new ModelCallback() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object model) {
							// 如果Tab已经切换,去掉这个事件
							if (model != null
									&& type.equals(tabHost.getCurrentTabTag())) {
								setData((List<Map<String, String>>) model, page);
								currentPage = page;
								tabPages.put(type, page);
							}
							pullToRefreshListView.onRefreshComplete();
							updateListTime();

							showProgress(false);
							Log.d("zqt", "onSuccess type:" + type);
						}

						@Override
						public void onFailed(Status status, String message) {

							showProgress(false);
							showServerToast(status, message);
							pullToRefreshListView.onRefreshComplete();
							footerLL.findViewById(R.id.footer_progress)
									.setVisibility(View.GONE);
							// The error text replaces the list only when the first page fails. A
							// failed "more" request keeps the current rows.
							if (page == 1)
								showEmptyView("亲，好像出错了！试试稍后刷新一下这个界面");

						}

						@Override
						public void cacheCall(Object cacheModel) {
						}

					});
		}
	}

	/**
	 * Removing the adapter lets the list fall back to its empty view, which shows this text.
	 */
	private void showEmptyView(String content) {
		pullToRefreshListView.getRefreshableView().setAdapter(null);
		emptyTV.setText(content);
	}

	void setData(final List<Map<String, String>> list, final int page) {
		// The network callback may arrive off the UI thread, so all view changes are posted to it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (page == 1) {
					// The user guide dialog appears once, on the first successful page 1. The flag
					// is then stored as false.
					SharedPreferences sp = YXDRApplication.getSharedPreferences();
					if (sp.getBoolean("first_enter_square", true)
							&& !activity.isFinishing()) {
						DialogCreator.createUserGuideDialog(activity,
								R.drawable.new_user_square).show();
						sp.edit()
								.putBoolean("first_enter_square",
										false).commit();
					}
				}
				if (list != null && list.size() != 0) {
					// A short page means there is nothing more to load. With PAGE_SIZE 10, a page
					// of 7 items hides the footer. A page of exactly 10 keeps it, and if the next
					// page comes back empty, that hides the footer.
					if (list.size() < PAGE_SIZE) {
						footerLL.setVisibility(View.GONE);
					} else {
						footerLL.setVisibility(View.VISIBLE);
						footerLL.findViewById(R.id.footer_progress)
								.setVisibility(View.GONE);
					}

					// This rewrites review_count in place, for example "3" becomes "评论(3)".
					// Running it twice over the same maps would wrap the value twice.
					packData(list);
					// Page 1 builds a new adapter for the current tab. Later pages append to that
					// tab's existing adapter.
					if (page == 1) {
						if (TAG_ALL.equals(tabHost.getCurrentTabTag())) {
							allAdapter = new NetableSimpleAdapter<Map<String, String>>(
									getContext(), list,
									R.layout.square__listitem, FROM, TO);
							initAdapter(allAdapter, list);
						} else if (TAG_FOCUS.equals(tabHost.getCurrentTabTag())) {
							focusAdapter = new NetableSimpleAdapter<Map<String, String>>(
									getContext(), list,
									R.layout.square__listitem, FROM, TO);
							initAdapter(focusAdapter, list);
						}
					} else {
						if (TAG_ALL.equals(tabHost.getCurrentTabTag())) {
							allAdapter.addItems(list);
							allAdapter.notifyDataSetChanged();
						} else if (TAG_FOCUS.equals(tabHost.getCurrentTabTag())) {
							focusAdapter.addItems(list);
							focusAdapter.notifyDataSetChanged();
						}
					}
				} else {
					footerLL.setVisibility(View.GONE);
					if (page == 1) {
						showEmptyView("认识一些朋友，了解他们的一举一动");
					}
				}
			}
		});
	}

	private void initAdapter(
			final NetableSimpleAdapter<Map<String, String>> adapter,
			List<Map<String, String>> list) {
		// This identity check works because setData assigns allAdapter just before calling this
		// method.
		if (adapter == allAdapter) {
			UserLogs.writeToCsv(UserLogs.Act.浏览广场全部新鲜事);
		}

		adapter.setItemSettings(new ItemSetters() {
			@Override
			public void setting(View v, int position) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) adapter.getItem(position);
				if (TextUtils.isEmpty(map.get("picture_url_small"))) {
					v.findViewById(R.id.upload_iv).setVisibility(View.GONE);
				} else {
					v.findViewById(R.id.upload_iv).setVisibility(View.VISIBLE);
				}
				// Every item must carry a "top" value. Only the exact string "true" shows the pin
				// marker.
				if (map.get("top").equals("true")) {
					v.findViewById(R.id.newthing_listitem_istop).setVisibility(
							View.VISIBLE);
				} else {
					v.findViewById(R.id.newthing_listitem_istop).setVisibility(
							View.GONE);
				}
				TextView contentTV = (TextView) v
						.findViewById(R.id.content_tv);
				// The bound body text is parsed again as HTML so that face tags render as images.
				contentTV.setText(Html.fromHtml(contentTV.getText().toString(),
						FaceAdapter.getImageGetter(), null));

				app_vis(v,map,activity,handler);
			}
		});
		adapter.setOnClickListener(new ItemOnClickListener() {

			@Override
			public void onClick(View v, int position) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) adapter.getItem(position);
				switch (v.getId()) {
				case R.id.avatar_iv:
					Intent ta_sapce_intent = new Intent(activity,
							TaSpaceActivity.class);
					ta_sapce_intent.putExtra("id", map.get("user_id"));
					activity.startActivity(ta_sapce_intent);
					break;
				case R.id.upload_iv:
					ImageLoader.downLoad(map.get("picture_url"),
							new DownloadCallback() {

								@Override
								public void onSuccess(String filePath) {
									Intent i = new Intent(activity,
											ScaleImageActivity.class);
									i.putExtra("fileName",
											map.get("picture_url"));
									activity.startActivity(i);
								}

								@Override
								public void onFailed(int responseCode,
										String errorMessage) {
								}
							});
					break;
				case R.id.app_icon:
				case R.id.app_name:
				case R.id.app_type:
					Log.e("cxs", "is true");
				  	Intent intent = new Intent(activity,NewThingDetailsActivity.class);
			        intent.putExtra("id", map.get("id"));
			        activity.startActivity(intent);
			        Log.e("cxs", "is 1111");
					break;
				default:
					break;
				}
			}
		}, R.id.upload_iv , R.id.avatar_iv , R.id.app_ln , R.id.app_icon
				, R.id.app_name , R.id.app_type);
		adapter.setHeaderViewCount(pullToRefreshListView.getRefreshableView()
				.getHeaderViewsCount());
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);
		pullToRefreshListView.getRefreshableView().setOnScrollListener(adapter);
		// No scroll event has fired yet for the new adapter, so the scroll callback is invoked
		// once by hand as if rows 0 to 4 were visible.
		adapter.onScroll(pullToRefreshListView.getRefreshableView(),
				0, 5, 5);
	}

	private void packData(List<Map<String, String>> list) {
		for (Map<String, String> map : list) {
			map.put("review_count",
					"评论(" + map.get("review_count") + ")");
		}
	}

	private void dismissMenuDialog() {
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.dismiss();
		}
	}

	private void updateUnreadMessageCount(String tag) {
		// Both the menu label and the tag key are accepted, because this is called with either
		// one.
		if ("@我的".equals(tag) || "at_me".equals(tag)) {
			app.atMe = 0;
		}
		if ("评论我的".equals(tag) || "comment_me".equals(tag)) {
			app.commentMe = 0;
		}
		updateTotalUnreadCount();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The feed list's own adapter is used because it accounts for header and footer rows when
		// mapping a position. Any other parent, including null, is treated as the title menu.
		if (parent == pullToRefreshListView.getRefreshableView()) {
			Intent intent = new Intent(activity, NewThingDetailsActivity.class);
			intent.putExtra(
					"id",
					((Map<String, String>) pullToRefreshListView.getRefreshableView()
							.getAdapter().getItem(position))
							.get("id"));
			activity.startActivity(intent);
		} else {
			// Users without a password get the registration dialog, and the menu action is
			// skipped.
			if (!OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()) {
				updateAccount();
				return;
			}
			Map<String, String> map = (Map<String, String>) menuDialogAdapter
					.getItem(position);

			// Position 0 is the tab toggle and sends no analytics event.
			switch (position) {
			case 1:
				MobclickAgent.onEvent(getContext(), "square_irelease");
				break;
			case 2:
				MobclickAgent.onEvent(getContext(), "square_at_me");
				break;
			case 3:
				MobclickAgent.onEvent(getContext(), "square_i_comment");
				break;
			case 4:
				MobclickAgent.onEvent(getContext(), "square_comment_i");
				break;
			default:
				break;
			}

			dismissMenuDialog();

			// The unread counter for the chosen entry is cleared before navigating.
			updateUnreadMessageCount(map.get("tag"));
			redirectToSquareActivity(position);
		}
	}

	private void updateAccount() {
		if (!OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()) {
			RegistDialog rd = new RegistDialog(activity,
					new RegistDialog.LoginListener() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailed() {
						}
					});
			rd.show();

		}
	}

	public void redirectToSquareActivity(int position) {
		switch (position) {
		case 0:
			// Position 0 toggles between the two tabs. The sort button is visible only on the all
			// tab.
			if (SquareView.TAG_FOCUS.equals(tabHost.getCurrentTabTag())) {
				tabHost.setCurrentTabByTag(SquareView.TAG_ALL);
				bt_choice.setVisibility(View.VISIBLE);
			} else {
				tabHost.setCurrentTabByTag(SquareView.TAG_FOCUS);
				bt_choice.setVisibility(View.GONE);
			}
			break;

		case 1:
		case 2:
			Intent intent = new Intent(activity,
					SquarePublishAtMeActivity.class);
			// Positions 1 to 4 pass the matching DIALOG_MENU_TAG entry to the opened screen.
			intent.putExtra(SquareView.EXTRA_TAG, DIALOG_MENU_TAG[position]);
			activity.startActivityForResult(intent, REQUEST_SQUARE);
			break;
		case 3:
		case 4:
			Intent intent2 = new Intent(activity,
					SquareCommentActivity.class);
			intent2.putExtra(SquareView.EXTRA_TAG,
					DIALOG_MENU_TAG[position]);
			activity.startActivityForResult(intent2, REQUEST_SQUARE);
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshUI(int uiID) {
		// requestNewThings does nothing while the progress bar is visible. Hiding it first makes
		// sure this refresh is always sent, even if an earlier request is still pending.
		showProgress(false);
		requestNewThings(1, tabHost.getCurrentTabTag(), newthing_type);
		User user = OpenFeintInternal.getInstance().getCurrentUser();
		if (user != null && user.hasSetPassWord()) {
			titleTV.setText(user.name);
		}else{
			titleTV.setText("游　客");
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (TAG_ALL.equals(tabId)) {
			MobclickAgent.onEvent(getContext(), "square_all");

			// The first visit to a tab starts a load. Until it returns, the list gets the
			// still-null adapter and shows the empty view.
			if (allAdapter == null) {
				refreshUI(0);
			}
			pullToRefreshListView.getRefreshableView().setAdapter(allAdapter);
		} else if (TAG_FOCUS.equals(tabId)) {
			MobclickAgent.onEvent(getContext(), "square_my_focus");

			if (focusAdapter == null) {
				refreshUI(0);
			}
			pullToRefreshListView.getRefreshableView().setAdapter(focusAdapter);
		}
		// The selected tab's label is black and the others are grey.
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
			TextView titleTV = (TextView) tabView.findViewById(R.id.textView1);
			if (tabView == tabHost.getCurrentTabView()) {
				titleTV.setTextColor(Color.BLACK);
			} else {
				titleTV.setTextColor(0xff9b9b9b);
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Request code 10 matches the one used when the left button opens NewThingActivity. A
		// null result intent means nothing was published.
		if (requestCode == 10 && data != null) {
			showProgress(true);

			boolean isSynchTWeibo = data.getBooleanExtra("istweibo", false);
			boolean isSynchXWeibo = data.getBooleanExtra("isxweibo", false);

			NewthingControl.getInstance().publishedNewThing(
					data.getStringExtra("content"),
					data.getStringExtra("fileName"),
					new ModelCallback() {
						@Override
						public void onSuccess(Object model) {
							UserLogs.writeToCsv(UserLogs.Act.发布新鲜事);
							MobclickAgent.onEvent(activity, "newthing_issue");
							String str_ex = (String) model;
							// The model is the number of points awarded as a string. "0" gets the
							// message without a reward.
							if (!str_ex.equals("0"))
								showToast("成功发布新鲜事，获得" + str_ex + "积分奖励");
							else
								showToast("成功发布新鲜事成功");
							refreshUI(0);
						}

						@Override
						public void onFailed(Status status, String message) {
							showServerToast(status, message);
							showProgress(false);
							// On failure the draft text and image are handed back to the compose
							// screen.
							NewThingActivity.backToNewThingActivity(
									activity,
									data.getStringExtra("content"),
									data.getStringExtra("fileName"));
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}
					}, isSynchXWeibo, isSynchTWeibo);
		} else if (requestCode == REQUEST_SQUARE && data != null) {
			// A returned tag found in DIALOG_MENU_TAG replays that menu click, so "friends" maps
			// to position 0 and toggles the tab. Any other tag is treated as a tab tag.
			int posiont = getDialogMenuTagPosition(data
					.getStringExtra(SquareView.EXTRA_TAG));
			if (posiont >= 0) {
				onItemClick(null, null, posiont, 0);
			} else {
				updateUnreadMessageCount(data
						.getStringExtra(SquareView.EXTRA_TAG));
				tabHost.setCurrentTabByTag(data
						.getStringExtra(SquareView.EXTRA_TAG));
			}

		}
	}

	/**
	 * Returns -1 when the tag is absent, which includes a null tag.
	 */
	private int getDialogMenuTagPosition(String tag) {
		for (int i = 0; i < SquareView.DIALOG_MENU_TAG.length; i++) {
			if (SquareView.DIALOG_MENU_TAG[i].equals(tag)) {
				return i;
			}
		}
		return -1;
	}

	private Handler handler = new Handler();

	@Override
	public void onRefresh() {
		refreshUI(0);
	}
	/**
	 * The app row is shown only when the item has a non-null app_id.
	 */
	public static void app_vis(View v ,Map<String, String> map, final Activity activity, Handler handler){
		LinearLayout app_ln 		= (LinearLayout) v.findViewById(R.id.app_ln);
				if(map.get("app_id") != null){ 
			Log.e("cxs", "aaaaaa");
					app_ln.setVisibility(View.VISIBLE);
		}else{
					app_ln.setVisibility(View.GONE);
		}
		
	}
	
}
