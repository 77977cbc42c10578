/*
 * Shows a two-tab, paged, pull-to-refresh list whose entries come from NewthingListControl, using
 * the current tab tag ("reply" or "comment_me") as the request type. onCreate finds the views and
 * then runs init, which builds the tabs and listeners and loads page 1. Each load goes through
 * requestNewThings, whose callback hands the rows to setData on the UI thread; setData builds a
 * fresh adapter for page 1 or appends to it for later pages. The shared requestSeq counter lets a
 * newer load make older answers be ignored. A title menu dialog returns a chosen tag to the caller
 * and finishes, and the left button opens a publish screen whose result is posted here.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.TimeUtils;
import com.welsatix.utils.UserLogs;
import com.welsatix.utils.UserLogs.Act;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.BaseCallback.Status;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.control.NewthingListControl;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemOnClickListener;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemSetters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareCommentActivity extends BaseActivity implements OnTabChangeListener,
		OnItemClickListener, OnClickListener {

	private Handler handler;
	private YXDRApplication app;
	private TabHost tabHost;
	private ImageView titleMenuIV;
	/**
	 * Replaced by a new instance whenever page 1 arrives; later pages are appended to it through
	 * addItems.
	 */
	private NetableSimpleAdapter<Map<String, String>> adapter;
	private NetableSimpleAdapter<Map<String, String>> menuDialogAdapter;

	private FrameLayout titleFL;
	private TextView titleCountTV;
	/**
	 * Footer "more" row holding a spinner; setData shows it only after a full page, so it is
	 * offered only while more rows may exist.
	 */
	private LinearLayout footerLL;
	private Dialog menuDialog;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Read on start to pick the opening tab, and also used as the key for the result sent back
	 * from the menu dialog.
	 */
	public static final String EXTRA_TAG = "tag";
	public static final String TAG_I_COMMENT = "reply";
	public static final String TAG_COMMENT_ME = "comment_me";
	/**
	 * Parallel to DIALOG_MENU_TAG: the label at index i in the dialog returns the tag at the same
	 * index.
	 */
	public static final String[] DIALOG_MENU_LIST = { "全部", "我关注的", "我发布的", "@我的" };
	public static final String[] DIALOG_MENU_TAG = { "all", "friends", "my", "at_me" };
	/**
	 * A page holding fewer rows than this is taken as the last one, and the footer is hidden.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Parallel to TO: each map key is bound to the view id at the same index.
	 */
	private final String[] FROM = new String[] { "username", "profile_picture_url", "body", "time",
			"original", "picture_url_small" };
	private final int[] TO = new int[] { R.id.name_tv, R.id.avatar_iv, R.id.content_tv, R.id.time_tv,
			R.id.original_tv, R.id.upload_iv };
	private TextView emptyTV;
	/**
	 * Last page whose rows were received; the footer asks for currentPage + 1.
	 */
	private int currentPage = 1;
	/**
	 * Increased once per request sent; a callback whose captured seq no longer equals it belongs
	 * to a stale request.
	 */
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (YXDRApplication) getApplication();
		setContentView(R.layout.square_manage);
		handler = new Handler();
		findAllViews();
		init();
	}

	private void init() {
		addTab(TAG_I_COMMENT, getTabview(R.drawable.sub_tab_left_select, "我评论的"));
		addTab(TAG_COMMENT_ME, getTabview(R.drawable.sub_tab_right_select, "评论我的"));
		// The first tab added becomes current, so the tab is switched only when the intent asks
		// for "comment_me".
		if (TAG_COMMENT_ME.equals(getIntent().getStringExtra(EXTRA_TAG))) {
			tabHost.setCurrentTabByTag(TAG_COMMENT_ME);
		}

		if (app.atMe > 0) {
			titleCountTV.setText(new StringBuilder(String.valueOf(app.atMe)).toString());
			titleCountTV.setVisibility(View.VISIBLE);
		}
		pullToRefreshListView.setEmptyView(emptyTV);
		footerLL.setOnClickListener(this);
		updateListTime();
		// Set after the tab is chosen from the intent, so that choice does not call onTabChanged;
		// the single first load comes from refreshUI at the end of init.
		tabHost.setOnTabChangedListener(this);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		pullToRefreshListView.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		titleFL.setOnClickListener(this);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				refreshUI(0);
			}
		});
		User user = OpenFeintInternal.getInstance().getCurrentUser();
		if (user != null) {
			titleTV.setText(user.name);
		}

		leftBtn.setVisibility(View.VISIBLE);
		updateTabTextColor();
		refreshUI(0);
	}

	private void findAllViews() {
		findHeaderViews();
		emptyTV = (TextView) findViewById(android.R.id.empty);
		pullToRefreshListView = (PullToRefreshListView) findViewById(android.R.id.list);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost obtained by findViewById must be set up before addTab is called.
		tabHost.setup();
		titleMenuIV = (ImageView) findViewById(R.id.title_menu_iv);
		titleFL = (FrameLayout) findViewById(R.id.title_fl);
		titleCountTV = (TextView) findViewById(R.id.title_count_tv);
		footerLL = (LinearLayout) View.inflate(SquareCommentActivity.this, R.layout.list_more_footer,
				null);
		// The footer is added here, before any adapter is set on the list.
		pullToRefreshListView.getRefreshableView().addFooterView(footerLL);
	}

	private void updateListTime() {
		String time = TimeUtils.listRefeshTime();
		pullToRefreshListView.setPullLabel("下拉可以刷新\n" + time);
		pullToRefreshListView.setRefreshingLabel("加载中...\n" + time);
		pullToRefreshListView.setReleaseLabel("松开可以刷新\n" + time);
	}

	/**
	 * Every tab uses the same list as its content, so switching tabs changes only which data is
	 * requested.
	 */
	public void addTab(String tag, View tabView) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView).setContent(android.R.id.list));
	}

	/**
	 * Inflates a tab indicator. The "我评论的" tab starts black as the default current tab; the other
	 * tab shows the app's commentMe count as a badge when it is above zero.
	 */
	public View getTabview(int drawableid, String name) {
		View view = View.inflate(this, R.layout.tab_sub_view, null);
		view.setBackgroundResource(drawableid);
		final TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(name);
		if ("我评论的".equals(name)) {
			textView.setTextColor(Color.BLACK);
		} else {
			if (app.commentMe > 0) {
				TextView countTV = (TextView) view.findViewById(R.id.count_tv);
				countTV.setText(new StringBuilder(String.valueOf(app.commentMe)).toString());
				countTV.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Removing the adapter leaves the list with no rows, so its empty view shows with this text.
	 */
	private void showEmptyView(String content) {
		pullToRefreshListView.getRefreshableView().setAdapter(null);
		emptyTV.setText(content);
	}

	/**
	 * Runs on the UI thread because it is called from the request callback. Examples: 10 rows show
	 * the footer with its spinner hidden, while 4 rows hide it. An empty answer for a later page
	 * only hides the footer and keeps the rows already shown.
	 */
	void setData(final List<Map<String, String>> list, final int page) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (list != null && list.size() != 0) {
					if (list.size() < PAGE_SIZE) {
						footerLL.setVisibility(View.GONE);
					} else {
						footerLL.setVisibility(View.VISIBLE);
						footerLL.findViewById(R.id.footer_progress).setVisibility(View.GONE);
					}
					Log.d("zqt", "page: " + page);
					Log.d("zqt", "list.size: " + list.size());
					if (page == 1) {
						adapter = new NetableSimpleAdapter<Map<String, String>>(SquareCommentActivity.this,
								list, R.layout.square_comment_listitem, FROM, TO);
						// Row binder: hides the image when its URL is empty or the literal "null",
						// and hides the name on the "reply" tab. It then parses the already bound
						// body and original text as HTML, with the face image getter.
						adapter.setItemSettings(new ItemSetters() {
							@Override
							public void setting(View v, int position) {
								Log.d("zqt", "setSettings: " + position);
								String picUrl = ((Map<String, String>) adapter.getItem(position))
										.get("picture_url_small");
								if (TextUtils.isEmpty(picUrl) || "null".equals(picUrl)) {
									v.findViewById(R.id.upload_iv).setVisibility(View.GONE);
								} else {
									v.findViewById(R.id.upload_iv).setVisibility(View.VISIBLE);
								}
								if (TAG_I_COMMENT.equals(tabHost.getCurrentTabTag())) {
									v.findViewById(R.id.name_tv).setVisibility(View.GONE);
								} else if (TAG_COMMENT_ME.equals(tabHost.getCurrentTabTag())) {
									v.findViewById(R.id.name_tv).setVisibility(View.VISIBLE);
								}

								TextView contentTV = (TextView) v.findViewById(R.id.content_tv);
								contentTV.setText(Html.fromHtml(contentTV.getText().toString(),
										FaceAdapter.getImageGetter(), null));
								TextView contentTV1 = (TextView) v.findViewById(R.id.original_tv);
								contentTV1.setText(Html.fromHtml(contentTV1.getText().toString(),
										FaceAdapter.getImageGetter(), null));
							}
						});
						
						// A tap on the avatar opens TaSpaceActivity with that row's user_id.
						adapter.setOnClickListener(new ItemOnClickListener() {
							@Override
							public void onClick(View v, int position) {
								Log.d("zqt", "onClick position: " + position);
								Map<String, String> map = (Map<String, String>) adapter.getItem(position);
								Intent intent = new Intent(SquareCommentActivity.this, TaSpaceActivity.class);
								intent.putExtra("id", map.get("user_id"));
								startActivity(intent);
							}
						}, R.id.avatar_iv);
						
						pullToRefreshListView.getRefreshableView().setAdapter(adapter);
						// The adapter also gets the list's scroll events.
						pullToRefreshListView.getRefreshableView().setOnScrollListener(adapter);
						Log.d("zqt",
								new StringBuilder(String.valueOf(pullToRefreshListView
										.getRefreshableView().getAdapter().getCount())).toString());
						adapter.notifyDataSetChanged();
					} else {
						adapter.addItems(list);
						adapter.notifyDataSetChanged();
					}
				} else {
					footerLL.setVisibility(View.GONE);
					if (page == 1) {
						if (TAG_I_COMMENT.equals(tabHost.getCurrentTabTag())) {
							showEmptyView("亲，你还没有发布过评论哦，赶快去评论吧！");
						} else if (TAG_COMMENT_ME.equals(tabHost.getCurrentTabTag())) {
							showEmptyView("亲，还没有人对你进行评论哦！");
						}
					}
				}
			}
		});
	}

	/**
	 * Only one load runs at a time: a visible progress indicator makes this return at once.
	 * Example: load A takes seq 1; a refresh clears the progress and starts B with seq 2, so A's
	 * later answer fails the seq check and is dropped.
	 */
	void requestNewThings(final int page, final String type) {
		Log.d("zqt", "getProgressVisible():" + getProgressVisible());
		if (getProgressVisible()) {
			return;
		}
		showProgress(true);
		final int seq = ++requestSeq;
		emptyTV.setText("");
		NewthingListControl.getInstance().reqNewThingList(type, page, PAGE_SIZE, "",
				new ModelCallback() {
					@Override
					public void cacheCall(Object cacheModel) {
					}

					public void onSuccess(Object model) {
						if (seq != requestSeq) {
							return;
						}
						if (model != null) {
							setData((List<Map<String, String>>) model, page);
							// currentPage moves forward only when rows arrived, so a null answer
							// lets the footer retry the same page.
							currentPage = page;
						} else {
							footerLL.findViewById(R.id.footer_progress).setVisibility(View.GONE);
						}
						pullToRefreshListView.onRefreshComplete();
						updateListTime();
						showProgress(false);
						Log.d("zqt", "onSuccess type:" + type);
					}

					// Any other failure is handled only when it belongs to the newest request; it
					// then clears the progress, the pull state and the footer spinner.
					public void onFailed(Status status, String message) {
						if (status == Status.REQUEST_REPEAT_EXCEPTION) {
							// refused at once as the same list is still loading: its answer still shows
							requestSeq = seq - 1;
						} else if (seq != requestSeq) {
							return;
						}
						showProgress(false);
						showServerToast(status, message);
						pullToRefreshListView.onRefreshComplete();
						footerLL.findViewById(R.id.footer_progress).setVisibility(View.GONE);
						// Only a failed first page replaces the list with the error text; a failed
						// later page keeps the rows already shown.
						if (page == 1) {
							showEmptyView("亲，好像出错了！试试稍后刷新一下这个界面");
						}
					}
				});
	}

	/**
	 * Hides the progress first so the busy check in requestNewThings lets this page-1 load start,
	 * replacing any load still running.
	 */
	private void refreshUI(int uID) {
		showProgress(false);
		requestNewThings(1, tabHost.getCurrentTabTag());
	}

	/**
	 * The selected tab label is black and the others grey; this runs at start and after every tab
	 * switch.
	 */
	private void updateTabTextColor() {
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
			TextView titleTV = (TextView) tabView.findViewById(R.id.textView1);
			if (tabView == tabHost.getCurrentTabView()) {
				titleTV.setTextColor(Color.BLACK);
			} else {
				titleTV.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		refreshUI(0);
		updateTabTextColor();
		if (TAG_COMMENT_ME.equals(tabId)) {
			app.commentMe = 0;
			tabHost.getCurrentTabView().findViewById(R.id.count_tv).setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == pullToRefreshListView.getRefreshableView()) {
			Intent intent = new Intent(this, NewThingDetailsActivity.class);
			intent
					.putExtra(
							"id",
							((Map<String, String>) pullToRefreshListView.getRefreshableView()
									.getAdapter().getItem(position)).get("post_id"));
			startActivity(intent);
			return;
		}
		// A menu choice closes the dialog, returns DIALOG_MENU_TAG[position] as the result under
		// EXTRA_TAG, and finishes this screen.
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.dismiss();
		}
		Intent intent = new Intent();
		intent.putExtra(EXTRA_TAG, DIALOG_MENU_TAG[position]);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Request code 10 is the one onActivityResult checks to post the new entry.
			startActivityForResult(new Intent(this, NewThingActivity.class), 10);
			break;
		case R.id.right_btn:
			refreshUI(0);
			break;
		case R.id.footer_ll:
			// The spinner is shown only when no load is running. onFailed hides it again, setData
			// hides it when a full page arrives, and onSuccess hides it when no model arrives.
			if (!getProgressVisible()) {
				footerLL.findViewById(R.id.footer_progress).setVisibility(View.VISIBLE);
			}
			requestNewThings(currentPage + 1, tabHost.getCurrentTabTag());
			break;
		case R.id.title_fl:
			// Builds a new dialog on every tap; the arrow points up while it is open and back down
			// when it closes.
			titleMenuIV.setImageResource(R.drawable.grouplist_title_arrow_up);
			menuDialog = DialogCreator.createSquareDialog(this, R.layout.square_dialog);
			menuDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					titleMenuIV.setImageResource(R.drawable.grouplist_title_arrow_down);
				}
			});
			ListView menuDialogListView = (ListView) menuDialog.findViewById(android.R.id.list);
			menuDialogListView.setOnItemClickListener(this);
			menuDialogAdapter = new NetableSimpleAdapter<Map<String, String>>(this, getData(),
					R.layout.square_dialog_item, new String[] { "tag" }, new int[] { R.id.tag_tv });
			menuDialogAdapter.setItemSettings(new ItemSetters() {
				@Override
				public void setting(View v, int position) {
					Map<String, String> map = (Map<String, String>) menuDialogAdapter.getItem(position);
					TextView textView = (TextView) v.findViewById(R.id.message_count_tv);
					// The count label is shown only for the "@我的" row, with the app's atMe value.
					if ("@我的".equals(map.get("tag")) && app.atMe > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(new StringBuilder(String.valueOf(app.atMe)).toString());
					}
					if ("评论我的".equals(map.get("tag")) && app.commentMe > 0) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(new StringBuilder(String.valueOf(app.commentMe))
								.toString());
					}
				}
			});
			menuDialogListView.setAdapter(menuDialogAdapter);
			menuDialog.show();
			break;
		}
	}

	/**
	 * One map per menu label under the key "tag", which matches the adapter's only binding key.
	 */
	private List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String tag : DIALOG_MENU_LIST) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("tag", tag);
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			showProgress(true);
			boolean isSynchTWeibo = data.getBooleanExtra("istweibo", false);
			boolean isSynchXWeibo = data.getBooleanExtra("isxweibo", false);
			NewthingControl.getInstance().publishedNewThing(data.getStringExtra("content"),
					data.getStringExtra("fileName"), new ModelCallback() {
						@Override
						public void cacheCall(Object cacheModel) {
						}

						@Override
						public void onSuccess(Object model) {
							UserLogs.writeToCsv(Act.发布新鲜事);
							MobclickAgent.onEvent(SquareCommentActivity.this, "newthing_issue");
							// The model is the points awarded as a string; "0" picks the message
							// without a points figure. refreshUI then reloads page 1, which also
							// clears the progress.
							String str_ex = (String) model;
							if (!str_ex.equals("0")) {
								showToast("成功发布新鲜事，获得" + str_ex + "积分奖励");
							} else {
								showToast("成功发布新鲜事成功");
							}
							refreshUI(0);
						}

						@Override
						public void onFailed(Status status, String message) {
							showServerToast(status, message);
							showProgress(false);
							// On failure the editor reopens with the same content and file name.
							NewThingActivity.backToNewThingActivity(SquareCommentActivity.this, data
									.getStringExtra("content"), data.getStringExtra("fileName"));
						}
					}, isSynchXWeibo, isSynchTWeibo);
		}
	}
}
