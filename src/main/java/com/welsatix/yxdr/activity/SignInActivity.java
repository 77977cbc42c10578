/*
 * Shows the user's monitored games as a paged list, ten rows per request, and opens a game's page
 * when a row is tapped. onCreate builds the views in init and fetches page 1; the scroll listener
 * asks for the next page once the last row comes into view. networkReques blocks overlapping
 * requests with isRequesting, sends the user id and two stored game ids to GameSignInControl, and
 * on success updates isLastPage and currentPage before passing the rows to setData. setData posts
 * to the Handler, building a new adapter for page 1 and appending rows for later pages. When page
 * 1 has no monitored games, hot_apps is shown instead, with the hint layout visible and paging
 * stopped.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.weltalin.asxhl2007.utils.resumingdownload.Log;

import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.database.OriginGameDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的签到
 */
public class SignInActivity extends BaseActivity {

	/**
	 * Null until the first setData runnable runs, so the scroll callbacks check it before
	 * forwarding.
	 */
	private NetableSimpleAdapter netableSimpleAdapter;
	private ListView listView;
	private Button bt_back;

	private Context context;
	/**
	 * True from the start of a request until either callback runs; it stops repeated onScroll
	 * calls from starting the same load twice.
	 */
	private boolean isRequesting;
	/**
	 * Set when a page comes back empty or the hot_apps fallback is shown; after that, scrolling to
	 * the end loads nothing more.
	 */
	private boolean isLastPage;
	/**
	 * Last page loaded successfully; the next load asks for currentPage + 1.
	 */
	private int currentPage;
	private LoadingDialog dialog;

	private Handler handler;

