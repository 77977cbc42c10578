/*
 * Shows the user's pending friend requests as a list that loads more pages as the user scrolls,
 * using FriendControl one page at a time. networkReques sends a request only when none is in
 * flight, and its callback passes the response's "request_id" list to setData. setData posts the
 * list work to the handler: page 1 builds a new adapter with accept and ignore button handlers,
 * and later pages are appended to it. The scroll listener asks for currentPage + 1 once the last
 * row is visible, until an empty page sets isLastPage. A successful accept or ignore reloads from
 * page 1, which rebuilds the adapter.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

public class FriendRequestListActivity extends BaseActivity {
	private ListView friendRequestListView;
	/**
	 * Last page whose non-null response arrived; the next scroll load asks for this value plus
	 * one.
	 */
	private int currentPage;
	/**
	 * Created in onCreate, so it is bound to the main thread; setData posts all adapter and
	 * list-view changes through it.
	 */
	private Handler handler;
	private NetableSimpleAdapter<Map<String, String>> myFriendRequestAdapter;
	private TextView tx_info;
	/**
	 * FROM and TO are parallel: the key at index i is bound to the view at index i, so both must
	 * keep the same length and order (e.g. "name" goes to R.id.name_tv).
	 */
	private final String[] FROM = new String[] { "profile_picture_url", "name",
			"experience_level", "experience_level_icon", "photos_count",
			"weibos_count", "total_apps_count", "total_sign_in_count" };
	private final int[] TO = new int[] { R.id.avatar_iv, R.id.name_tv,
			R.id.level_tv, R.id.picture_iv, R.id.friend_photo_tv,
			R.id.friend_log_tv, R.id.friend_game_tv, R.id.friend_sign_tv };
	/**
	 * Allows at most one request in flight; networkReques sets it and both the success and failure
	 * callbacks clear it.
	 */
	private boolean isRequesting = false;
	/**
	 * Set when a page comes back null or empty, which stops scroll loading; a non-empty page
	 * clears it again.
	 */
	private boolean isLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_request);
		handler = new Handler();
		findViews();
		// findViews must run first, because setData uses friendRequestListView and tx_info.
		networkReques(1);

	}

	public void findViews() {
		friendRequestListView = (ListView) findViewById(R.id.friend_request_listview);
		friendRequestListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.e("cw", "position" + position);
						// The row is read through the adapter, so rows appended from later pages
						// resolve as well.
						Map<String, String> item = (Map<String, String>) myFriendRequestAdapter
								.getItem(position);
						Intent intent = new Intent(
								FriendRequestListActivity.this,
								TaSpaceActivity.class);
						intent.putExtra("id", item.get("id"));
						startActivity(intent);

					}
				});
		friendRequestListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter stays null until the first non-empty page arrives.
				if (myFriendRequestAdapter != null) {
					myFriendRequestAdapter
							.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (myFriendRequestAdapter != null) {
					myFriendRequestAdapter.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				Log.e("cw", "currentPage" + currentPage);
				// onScroll fires repeatedly, and isRequesting keeps this from sending duplicates;
				// e.g. with 10 rows, first visible 6 and 4 visible, 6 + 4 == 10 requests page
				// currentPage + 1.
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& isRequesting == false && isLastPage == false) {
					networkReques(currentPage + 1);
				}
			}
		});
		tx_info = (TextView) findViewById(R.id.friend_request_tx);
	}

	public void networkReques(final int page) {
		// A call made while a request is pending is dropped, not queued.
		if (!isRequesting) {
			isRequesting = true;
			FriendControl.getInstance().reqFriendRequest(page + "",
					new ModelCallback() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object model) {
							if (model != null) {
								Map<String, Object> item = (Map<String, Object>) model;
								setData(
										(List<Map<String, String>>) item
												.get("request_id"), page);
								// Advanced only for a non-null model; otherwise currentPage stays
								// put and the next scroll retries the same page.
								currentPage = page;
							}
							isRequesting = false;
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							// Clearing the flag on failure lets a later scroll try again.
							isRequesting = false;
						}

						@Override
						public void cacheCall(Object cacheModel) {
						}
					});
		}
	}

	private void setData(final List<Map<String, String>> list, final int page) {
		if (list != null && list.size() != 0) {
			isLastPage = false;
			handler.post(new Runnable() {

				@Override
				public void run() {
					packData(list);
					// A page of 1 or below replaces the adapter and its listeners, discarding
					// earlier rows; this is how the reload after accept or ignore resets the list.
					if (page <= 1) {
						myFriendRequestAdapter = new NetableSimpleAdapter<Map<String, String>>(
								FriendRequestListActivity.this, list,
								R.layout.space_requestfriend_listitem, FROM, TO);
						friendRequestListView
								.setAdapter(myFriendRequestAdapter);
						myFriendRequestAdapter
								.setOnClickListener(
										new NetableSimpleAdapter.ItemOnClickListener() {

											@Override
											public void onClick(final View v,
													int position) {
												final Map<String, String> item = list
														.get(position);
												final Dialog dialog = LoadingDialog
														.showDialog(
																FriendRequestListActivity.this,
																"请稍候...", true);
												// The button stays disabled until its callback runs,
												// so repeated taps cannot send duplicate calls; the
												// cast requires every registered click view to be a
												// Button.
												final Button button = (Button) v;
												button.setEnabled(false);
												switch (v.getId()) {
												// R.id.del_btn sends acceptFriendRequest with the
												// row's request id, user id and name.
												case R.id.del_btn:
													Log.e("cw",
															"add "
																	+ item.get("id"));
													FriendControl
															.getInstance()
															.acceptFriendRequest(
																	item.get("request_id"),
																	item.get("id"),
																	item.get("name"),
																	new BaseCallback() {

																		@Override
																		public void onSuccess(
																				Object model) {
																			dialog.dismiss();
																			Toast.makeText(
																					FriendRequestListActivity.this,
																					"添加成功",
																					Toast.LENGTH_SHORT)
																					.show();
																			button.setEnabled(true);
																			// Reloading page 1 rebuilds the list from the server
																			// response.
																			networkReques(1);

																		}

																		@Override
																		public void onFailed(
																				BaseCallback.Status status,
																				String message) {
																			dialog.dismiss();
																			Toast.makeText(
																					FriendRequestListActivity.this,
																					"添加失败",
																					Toast.LENGTH_SHORT)
																					.show();
																			button.setEnabled(true);
																		}
																	});
													break;
												case R.id.ignore_btn:
													Log.e("cw",
															"ignore"
																	+ item.get("id"));
													FriendControl
															.getInstance()
															.ignoreFriendRequest(
																	item.get("request_id"),
																	new BaseCallback() {

																		@Override
																		public void onSuccess(
																				Object model) {
																			dialog.dismiss();
																			Toast.makeText(
																					FriendRequestListActivity.this,
																					"忽略成功",
																					Toast.LENGTH_SHORT)
																					.show();
																			networkReques(1);
																			button.setEnabled(true);

																		}

																		@Override
																		public void onFailed(
																				BaseCallback.Status status,
																				String message) {
																			dialog.dismiss();
																			Toast.makeText(
																					FriendRequestListActivity.this,
																					"忽略失败",
																					Toast.LENGTH_SHORT)
																					.show();
																			button.setEnabled(true);
																		}
																	});

													break;
												default:
													break;
												}
											}
										}, new int[] { R.id.del_btn,
												R.id.ignore_btn });
					} else {
						myFriendRequestAdapter.addItems(list);
						myFriendRequestAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			// Only an empty first page shows the empty-state text and detaches the adapter; an
			// empty later page just marks the end.
			if (page == 1) {
				tx_info.setVisibility(View.VISIBLE);
				tx_info.setText("  你没有未处理的好友请求");
				friendRequestListView.setAdapter(null);
			}
			isLastPage = true;
		}

	}

	/**
	 * Wraps the four count fields in parentheses in place, e.g. "12" becomes "(12)" and a missing
	 * key becomes "(null)". It runs once on each freshly fetched list before it is bound; running
	 * it again on the same maps would wrap them twice.
	 */
	protected void packData(List<Map<String, String>> list) {
		for (Map<String, String> map : list) {
			String weibos_count = map.get("weibos_count");
			map.put("weibos_count", "(" + weibos_count + ")");
			String total_apps_count = map.get("total_apps_count");
			map.put("total_apps_count", "(" + total_apps_count + ")");
			String photos_count = map.get("photos_count");
			map.put("photos_count", "(" + photos_count + ")");
			String total_sign_in_count = map.get("total_sign_in_count");
			map.put("total_sign_in_count", "(" + total_sign_in_count + ")");
		}

	}

}
