/*
 * Shows a two-tab screen with the user's friends and the user's blacklist, each loaded page by
 * page from FriendControl or BlackListsControl. requestMyFriendList starts a fetch for one tab,
 * and its callback passes the rows to setData. setData builds a fresh adapter for page 1 or
 * appends later pages, and onScroll asks for the next page once the end of the list is visible.
 * The isRequesting, isLastPage and currentPage fields are shared by both tabs, so tab changes,
 * resume and delete or unblock actions reset them or reload page 1. An empty first friend page is
 * replaced by recommended users who can be added as friends.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.BaseCallback.Status;
import com.welsatix.yxdr.control.BlackListsControl;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NotificationControl;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemOnClickListener;

import java.util.List;
import java.util.Map;

/**
 * Registered as the scroll and item-click listener of both lists and as the tab listener, so each
 * callback has to tell the views or tabs apart by id or tag.
 */
public class FriendListActivity extends BaseActivity implements OnScrollListener,
		OnTabChangeListener, OnItemClickListener {
	private Context context;
	private Handler handler;
	private TabHost tabHost;
	private ListView friendListView;

	/**
	 * Bound in init: tv to friend_recommend, shown while the first friend page is empty and hidden
	 * on tab change or when friends load; tvt to friend_none_tv, which carries the empty-blacklist
	 * hint.
	 */
	private TextView tvt, tv;

	private ListView friendRequestListView;

	private LinearLayout ln_request_number;
	private TextView tx_requesr_number;

	private NetableSimpleAdapter<Map<String, String>> myFriendListAdapter;
	private NetableSimpleAdapter<Map<String, String>> myFriendRequestAdapter;

	/**
	 * Number of the last page whose non-empty result was applied, for whichever tab. onScroll
	 * requests currentPage + 1. A tab change does not reset it; the page-1 load that follows
	 * overwrites it on success.
	 */
	private int currentPage;

	/**
	 * Friend-list page size, sent as a string, so page 3 is requested as ("3", "5"). The blacklist
	 * request passes its own size of 10.
	 */
	private final String per_page = "5";

	/**
	 * Used as the tab tag and the tab label, and compared with the type argument and
	 * getCurrentTabTag to route requests and results.
	 */
	private final String FRIEND_LIST = "我的好友";

	private final String BLACK_LIST = "黑名单";

	/**
	 * Paired by position with TO, so FROM[i] fills view TO[i]; for example, photos_count goes to
	 * friend_photo_tv. Both arrays have eight entries.
	 */
	private final String[] FROM = { "profile_picture_url", "name",
			"experience_level", "experience_level_icon", "photos_count",
			"weibos_count", "total_apps_count", "total_sign_in_count" };

	/** The recommended users carry their counts under SearchFriendControl's keys. */
	private final String[] FROM_RECOMMEND = { "profile_picture_url", "name",
			"experience_level", "experience_level_icon", "photo_nubmer",
			"blog_nubmer", "game_nubmer", "game_sign_in_count" };

	/**
	 * Shared by FROM and FROM_RECOMMEND, so both row layouts need these eight view ids.
	 */
	private final int[] TO = { R.id.avatar_iv, R.id.name_tv, R.id.level_tv,
			R.id.picture_iv, R.id.friend_photo_tv, R.id.friend_log_tv,
			R.id.friend_game_tv, R.id.friend_sign_tv };

	/**
	 * Paired by position with TO_BLACKLIST: avatar URL, name, then time.
	 */
	private final String[] FROM_BLACKLIST = {
			BlackListsControl.KEY_ADDBLACKLIST_URL,
			BlackListsControl.KEY_ADDBLACKLIST_NAME,
			BlackListsControl.KEY_ADDBLACKLIST_TIME };

	private final int[] TO_BLACKLIST = { R.id.avatar_iv, R.id.name_tv,
			R.id.time_tv };

	/**
	 * This is set when a page request starts and cleared in every success and failure callback
	 * whose type is still the current tab.
	 * onTabChanged and the delete-friend callbacks also reset it.
	 */
	private boolean isRequesting = false;
	/**
	 * Set true when a page comes back empty and false when it has rows; while true, onScroll
	 * fetches no further pages.
	 */
	private boolean isLastPage = false;
	/**
	 * Pending friend-request count from the last friend-list response. When non-zero, it drives
	 * the clickable banner above the list.
	 */
	private long friendCount;
	private View friendPlayBtn;

	/**
	 * findViews must run before init, because init attaches listeners to the lists and the TabHost
	 * it finds. No data is fetched here; the first load comes from onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_friend_list);
		handler = new Handler();
		context = this;
		findViews();
		init();

		UserLogs.writeToCsv(UserLogs.Act.浏览我的好友);
	}

	/**
	 * The tab listener is attached after findViews has added both tabs, so those addTab calls
	 * never reach onTabChanged.
	 */
	private void init() {
		tv = (TextView) findViewById(R.id.friend_recommend);
		tvt = (TextView) findViewById(R.id.friend_none_tv);
		ln_request_number = (LinearLayout) findViewById(R.id.friend_requese_ln);
		tx_requesr_number = (TextView) ln_request_number
				.findViewById(R.id.friend_request_number);
		ln_request_number.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendListActivity.this,
						FriendRequestListActivity.class);
				startActivity(intent);

			}
		});
		progressBar.setVisibility(View.INVISIBLE);
		friendListView.setOnScrollListener(this);
		friendListView.setOnItemClickListener(this);
		friendRequestListView.setOnItemClickListener(this);

		friendRequestListView.setOnScrollListener(this);
		tabHost.setOnTabChangedListener(this);
	}

	private void findViews() {
		findHeaderViews();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when a TabHost is looked up by id outside a
		// TabActivity.
		tabHost.setup();
		friendListView = (ListView) findViewById(R.id.friend_listview);
		LinearLayout friend_request = (LinearLayout) findViewById(R.id.friend_request_ll);
		friendRequestListView = (ListView) friend_request
				.findViewById(R.id.friend_request_listview);

		tabHost.addTab(tabHost.newTabSpec(FRIEND_LIST).setIndicator(
				getTabview(R.drawable.sub_tab_left_select, FRIEND_LIST))
				.setContent(R.id.friend_listview));

		// The second tab's content is friend_request_ll, the container of friendRequestListView,
		// and that list shows the blacklist.
		tabHost.addTab(tabHost.newTabSpec(BLACK_LIST).setIndicator(
				getTabview(R.drawable.sub_tab_right_select, BLACK_LIST))
				.setContent(R.id.friend_request_ll));
		titleTV.setText("我的好友");
		this.friendPlayBtn = findViewById(R.id.friendPlayBtn);
		this.friendPlayBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(FriendListActivity.this,
						GameFriendPlayActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * The initial colours match onTabChanged: the friend-list tab, current by default as the first
	 * tab added, is black and the other tab is grey.
	 */
	public View getTabview(int drawableid, String name) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.space_friend_tab, null, false);
		TextView tabTitleTV = (TextView) view.findViewById(R.id.tab_title_tv);
		tabTitleTV.setBackgroundResource(drawableid);
		tabTitleTV.setText(name);

		if (name.equals(FRIEND_LIST))
			tabTitleTV.setTextColor(Color.BLACK);
		else
			tabTitleTV.setTextColor(0xff9b9b9b);

		return view;

	}

	/**
	 * Fetches one page for the tab named by type; any other type does nothing except leave the
	 * flag set and the progress bar shown. A call made while isRequesting is true is dropped, not
	 * queued.
	 */
	private void requestMyFriendList(final int page, final String type) {
		if (isRequesting)
			return;

		isRequesting = true;
		progressBar.setVisibility(View.VISIBLE);

		if (FRIEND_LIST.equals(type)) {

			FriendControl.getInstance().reqMyFriendList(page + "", per_page,
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							// A result for a tab that is no longer current is discarded.
							// onTabChanged has already cleared isRequesting for the new tab's
							// load.
							if (!type.equals(tabHost.getCurrentTabTag()))
								return;

							if (model != null) {
								Map<String, Object> item = (Map<String, Object>) model;
								// request_count has to be a decimal string for Long.parseLong. It
								// is read before setData so the banner built there shows the new
								// count.
								String s = (String) item.get("request_count");
								friendCount = Long.parseLong(s);
								Log.e("cxs", "您有" + friendCount + "条好友请求");
								setData(
										(List<Map<String, String>>) item
												.get("friends"), page, type);
								// Updated only after setData, so a null model leaves the page
								// number unchanged and the next scroll asks for the same page
								// again.
								currentPage = page;
								Log.e("cw", "current " + currentPage);
							}

							isRequesting = false;
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onFailed(Status status, String msg_ex) {
							if (!type.equals(tabHost.getCurrentTabTag()))
								return;
							isRequesting = false;
							Toast.makeText(FriendListActivity.this, msg_ex,
									Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void cacheCall(Object model) {
						}
					});

		} else if (BLACK_LIST.equals(type)) {

			// The blacklist uses a page size of 10, unlike the friend list's per_page.
			BlackListsControl.getInstance().reqBlacklist(page + "", "10",
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							if (!type.equals(tabHost.getCurrentTabTag()))
								return;
							if (model != null) {
								List<Map<String, String>> list = (List<Map<String, String>>) model;
								setData(list, page, type);
								currentPage = page;
							}

							isRequesting = false;
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onFailed(Status status, String msg_ex) {
							if (!type.equals(tabHost.getCurrentTabTag()))
								return;
							isRequesting = false;
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(FriendListActivity.this,
									msg_ex.toString(), Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void cacheCall(Object model) {
						}
					});

		}
	}

	/**
	 * An empty or null list ends paging and, on page 1, shows a fallback. Otherwise the binding is
	 * posted to the handler, replacing the adapter for page 1 or appending rows for later pages.
	 */
	private void setData(final List<Map<String, String>> list, final int page,
			final String type) {
		Log.e("cw", "type is" + type);
		Log.e("cxs", "list length" + (list == null ? 0 : list.size()));
		if (list == null || list.size() == 0) {

			// No data: on the first page show recommendations or a hint
			if (page == 1) {

				if (FRIEND_LIST.equals(type)) {
					tv.setVisibility(View.VISIBLE);
					// Clears the old friend rows at once, because the recommendations arrive
					// asynchronously and may never arrive.
					friendListView.setAdapter(null);
					SearchFriendControl.getInstance().searchUserWithRecommend(
							new ModelCallback() {

								@Override
								public void onSuccess(Object model) {
									if (model != null) {
										final List<Map<String, String>> itemList = (List<Map<String, String>>) model;

										// The recommendation adapter takes the place of
										// myFriendListAdapter, so onScroll and onItemClick then
										// act on recommended users. A row tap opens
										// TaSpaceActivity with the recommended user's id.
										myFriendListAdapter = new NetableSimpleAdapter<Map<String, String>>(
												FriendListActivity.this,
												itemList,
												R.layout.friend_addfriend_listitem,
												FROM_RECOMMEND, TO);
										myFriendListAdapter
												.setOnClickListener(
														new ItemOnClickListener() {

															@Override
															public void onClick(
																	View v,
																	int position) {
																// The button is disabled while the request runs so a
																// second tap cannot send a duplicate add request.
																final Dialog dialog = LoadingDialog
																		.showDialog(
																				FriendListActivity.this,
																				"请稍候...",
																				true);
																final Button button = (Button) v;
																button.setEnabled(false);
																Map<String, String> item = itemList
																		.get(position);
																Log
																		.e(
																				"cw",
																				"userid "
																						+ item
																								.get("id"));
																SearchFriendControl
																		.getInstance()
																		.reqAddFriend(
																				item
																						.get("id"),
																				item
																						.get("name"),
																				new BaseCallback() {

																					@Override
																					public void onSuccess(
																							Object model) {

																						button
																								.setBackgroundResource(R.drawable.friend_already);
																						MobclickAgent
																								.onEvent(
																										FriendListActivity.this,
																										"friend_add");

																						dialog
																								.dismiss();

																						// The model is the points string. "0" shows the
																						// plain success toast, and any other value, such as
																						// "5", is shown as points gained.
																						String str_ex = (String) model;
																						if (!str_ex
																								.equals("0")) {
																							Toast
																									.makeText(
																											FriendListActivity.this,
																											"添加好友成功，获得"
																													+ str_ex
																													+ "积分",
																											Toast.LENGTH_SHORT)
																									.show();
																						} else {
																							Toast
																									.makeText(
																											FriendListActivity.this,
																											"添加好友成功",
																											Toast.LENGTH_SHORT)
																									.show();
																						}
																						// The button stays disabled after success, and its
																						// background shows the user as already added. Only a
																						// failure enables it again.
																						button
																								.setEnabled(false);
																					}

																					@Override
																					public void onFailed(
																							Status status,
																							String msg_ex) {
																						dialog
																								.dismiss();
																						Toast
																								.makeText(
																										FriendListActivity.this,
																										msg_ex,
																										Toast.LENGTH_SHORT)
																								.show();
																						button
																								.setEnabled(true);

																					}
																				});
															}
														}, R.id.del_btn);
										// Same banner rule as the non-empty branch, so the request
										// count is shown even when the user has no friends yet.
										if (friendCount != 0) {
											tx_requesr_number
													.setText("您有"
															+ friendCount
															+ "条好友请求，点击查看");
											ln_request_number
													.setVisibility(View.VISIBLE);
										} else {
											ln_request_number
													.setVisibility(View.GONE);
										}
										// Passes the list's header count to the adapter before the
										// adapter is attached.
										myFriendListAdapter
												.setHeaderViewCount(friendListView
														.getHeaderViewsCount());
										friendListView
												.setAdapter(myFriendListAdapter);
									}
								}

								// A failed recommendation fetch leaves the list empty with the
								// recommend text still visible.
								@Override
								public void onFailed(Status status,
										String msg_ex) {
								}

								@Override
								public void cacheCall(Object model) {
								}
							});

				}
				if (BLACK_LIST.equals(type)) {
					friendRequestListView.setAdapter(null);
					tvt.setVisibility(View.VISIBLE);
					tvt.setText("如果有用户骚扰您，可以将Ta加入黑名单哦!");
				}

			}

			// Reached for every empty result on any page. For example, with 7 friends, page 1
			// gives 5 rows, page 2 gives 2, and the empty page 3 stops paging.
			isLastPage = true;

			return;
		}

		isLastPage = false;

		if (FRIEND_LIST.equals(type)) {
			// The binding runs as a Runnable on the handler created in onCreate, so it is queued
			// on that handler's thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// packData rewrites the count values of these maps in place, before any
					// adapter reads them.
					packData(list);
					// Page 1 builds a new adapter, which drops rows from any earlier load, for
					// example after a delete or a resume.
					if (page <= 1) {
						myFriendListAdapter = new NetableSimpleAdapter<Map<String, String>>(
								FriendListActivity.this, list, R.layout.space_myfriend_listitem, FROM,
								TO);
						tv.setVisibility(View.GONE);
						if (friendCount != 0) {
							tx_requesr_number.setText("您有" + friendCount
									+ "条好友请求，点击查看");
							ln_request_number.setVisibility(View.VISIBLE);
						} else {
							ln_request_number.setVisibility(View.GONE);
						}

						myFriendListAdapter.setHeaderViewCount(friendListView
								.getHeaderViewsCount());
						friendListView.setAdapter(myFriendListAdapter);
						myFriendListAdapter.setOnClickListener(
								new ItemOnClickListener() {

									@Override
									public void onClick(View v, int position) {
										Map<String, String> item = list
												.get(position);
										// Both buttons are routed here because both ids are
										// registered with the adapter below.
										switch (v.getId()) {
										case R.id.del_btn:
											final Dialog dialog = LoadingDialog
													.showDialog(
															FriendListActivity.this,
															"请稍候...", true);
											Log.e("cw", item.get("id"));
											final Button button = (Button) v;
											button.setEnabled(false);
											FriendControl.getInstance()
													.deleteFriend(
															item.get("id"),
															new BaseCallback() {

																@Override
																public void onSuccess(
																		Object model) {
																	dialog
																			.dismiss();
																	Toast
																			.makeText(
																					FriendListActivity.this,
																					"删除好友成功 ",
																					Toast.LENGTH_SHORT)
																			.show();
																	// The flag is cleared first so the page-1 reload is
																	// not dropped because of a scroll request still in
																	// flight.
																	isRequesting = false;
																	requestMyFriendList(
																			1,
																			FRIEND_LIST);

																}

																@Override
																public void onFailed(
																		Status status,
																		String msg_ex) {
																	dialog
																			.dismiss();

																	Toast.makeText(
																			FriendListActivity.this,
																			msg_ex,
																			Toast.LENGTH_SHORT)
																			.show();
																	button
																			.setEnabled(true);
																}
															});
											break;
										case R.id.msg_btn:
											Intent i = new Intent(
													FriendListActivity.this,
													MsgTalkActivity.class);
											// MsgTalkActivity gets the friend's id, avatar URL and
											// name as extras.
											i.putExtra("id", item.get("id"));
											i.putExtra("usericon", item
													.get("profile_picture_url"));
											i.putExtra("name", item.get("name"));
											startActivity(i);

											break;
										}
									}

								}, R.id.del_btn, R.id.msg_btn);
					} else {
						// Later pages are added to the existing adapter instead of replacing it.
						myFriendListAdapter.addItems(list);
						myFriendListAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		else if (BLACK_LIST.equals(type)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					packData(list);
					if (page <= 1) {
						tvt.setVisibility(View.GONE);
						myFriendRequestAdapter = new NetableSimpleAdapter<Map<String, String>>(
								FriendListActivity.this, list,
								R.layout.friend_black_listitem, FROM_BLACKLIST,
								TO_BLACKLIST);
						friendRequestListView.setAdapter(myFriendRequestAdapter);
						myFriendRequestAdapter.setOnClickListener(
								new ItemOnClickListener() {

									@Override
									public void onClick(View v, int position) {
										final Dialog dialog = LoadingDialog
												.showDialog(
														FriendListActivity.this,
														"请稍候...", true);
										Map<String, String> item = list
												.get(position);
										final Button button = (Button) v;
										button.setEnabled(false);
										// Unblocking is keyed by KEY_ADDBLACKLIST_USERID, the same
										// key onItemClick uses for the user id.
										BlackListsControl.getInstance()
												.removeBlackList(
														item
																.get(BlackListsControl.KEY_ADDBLACKLIST_USERID),
														new BaseCallback() {

															@Override
															public void onSuccess(
																	Object model) {
																showToast("解除成功");
																dialog.cancel();
																button
																		.setEnabled(true);
																// Same reset as after a friend is deleted, so the
																// reloaded first blacklist page cannot be blocked.
																isRequesting = false;
																requestMyFriendList(
																		1,
																		BLACK_LIST);

															}

															@Override
															public void onFailed(
																	Status status,
																	String msg_ex) {
																showToast("解除失败");
																dialog.cancel();
																button
																		.setEnabled(true);
															}
														});

									}
								}, R.id.del_btn);
					} else {
						myFriendRequestAdapter.addItems(list);
						myFriendRequestAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Scroll events from either list are forwarded to both adapters, whichever list fired them.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (myFriendListAdapter != null)
			myFriendListAdapter.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		if (myFriendRequestAdapter != null)
			myFriendRequestAdapter.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);

		Log.e("cw", "currentPage" + currentPage);

		// Fires when the last item is on screen. For example, first visible 6 plus 4 visible
		// equals a total of 10, so the next page of the current tab is requested. A total of 0 is
		// skipped so an empty list does not load repeatedly.
		if (totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!isRequesting && !isLastPage) {
				requestMyFriendList(currentPage + 1, tabHost
						.getCurrentTabTag());
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (myFriendListAdapter != null)
			myFriendListAdapter.onScrollStateChanged(view, scrollState);
		if (myFriendRequestAdapter != null)
			myFriendRequestAdapter.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onTabChanged(String tabId) {

		// 打开黑名单时取消对应的通知
		if ((BLACK_LIST.equals(tabId))
				&& (NotificationControl.getInstance().nm != null)) {
			NotificationControl.getInstance().nm.cancel(10000);
		}
		// Cleared so that an in-flight request for the previous tab does not block page 1 of the
		// new tab.
		isRequesting = false;
		tv.setVisibility(View.GONE);
		// Colours the current tab's title black and every other title grey, matching the colours
		// set in getTabview.
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			View view = tabHost.getTabWidget().getChildTabViewAt(i);
			TextView tabTitleTV = (TextView) view
					.findViewById(R.id.tab_title_tv);
			if (view == tabHost.getCurrentTabView()) {
				tabTitleTV.setTextColor(Color.BLACK);
			} else
				tabTitleTV.setTextColor(0xff9b9b9b);
		}

		requestMyFriendList(1, tabId);
	}

	// Wraps the count values in parentheses for display
	protected void packData(List<Map<String, String>> list) {
		// Each count is wrapped once per freshly loaded list; for example, "12" becomes "(12)".
		// Running it again on the same maps would nest the parentheses.
		for (Map<String, String> map : list) {
			map.put("weibos_count", "(" + map.get("weibos_count") + ")");
			map.put("total_apps_count", "(" + map.get("total_apps_count") + ")");
			map.put("photos_count", "(" + map.get("photos_count") + ")");
			map
					.put("total_sign_in_count", "("
							+ map.get("total_sign_in_count") + ")");
		}

	}

	/**
	 * Opens TaSpaceActivity for the tapped user. The id comes from the "id" key in the friend list
	 * and from KEY_ADDBLACKLIST_USERID in the blacklist.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Log.e("cw", "position" + position + " view " + v + " v " + v);

		switch (parent.getId()) {
		case R.id.friend_listview:
			Log.e("cw", "position" + position);
			
		    // With any header present, one is subtracted; for example, tapping position 3 under a
		    // header reads adapter item 2.
		    if (friendListView.getHeaderViewsCount() != 0) {
		    	position = position - 1;
		    }

			Map<String, String> item = (Map<String, String>) myFriendListAdapter
					.getItem(position);
			Intent i = new Intent(FriendListActivity.this,
					TaSpaceActivity.class);
			i.putExtra("id", item.get("id"));
			startActivity(i);
			break;

		case R.id.friend_request_listview:

			Log.e("cw", "position" + position);
			
			// Blacklist positions are used unchanged, with no header adjustment.
			Map<String, String> blackItem = (Map<String, String>) myFriendRequestAdapter.getItem(position);
			Intent blackIntent = new Intent(FriendListActivity.this,
					TaSpaceActivity.class);
			blackIntent.putExtra("id",
					blackItem.get(BlackListsControl.KEY_ADDBLACKLIST_USERID));
			startActivity(blackIntent);

			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the first page of the current tab's list, so its rows (and, for
		// the friend list, the request count) are refreshed after returning from other screens.
		requestMyFriendList(1, tabHost.getCurrentTabTag());
	}

	
}