	/**
	 * Replaced by the page-1 list in setData and read by position when a non-internal game is
	 * tapped.
	 */
	private ArrayList<Map<String, String>> list_m; // 用来存储之前的list内容
	private LinearLayout linearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		handler = new Handler();
		list_m = new ArrayList<Map<String, String>>();
		context = this;
		init();
		networkReques(1);
	}

	public void init() {
		linearLayout = (LinearLayout) findViewById(R.id.ln_signin_my);
		listView = (ListView) findViewById(R.id.signin_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's is_internal_app value chooses the screen: "true" opens
				// OriginalGameActivity, and any other value, including a missing one, opens
				// GameDetailActivity.
				HashMap<String, String> map = (HashMap<String, String>) netableSimpleAdapter
						.getItem(position);
				String inow = map.get("is_internal_app");
				Intent intent = new Intent();
				if ("true".equals(inow)) {
					intent.setClass(context, OriginalGameActivity.class);
					intent.putExtra("game_id",
							map.get("id"));
				}
				else {
					intent.setClass(context, GameDetailActivity.class);
					// Here the id is taken from list_m at the same position, not from the tapped
					// adapter row.
					intent.putExtra("game_id", list_m.get(
							position).get("id"));
				}
				
				
				context.startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null)
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Scroll events go to the adapter first, and then the load-more check below runs.
				if (netableSimpleAdapter != null)
					netableSimpleAdapter.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);

				// 自行实现加载更多
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {

					// Reached only when the last row is visible, for example first 20 + visible 10
					// == total 30; a request already in flight makes this a no-op.
					if (isRequesting) {
						return;
					}
					// 判断是否已加载最后一页
					if (isLastPage) {
						return;
					}

					// onScroll fires many times at the bottom, and only the isRequesting flag set
					// inside networkReques keeps this to one request.
					networkReques(currentPage + 1);
				}
			}
		});

		// 返回按钮
		bt_back = (Button) findViewById(R.id.bt_signin);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SignInActivity.this.finish();
			}
		});
	}

	/**
	 * Only page 1 shows a cancelable loading dialog; later pages load without one.
	 */
	public void networkReques(final int page) {

		if (isRequesting)
			return;

		isRequesting = true;

		if (page == 1) {
			dialog = new LoadingDialog(context, "加载中,请稍候...");
			dialog.setCancelable(true);
			dialog.show();
		}

		// An empty user id is sent when no user is logged in.
		String m_userid = "";
		if (OFHttpProxy.getInstance().getCurrentUser() != null) {
			m_userid = OFHttpProxy.getInstance().getCurrentUser().userID();
		}
		String m_gameid = ExistMonitorAppDB.queryGameId();
		String game_yuanchuang_id = OriginGameDB.queryGameId();
		Log.e("cxs", "签到页 原创游戏 id =" + game_yuanchuang_id);
		// Asks for ten rows per page; the callbacks below clear isRequesting on both success and
		// failure.
		GameSignInControl.getInstance().reqSignInGames(m_userid, m_gameid,
				game_yuanchuang_id, page, 10, new ModelCallback() {

					@Override
					public void onSuccess(Object model) {
						HashMap<String, List<Map<String, String>>> allData = (HashMap<String, List<Map<String, String>>>) model;
						ArrayList<Map<String, String>> list_my = (ArrayList<Map<String, String>>) allData
								.get("monitor_apps");

						// With no monitored games on page 1, the hot_apps list is shown in their
						// place.
						if (list_my.size() == 0 && page == 1) {
							ArrayList<Map<String, String>> list_comment = (ArrayList<Map<String, String>>) allData
									.get("hot_apps");
							linearLayout.setVisibility(View.VISIBLE);
							isLastPage = true;
							setData(list_comment, page);
							isRequesting = false;
							currentPage = page;
						} else {

							linearLayout.setVisibility(View.GONE);
							setData(list_my, page);
							// An empty later page marks the end, so the next scroll to the bottom
							// requests nothing.
							if (list_my == null || list_my.size() == 0) {
								isLastPage = true;
							} else {
								isLastPage = false;
							}
							isRequesting = false;
							currentPage = page;
						}

						// The dialog is cancelled only while it is showing and the activity is not
						// finishing.
						if (dialog != null && dialog.isShowing()
								&& !SignInActivity.this.isFinishing()) {
							dialog.cancel();
						}
					}

					@Override
					public void cacheCall(Object cacheModel) {
					}

					@Override
					public void onFailed(BaseCallback.Status status, String ex) {
						// Clearing the flag lets the next scroll retry; currentPage is unchanged,
						// so the same page is asked for again.
						isRequesting = false;
						Toast.makeText(context, ex, Toast.LENGTH_SHORT).show();

						if (dialog != null && dialog.isShowing()
								&& !SignInActivity.this.isFinishing()) {
							dialog.cancel();
						}
					}
				});
	}

	/**
	 * Posts the work through the Handler created in onCreate, so the adapter and ListView are
	 * changed on that thread; a page of 1 or less replaces the list, and any higher page appends.
	 */
	void setData(final ArrayList<Map<String, String>> list, final int page) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (page <= 1) {
					list_m = list;
					netableSimpleAdapter = new NetableSimpleAdapter<>(
							context, list, R.layout.signin_item, new String[] {
									"icon", "name", "sign_in_count" }, new int[] {
									R.id.itemImage, R.id.tx_signin_name,
									R.id.tx_signin_count });

					netableSimpleAdapter
							.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

								@Override
								public void setting(View v, int position) {
									// Internal apps hide both the sign-in count and the badge;
									// other apps show the count, and show the badge only when
									// is_boss is "true".
									Map<String, String> map = (Map<String, String>) netableSimpleAdapter
											.getItem(position);
									
									String iii = map.get("is_internal_app");
									if (iii!= null && iii.equals("true")) {
										v.findViewById(R.id.tx_signin_count).setVisibility(View.GONE);
										v.findViewById(R.id.signin_daren_iv).setVisibility(View.GONE);
									} else {
										if (map.get("is_boss") != null) {
											if (map.get("is_boss").equals(
													"true")) {
												v.findViewById(
														R.id.signin_daren_iv)
														.setVisibility(
																View.VISIBLE);
											} else {
												v.findViewById(
														R.id.signin_daren_iv)
														.setVisibility(
																View.GONE);
											}
										}
										v.findViewById(R.id.tx_signin_count).setVisibility(
												View.VISIBLE);
									}
								}
							});
					listView.setAdapter(netableSimpleAdapter);
				} else {
					// Later pages are added to the existing adapter, and notifyDataSetChanged
					// redraws the list.
					netableSimpleAdapter.addItems(list);
					netableSimpleAdapter.notifyDataSetChanged();
				}

			}
		});

	}

}
