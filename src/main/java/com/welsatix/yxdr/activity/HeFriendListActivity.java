/*
 * Shows another user's friends, whose id comes from the ID intent extra, five per request, loading
 * more when the list is scrolled to its end. Each page is passed through packData and then goes to
 * a NetableSimpleAdapter. The first page creates the adapter and later pages append to it. Each
 * row's button sends a friend request, and tapping a row opens that friend's space in
 * TaSpaceActivity.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemOnClickListener;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemSetters;

import java.util.List;
import java.util.Map;

public class HeFriendListActivity extends BaseActivity implements
		OnScrollListener, OnItemClickListener {
	public static final String ID = "id";
	private NetableSimpleAdapter<Map<String, String>> adapter;
	/**
	 * Parallel to TO: the key at index i fills the view at TO[i], e.g. "photos_count" goes into
	 * friend_photo_tv.
	 */
	private final String[] FROM = { "profile_picture_url",
			"name", "experience_level",
			"experience_level_icon", "photos_count",
			"weibos_count", "total_apps_count", "total_sign_in_count" };
	private final int[] TO = { R.id.avatar_iv, R.id.name_tv, R.id.level_tv,
			R.id.picture_iv, R.id.friend_photo_tv, R.id.friend_log_tv,
			R.id.friend_game_tv, R.id.friend_sign_tv };
	private String userid;
	private ListView fListView;
	private int currentPage;
	/**
	 * Kept as a string because the page size is sent in the request alongside page + "".
	 */
	private final String per_page = "5";
	private boolean isRequesting = false;
	private boolean isLastPage = false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_he_friend_list);
		handler = new Handler();
		findViews();
		// findViews must come first, because init registers listeners on fListView.
		init();
	}

	private void init() {
		userid = getIntent().getStringExtra(ID);
		fListView.setOnScrollListener(this);
		fListView.setOnItemClickListener(this);

		requestFriendList(1);
	}

	private void findViews() {
		// This runs first, because titleTV is used right after it.
		findHeaderViews();
		titleTV.setText("Ta的好友");
		fListView = (ListView) findViewById(R.id.he_friend_listview);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			adapter.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// Requests the next page once the last row is visible, unless a request is in flight or an
		// empty page has already been seen.
		if (totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!isRequesting && !isLastPage) {
				requestFriendList(currentPage + 1);
			}
		}
	}

	private void requestFriendList(final int page) {
		if (!isRequesting) {
			isRequesting = true;
			progressBar.setVisibility(View.VISIBLE);
			FriendControl.getInstance().reqFriendList(userid,
					page + "", per_page, new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							// A null model leaves currentPage unchanged, so the same page is asked
							// for again on the next scroll to the end. The request flag is still
							// cleared below.
							if (model != null) {
								Map<String, Object> item = (Map<String, Object>) model;
								List<Map<String, String>> list = (List<Map<String, String>>) item
										.get("friends");
								setData(list, page);
								currentPage = page;
								Log.e("cw", "current " + currentPage);
							}
							isRequesting = false;
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							Toast.makeText(HeFriendListActivity.this, message,
									Toast.LENGTH_SHORT).show();
							isRequesting = false;
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}
					});
		}
	}

	protected void setData(final List<Map<String, String>> list, final int page) {
		// An empty first page shows the no-friends text. Any empty page ends paging.
		if (list == null || list.size() == 0) {
			if (page == 1) {
				TextView tv = (TextView) findViewById(R.id.friend_none);
				tv.setVisibility(View.VISIBLE);
				tv.setText("Ta还没有朋友");

			}
			isLastPage = true;
		} else {
			isLastPage = false;
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The count values are wrapped in parentheses in place, once per page, before
					// the adapter reads them.
					packData(list);
					if (page <= 1) {
						Log.e("cw", list.toString());
						adapter = new NetableSimpleAdapter<Map<String, String>>(
								HeFriendListActivity.this, list,
								R.layout.space_hefriend_listitem, FROM, TO);
						fListView.setAdapter(adapter);
						adapter.setItemSettings(new ItemSetters() {

							@Override
							public void setting(View v, int position) {
								// Rows are reused, so both branches set both the background and
								// the enabled state.
								Button b = (Button) v.findViewById(R.id.del_btn);
								if ("friends".equals(list.get(position).get("friendship_status"))) {
									b.setBackgroundResource(R.drawable.friend_already);
									b.setEnabled(false);
								} else {
									b.setBackgroundResource(R.drawable.bt_add_friend);
									b.setEnabled(true);
								}
							}
						});
						adapter.setOnClickListener(new ItemOnClickListener() {

							@Override
							public void onClick(View v, int position) {
								final Dialog dialog = LoadingDialog.showDialog(
										HeFriendListActivity.this, "请稍候...",
										true);
								final Button button = (Button) v;
								// The button is disabled before the request to block repeat taps.
								// Only a failure enables it again.
								button.setEnabled(false);
								final Map<String, String> item = list
										.get(position);
								Log.e("cw", item.get("id"));
								String id = item.get("id");
								String name = item.get("name");
								SearchFriendControl.getInstance().reqAddFriend(
										id, name, new BaseCallback() {

											@Override
											public void onSuccess(Object model) {
												dialog.dismiss();
												MobclickAgent
														.onEvent(
																HeFriendListActivity.this,
																"friend_add");
												// The model is the awarded points as a string: "0"
												// gives the plain toast, and any other value, e.g.
												// "5", is shown in the message.
												String str_ex = (String) model;
												if (!str_ex.equals("0"))
													Toast.makeText(
															HeFriendListActivity.this,
															"添加好友成功，获得" + str_ex
																	+ "积分",
															Toast.LENGTH_SHORT)
															.show();
												else
													Toast.makeText(
															HeFriendListActivity.this,
															"添加好友成功",
															Toast.LENGTH_SHORT)
															.show();

												// Marking the row as a friend makes the row setter
												// keep it disabled when the row is bound again.
												item.put(
														"friendship_status",
														"friends");
												button.setBackgroundResource(R.drawable.friend_already);
											}

											@Override
											public void onFailed(
													Status status,
													String message) {
												dialog.dismiss();
												Toast.makeText(
														HeFriendListActivity.this,
														message,
														Toast.LENGTH_SHORT)
														.show();
												button.setEnabled(true);
											}
										});
							}
						}, R.id.del_btn);
					} else {
						adapter.addItems(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			adapter.onScrollStateChanged(view, scrollState);
		}
	}

	protected void packData(List<Map<String, String>> list) {
		// For example, a "weibos_count" of "3" becomes "(3)". Running this twice on the same map
		// would wrap the value again.
		for (Map<String, String> map : list) {
			Log.e("cw", map.toString());
			String weibo_count = "(" + map.get("weibos_count") + ")";
			map.put("weibos_count", weibo_count);

			String app_count = "(" + map.get("total_apps_count") + ")";
			map.put("total_apps_count", app_count);

			String photo_count = "(" + map.get("photos_count") + ")";
			map.put("photos_count", photo_count);

			String sign_in_count = "(" + map.get("total_sign_in_count") + ")";
			map.put("total_sign_in_count", sign_in_count);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row map is read from the adapter, so rows appended from later pages resolve as well.
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) adapter
				.getItem(position);

		Intent intent = new Intent(HeFriendListActivity.this,
				TaSpaceActivity.class);
		intent.putExtra("id", item.get("id"));
		startActivity(intent);

	}

}
