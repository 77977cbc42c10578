/*
 * Shows the user's feed items in two tabs: items they published and items that mention them. Both
 * tabs share one pull-to-refresh list. A pull, a tab switch or the right button loads page 1
 * through requestNewThings, whose callback hands the rows to setData. For page 1 setData builds a
 * new adapter, and for later pages it appends to the existing one. The footer row asks for
 * currentPage + 1. The title opens a filter menu whose choice is returned to the caller, and the
 * left button opens a composer whose result is published before the list reloads.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.TimeUtils;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.control.NewthingListControl;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.SquareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquarePublishAtMeActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Sent as the page size with each request; a page with fewer rows than this is taken as the
	 * last one and hides the footer.
	 */
	private final int PAGE_SIZE = 10;

	/**
	 * Last page applied for the current tab. It is set only in onSuccess, so a failed or discarded
	 * load never advances it.
	 */
	private int currentPage = 1;

	private PullToRefreshListView pullToRefreshListView;

	private TabHost tabHost;

	private YXDRApplication app;

	/**
	 * Intent key for the tab to open at start, and for the tag returned by the filter menu.
	 */
	public static final String EXTRA_TAG = "tag";

	/**
	 * The tab tags also serve as the list type sent to the server, because requestNewThings is
	 * always given the current tab tag.
	 */
	public static final String TAG_PUBLISHED = "my";
	public static final String TAG_AT_ME = "at_me";

	private NetableSimpleAdapter<Map<String, String>> adapter;

	private Handler handler;

	private TextView emptyTV;

	private Dialog menuDialog;

	private NetableSimpleAdapter<Map<String, String>> menuDialogAdapter;

	private ImageView titleMenuIV;

	private FrameLayout titleFL;

	private TextView titleCountTV;

	/**
	 * Parallel with DIALOG_MENU_TAG: the label at index i returns the tag at index i.
	 */
	public static final String[] DIALOG_MENU_LIST = { "全部", "我关注的", "我评论的",
			"评论我的" };

	public static final String[] DIALOG_MENU_TAG = { "all", "friends", "reply",
			"comment_me" };

	/**
	 * Inflated in findAllViews and attached as the list footer; a click on it loads the next page.
	 */
	private LinearLayout footerLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (YXDRApplication) getApplication();
		setContentView(R.layout.square_manage);
		// Created on the UI thread and handed to SquareView.app_vis for each row.
		handler = new Handler();
		findAllViews();
		// findAllViews must run first, since init uses every view it looks up.
		init();
	}

	private void init() {
		addTab(TAG_PUBLISHED, getTabview(R.drawable.sub_tab_left_select, "我发布的"));
		addTab(TAG_AT_ME, getTabview(R.drawable.sub_tab_right_select, "@我的"));
		// Only the at_me extra changes the start tab; any other value leaves the first tab added
		// as current.
		if (TAG_AT_ME.equals(getIntent().getStringExtra(EXTRA_TAG))) {
			tabHost.setCurrentTabByTag(TAG_AT_ME);
		}
		// The title badge shows the unread comment count only when it is positive.
		if (app.commentMe > 0) {
			titleCountTV.setText(new StringBuilder(String.valueOf(app.commentMe))
					.toString());
			titleCountTV.setVisibility(View.VISIBLE);
		}
		pullToRefreshListView.setEmptyView(emptyTV);
		pullToRefreshListView.getRefreshableView()
				.setOnItemClickListener(this);
		pullToRefreshListView.setVisibility(View.VISIBLE);
		tabHost.setOnTabChangedListener(this);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		titleFL.setOnClickListener(this);
		footerLL.setOnClickListener(this);
		updateListTime();
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refreshUI(0);
					}
				});
		User user = OpenFeintInternal.getInstance().getCurrentUser();
		if (user != null) {
			titleTV.setText(user.name);
		}
		leftBtn.setVisibility(View.VISIBLE);
		// setCurrentTabByTag above runs before the tab listener is set, so it triggers no load;
		// this call loads the starting tab.
		refreshUI(0);
		updateTabTextColor();
	}

	private void findAllViews() {
		findHeaderViews();
		emptyTV = (TextView) findViewById(android.R.id.empty);
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(android.R.id.list);
		tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup before addTab can be called.
		tabHost.setup();
		titleMenuIV = (ImageView) findViewById(R.id.title_menu_iv);
		titleFL = (FrameLayout) findViewById(R.id.title_fl);
		titleCountTV = (TextView) findViewById(R.id.title_count_tv);
		footerLL = (LinearLayout) View.inflate(this,
				R.layout.list_more_footer, null);
		// The footer is added before any adapter is set, which ListView requires on older Android
		// versions.
		pullToRefreshListView.getRefreshableView().addFooterView(footerLL);
	}

	private void updateListTime() {
		// Each label carries the last refresh time, and it is rewritten after every successful
		// load.
		String time = TimeUtils.listRefeshTime();
		pullToRefreshListView
				.setPullLabel("下拉可以刷新\n" + time);
		pullToRefreshListView
				.setRefreshingLabel("加载中...\n" + time);
		pullToRefreshListView
				.setReleaseLabel("松开可以刷新\n" + time);
	}

	public void addTab(String tag, View view) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(view)
				.setContent(android.R.id.list));
	}

	public View getTabview(int drawableid, String name) {
		View view = View.inflate(this, R.layout.square_manage_tab, null);
		TextView tabTitleTV = (TextView) view.findViewById(R.id.tab_title_tv);
		tabTitleTV.setText(name);
		tabTitleTV.setBackgroundResource(drawableid);
		// The published tab starts in black. The other tab gets a badge from app.atMe when that
		// count is positive; updateTabTextColor sets the colours later.
		if ("我发布的".equals(name)) {
			tabTitleTV
					.setTextColor(0xFF000000);
		} else {
			if (app.atMe > 0) {
				TextView countTV = (TextView) view.findViewById(R.id.count_tv);
				countTV.setText(new StringBuilder(String.valueOf(app.atMe))
						.toString());
				countTV.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Rewrites review_count in place into display text, e.g. "5" becomes "评论(5)", so it must run
	 * once per fetched list.
	 */
	private void packData(List<Map<String, String>> list) {
		for (Map<String, String> item : list) {
			item.put("review_count",
					"评论(" + item.get("review_count") + ")");
		}
	}

	/**
	 * Removing the adapter lets the list fall back to emptyTV, which shows the notice.
	 */
	private void showEmptyView(String notice) {
		pullToRefreshListView.getRefreshableView().setAdapter(null);
		emptyTV.setText(notice);
	}

	/**
	 * Called from the request callback, so all view work is posted to the UI thread.
	 */
	void setData(final List<Map<String, String>> list, final int page) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// On an empty result the footer is hidden. Only page 1 shows the tab's empty
				// message; an empty later page keeps the rows already listed.
				if (list == null || list.size() == 0) {
					footerLL.setVisibility(View.GONE);
					if (page == 1) {
						if (TAG_PUBLISHED.equals(tabHost.getCurrentTabTag())) {
							showEmptyView("亲，你还没有发布新鲜事哦，赶快去发布吧！");
						} else if (TAG_AT_ME
								.equals(tabHost.getCurrentTabTag())) {
							showEmptyView("亲，还没有人@你哦");
						}
					}
					return;
				}
				// With PAGE_SIZE 10, a page of 7 hides the footer, while a page of 10 shows it
				// with its spinner off so another page can be asked for.
				if (list.size() < PAGE_SIZE) {
					footerLL.setVisibility(View.GONE);
				} else {
					footerLL.setVisibility(View.VISIBLE);
					footerLL.findViewById(R.id.footer_progress).setVisibility(
							View.GONE);
				}
				packData(list);
				// Page 1 replaces the adapter with its row setters and click handlers. Later pages
				// append to the adapter made by the last page-1 load.
				if (page == 1) {
					adapter = new NetableSimpleAdapter<Map<String, String>>(
							SquarePublishAtMeActivity.this, list,
							R.layout.square__listitem, SquareView.FROM,
							SquareView.TO);
					adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

						@Override
						public void setting(View view, int position) {
							Map<String, String> map = (Map<String, String>) adapter
									.getItem(position);
							// The thumbnail view appears only when the row has a small picture
							// URL.
							if (TextUtils.isEmpty(map.get("picture_url_small"))) {
								view.findViewById(R.id.upload_iv).setVisibility(
										View.GONE);
							} else {
								view.findViewById(R.id.upload_iv)
										.setVisibility(View.VISIBLE);
							}
							TextView contentTV = (TextView) view
									.findViewById(R.id.content_tv);
							// The bound text is parsed again as HTML, with FaceAdapter's image
							// getter supplying images for embedded img tags.
							contentTV.setText(Html.fromHtml(contentTV.getText()
									.toString(), FaceAdapter.getImageGetter(),
									null));
							SquareView.app_vis(view, map,
									SquarePublishAtMeActivity.this, handler);
						}
					});
					adapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {
						@Override
						public void onClick(View v, int position) {
							final Map<String, String> map = (Map<String, String>) adapter
									.getItem(position);
							// Clicks arrive only from the five view ids listed after this
							// listener. The avatar opens the user's space, the picture opens the
							// viewer, and the app views open the item details.
							switch (v.getId()) {
							case R.id.avatar_iv:
								Intent intent = new Intent(
										SquarePublishAtMeActivity.this,
										TaSpaceActivity.class);
								intent.putExtra("id",
										map.get("user_id"));
								startActivity(intent);
								break;
							case R.id.upload_iv:
								// The full picture is downloaded first, and the viewer then gets
								// its URL as fileName.
								ImageLoader.downLoad(map.get("picture_url"),
										new ImageLoader.DownloadCallback() {
											@Override
											public void onSuccess(String path) {
												Intent i = new Intent(SquarePublishAtMeActivity.this,
														ScaleImageActivity.class);
												i.putExtra("fileName", map.get("picture_url"));
												startActivity(i);
											}

											@Override
											public void onFailed(
													int responseCode,
													String errorMessage) {

											}
										});
								break;
							case R.id.app_icon:
							case R.id.app_name:
							case R.id.app_type:
								Log.e("cxs", "is true");
								Intent detailsInt = new Intent(
										SquarePublishAtMeActivity.this,
										NewThingDetailsActivity.class);
								detailsInt.putExtra("id",
										map.get("id"));
								startActivity(detailsInt);
								Log.e("cxs", "is 1111");
								break;
							}
						}
					}, R.id.avatar_iv, R.id.upload_iv, R.id.app_icon, R.id.app_name, R.id.app_type);
					pullToRefreshListView.getRefreshableView()
							.setAdapter(adapter);
					// The adapter also listens to list scrolling.
					pullToRefreshListView.getRefreshableView()
							.setOnScrollListener(adapter);
				} else {
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	void requestNewThings(final int page, final String type) {
		// A load already showing progress makes this request return at once, so a footer tap
		// during a refresh is ignored.
		if (getProgressVisible()) {
			return;
		}
		showProgress(true);
		// Clears any earlier notice so it does not show while the new load runs.
		emptyTV.setText("");
		NewthingListControl.getInstance().reqNewThingList(type, page,
				PAGE_SIZE, "", new ModelCallback() {

					@Override
					public void cacheCall(Object model) {
					}

					@Override
					public void onSuccess(Object model) {
						// Rows are applied only if the tab has not changed since the request. Even
						// when a stale result for the other tab is dropped, the refresh indicator
						// is still stopped.
						if (model != null
								&& type.equals(tabHost.getCurrentTabTag())) {
							setData((List<Map<String, String>>) model, page);
							currentPage = page;
						}
						pullToRefreshListView.onRefreshComplete();
						updateListTime();
						showProgress(false);
						Log.d("zqt", "onSuccess type:" + type);
					}

					@Override
					public void onFailed(BaseCallback.Status status, String errorMsg) {
						showProgress(false);
						showServerToast(status, errorMsg);
						pullToRefreshListView.onRefreshComplete();
						footerLL.findViewById(R.id.footer_progress)
								.setVisibility(View.GONE);
						// Only a page-1 failure replaces the list with the error notice; a failed
						// later page keeps the rows already shown.
						if (page == 1) {
							showEmptyView("亲，好像出错了！试试稍后刷新一下这个界面");
						}
					}
				});
	}

	private void refreshUI(int uID) {
		// Hides progress, then asks for page 1 of the current tab.
		showProgress(false);
		requestNewThings(1, tabHost.getCurrentTabTag());
	}

	private void updateTabTextColor() {
		// The current tab's title turns black and the others turn grey.
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			View v = tabHost.getTabWidget().getChildTabViewAt(i);
			TextView titleTV = (TextView) v.findViewById(R.id.tab_title_tv);
			if (v == tabHost.getCurrentTabView()) {
				titleTV.setTextColor(0xFF000000);
			} else {
				titleTV.setTextColor(0xFF9B9B9B);
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		refreshUI(0);
		updateTabTextColor();
		// Opening the at_me tab zeroes the app-wide mention counter, so its badge stays hidden in
		// the tab and in the filter menu.
		if (TAG_AT_ME.equals(tabId)) {
			app.atMe = 0;
			tabHost.getCurrentTabView().findViewById(R.id.count_tv)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == pullToRefreshListView.getRefreshableView()) {
			Intent intent = new Intent(this, NewThingDetailsActivity.class);
			intent.putExtra("id", ((Map<String, String>) pullToRefreshListView
					.getRefreshableView().getAdapter().getItem(position)).get("id"));
			startActivity(intent);
		} else {
			// Any other list is the filter menu, and its position indexes DIALOG_MENU_TAG.
			if (menuDialog != null && menuDialog.isShowing()) {
				menuDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TAG, DIALOG_MENU_TAG[position]);
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Request code 10 is the one onActivityResult checks for.
			startActivityForResult(new Intent(this, NewThingActivity.class), 10);
			break;
		case R.id.right_btn:
			refreshUI(0);
			break;
		case R.id.footer_ll:
			// Asks for the page after the last one applied; the footer spinner shows only when no
			// load is running, and is hidden again on success or failure.
			if (!getProgressVisible()) {
				footerLL.findViewById(R.id.footer_progress)
						.setVisibility(View.VISIBLE);
			}
			requestNewThings(currentPage + 1, tabHost.getCurrentTabTag());
			break;
		case R.id.title_fl:
			// The arrow points up while the menu is open and turns back down when it is dismissed.
			titleMenuIV.setImageResource(R.drawable.grouplist_title_arrow_up);
			menuDialog = DialogCreator.createSquareDialog(this,
					R.layout.square_dialog);
			menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					titleMenuIV
							.setImageResource(R.drawable.grouplist_title_arrow_down);
				}
			});
			final ListView menuDialogListView = (ListView) menuDialog
					.findViewById(android.R.id.list);
			menuDialogListView.setOnItemClickListener(this);
			// Each menu row binds its label, stored under EXTRA_TAG, into tag_tv.
			menuDialogAdapter = new NetableSimpleAdapter<Map<String, String>>(
					this, getData(), R.layout.square_dialog_item,
					new String[] { EXTRA_TAG }, new int[] { R.id.tag_tv });
			menuDialogAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
				@Override
				public void setting(View view, int position) {
					Map<String, String> map = (Map<String, String>) menuDialogAdapter
							.getItem(position);
					// A row's count badge appears only when the matching app counter is positive.
					TextView countTV = (TextView) view
							.findViewById(R.id.message_count_tv);
					if ("@我的".equals(map.get(EXTRA_TAG)) && app.atMe > 0) {
						countTV.setVisibility(View.VISIBLE);
						countTV.setText(new StringBuilder(String
								.valueOf(app.atMe)).toString());
					}
					if ("评论我的".equals(map.get(EXTRA_TAG))
							&& app.commentMe > 0) {
						countTV.setVisibility(View.VISIBLE);
						countTV.setText(new StringBuilder(String
								.valueOf(app.commentMe)).toString());
					}
				}
			});
			menuDialogListView.setAdapter(menuDialogAdapter);
			menuDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one single-key map per label, in the same order as DIALOG_MENU_TAG, so list positions
	 * match the returned tags.
	 */
	private List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = null;
		for (String str : DIALOG_MENU_LIST) {
			map = new HashMap<String, String>();
			map.put(EXTRA_TAG, str);
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only an OK result from the composer is published. On failure its content and fileName go
		// back to the composer.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			showProgress(true);
			boolean isSynchTWeibo = data.getBooleanExtra("istweibo", false);
			boolean isSynchXWeibo = data.getBooleanExtra("isxweibo", false);
			NewthingControl.getInstance().publishedNewThing(
					data.getStringExtra("content"),
					data.getStringExtra("fileName"), new ModelCallback() {
						@Override
						public void onSuccess(Object model) {
							UserLogs.writeToCsv(UserLogs.Act.发布新鲜事);
							MobclickAgent
									.onEvent(SquarePublishAtMeActivity.this,
											"newthing_issue");
							String point = (String) model;
							// The model is the points earned as a string: "0" gives the plain
							// message, and a value such as "5" is shown in the reward message.
							if (!point.equals("0")) {
								showToast("成功发布新鲜事，获得" + point + "积分奖励");
							} else {
								showToast("成功发布新鲜事成功");
							}
							// Page 1 is reloaded so the new item appears; refreshUI also clears
							// the progress shown when publishing began.
							refreshUI(0);
						}

						@Override
						public void onFailed(BaseCallback.Status status, String errorMsg) {
							showServerToast(status, errorMsg);
							showProgress(false);
							NewThingActivity.backToNewThingActivity(
									SquarePublishAtMeActivity.this, data
											.getStringExtra("content"), data
											.getStringExtra("fileName"));
						}

						@Override
						public void cacheCall(Object cacheModel) {
						}
					}, isSynchXWeibo, isSynchTWeibo);
		}
	}
}
