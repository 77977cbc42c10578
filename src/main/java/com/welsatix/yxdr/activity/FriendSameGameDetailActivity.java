/*
 * Shows one game's header above a paged list of users tied to that game, loading five users per
 * page from SearchFriendControl as the list is scrolled to its end. The game id and a sign-in
 * count text come from the starting Intent, and each response supplies the game's icon and name
 * for the header plus a list of user maps. isRequesting blocks overlapping requests, isLastPage
 * stops paging after an empty page, and currentPage holds the last handled page. Page 1 builds the
 * adapter with its add-friend button handling, and later pages append to it.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.model.GameInfo;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同款游戏好友列表
 */
public class FriendSameGameDetailActivity extends BaseActivity implements
		android.widget.AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private LinearLayout headerView;
	private ListView listView;
	private NetableSimpleAdapter<Map<String, String>> adapter;
	private ImageView gameImageView;
	private TextView tx_appName; // 游戏名
	private TextView tx_howplay;

	private String filepath;

	private Handler handler;
	private Dialog dialog;
	private String gameId;
	private String gameSignedUser;
	private ProgressBar progressBar;

	/**
	 * FROM and TO pair up by index: the value under each key is bound to the view whose id sits at
	 * the same position in TO, so both arrays must keep the same length and order; for example
	 * "name" goes to R.id.name_tv.
	 */
	private final String[] FROM = { "profile_picture_url", "name",
			"experience_level", "experience_level_icon", "photo_nubmer",
			"blog_nubmer", "game_nubmer", "game_sign_in_count" };

	private final int[] TO = { R.id.avatar_iv, R.id.name_tv, R.id.level_tv,
			R.id.picture_iv, R.id.friend_photo_tv, R.id.friend_log_tv,
			R.id.friend_game_tv, R.id.friend_sign_tv };

	/**
	 * Page size, sent to the server as a string like the page number.
	 */
	private final String per_page = "5";

	/**
	 * Last page whose response was handled, 0 until the first one arrives; onScroll asks for
	 * currentPage + 1.
	 */
	private int currentPage;
	private boolean isRequesting = false;
	private boolean isLastPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_same_game_detail);
		handler = new Handler();

		init();
	}

	public void init() {
		listView = (ListView) findViewById(R.id.samegame_detail_listview);
		headerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.friend_same_game_detail_header, null);
		gameId = getIntent().getStringExtra("gamenid");

		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("cw", gameId);
				Intent i = new Intent(FriendSameGameDetailActivity.this,
						GameDetailActivity.class).putExtra("game_id", gameId);
				startActivity(i);
			}
		});

		// The header is added here, before setData calls setAdapter, the order Android versions
		// before 4.4 require for addHeaderView.
		listView.addHeaderView(headerView);
		gameImageView = (ImageView) findViewById(R.id.gameicon_iv);
		tx_appName = (TextView) findViewById(R.id.gamename_tv);
		tx_howplay = (TextView) findViewById(R.id.gameplay_tv);
		progressBar = (ProgressBar) findViewById(R.id.progress_small);

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		gameSignedUser = getIntent().getStringExtra("gamesigncount");

		Log.e("cw", "gameid" + gameId);

		requestSameGameFriendList(1);

	}

	/**
	 * 同款游戏好友列表请求
	 * 
	 * @param page
	 */
	private void requestSameGameFriendList(final int page) {
		// Drops the call while a request is in flight; both callbacks below clear the flag.
		if (isRequesting) {
			return;
		}
		this.isRequesting = true;
		this.progressBar.setVisibility(ProgressBar.VISIBLE);
		SearchFriendControl.getInstance().searchMoreUserWithGame(gameId, page + "",
				per_page, new ModelCallback() {

					@Override
					public void onSuccess(Object model) {
						if (null != model) {

							@SuppressWarnings("unchecked")
							HashMap<String, Object> item = (HashMap<String, Object>) model;
							final GameInfo gameInfo = (GameInfo) item
									.get("gameinfo");
							ArrayList<Map<String, String>> listItem = (ArrayList<Map<String, String>>) item
									.get("users");

							// The icon download callback stores the local path in filepath and
							// hands setImageURI to the UI thread through runOnUiThread.
							ImageLoader.downLoad(
									gameInfo.getIcon(),
									new ImageLoader.DownloadCallback() {
										@Override
										public void onSuccess(String filePath) {
											Log.e("cw",
													gameInfo.getIcon() + " "
															+ filePath);
											filepath = filePath;
											runOnUiThread(new Runnable() {
												public void run() {
													gameImageView
															.setImageURI(Uri
																	.parse(filepath));
												};
											});
										}

										@Override
										public void onFailed(int responseCode,
												String errorMessage) {
											Log.e("cw", "detailActivity fail");
										}
									});

							// 游戏名字
							tx_appName.setText(gameInfo.getName());
							Log.e("cw", "gamesignuser" + gameSignedUser);
							tx_howplay.setText(gameSignedUser);
							// 已签到数

							setData(listItem, page);
							// currentPage advances even on an empty page, but setData has then set
							// isLastPage, so onScroll stops asking for more.
							currentPage = page;
						}

						// Reached for a null model too, so the progress bar is hidden and the next
						// scroll can request again.
						FriendSameGameDetailActivity.this.isRequesting = false;
						FriendSameGameDetailActivity.this.progressBar
								.setVisibility(ProgressBar.INVISIBLE);
					}

					@Override
					public void onFailed(BaseCallback.Status status, String message) {
						FriendSameGameDetailActivity.this.isRequesting = false;
						FriendSameGameDetailActivity.this.progressBar
								.setVisibility(ProgressBar.INVISIBLE);
					}

					@Override
					public void cacheCall(Object cacheModel) {

					}

				});
	}

	/**
	 * 设置游戏好友列表资料
	 * 
	 * @param list
	 * @param page
	 */
	protected void setData(final List<Map<String, String>> list, final int page) {
		// An empty page ends paging: after three full pages of 5 users, an empty page 4 sets
		// isLastPage and the list is left as is.
		if (list == null || list.size() == 0) {
			isLastPage = true;
			return;
		}

		isLastPage = false;
		// The Handler was created in onCreate, so this runnable runs on the main thread, where the
		// adapter and list may be changed.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Reformats the counts before they are bound or appended.
				packData(list);
				// Page 1 replaces any adapter; a larger page appends to the existing one.
				if (page <= 1) {
					adapter = new NetableSimpleAdapter<Map<String, String>>(
							FriendSameGameDetailActivity.this, list,
							R.layout.friend_same_game_detail_item, FROM, TO);
					// Passes the adapter the count of header rows, one from init.
					adapter.setHeaderViewCount(listView.getHeaderViewsCount());
					listView.setAdapter(adapter);
					adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

						@Override
						public void setting(View v, int position) {
							Button b = (Button) v.findViewById(R.id.del_btn);
							// Rows already marked "friends" get a disabled friend_already button;
							// any other status gets an enabled add button.
							if ("friends".equals(list.get(position).get(
									"friendship_status"))) {
								b.setBackgroundResource(R.drawable.friend_already);
								b.setEnabled(false);
							} else {
								b.setBackgroundResource(R.drawable.bt_add_friend);
								b.setEnabled(true);
							}
						}
					});

					adapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

						public void onClick(View v, final int position) {
							// The dialog is kept in a field so both callbacks below can dismiss
							// it.
							dialog = LoadingDialog.showDialog(FriendSameGameDetailActivity.this, "请稍候...",
									true);
							final Button button = (Button) v;
							// The button stays disabled while the request runs and is re-enabled
							// only on failure, so a row cannot send a second request after
							// success.
							button.setEnabled(false);
							final Map<String, String> item = list.get(position);
							Log.e("cw", item.get("id"));
							SearchFriendControl.getInstance().reqAddFriend(
									item.get("id"), item.get("name"),
									new BaseCallback() {

										@Override
										public void onSuccess(Object model) {
											dialog.dismiss();
											MobclickAgent.onEvent(
													FriendSameGameDetailActivity.this,
													"friend_add");
											// The model is read as a string of earned points: "0"
											// shows the plain success toast, any other value is
											// shown in the message.
											String str_ex = (String) model;
											if (!str_ex.equals("0")) {
												Toast.makeText(
														FriendSameGameDetailActivity.this,
														"添加好友成功，" + str_ex + "积分",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														FriendSameGameDetailActivity.this,
														"添加好友成功",
														Toast.LENGTH_SHORT)
														.show();
											}
											// Updates the row's map so that when the row is
											// rebound the setter above shows it as a friend.
											item.put("friendship_status",
													"friends");
											button.setBackgroundResource(R.drawable.friend_already);
										}

										@Override
										public void onFailed(BaseCallback.Status status,
												String message) {
											dialog.dismiss();
											Toast.makeText(
													FriendSameGameDetailActivity.this,
													message, Toast.LENGTH_SHORT)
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

	/**
	 * 整理从服务器获取的好友资料数据
	 * 
	 * @param list
	 */
	protected void packData(List<Map<String, String>> list) {
		// Wraps each count in parentheses, for example "12" becomes "(12)"; a missing key becomes
		// "(null)" by string concatenation.
		for (Map<String, String> map : list) {
			map.put("blog_nubmer", "(" + map.get("blog_nubmer") + ")");
			map.put("game_nubmer", "(" + map.get("game_nubmer") + ")");
			map.put("photo_nubmer", "(" + map.get("photo_nubmer") + ")");
			map.put("game_sign_in_count",
					"(" + map.get("game_sign_in_count") + ")");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both scroll callbacks forward to the adapter only once page 1 has created it.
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
		// End-of-list test: with the header plus 5 users, totalItemCount is 6, so firstVisibleItem
		// 2 with 4 visible gives 6 and asks for the next page.
		if (totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRequesting && !isLastPage) {
			requestSameGameFriendList(currentPage + 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header is position 0, so tapping the first user gives position 1, read below as
		// adapter item 0.
		Log.e("cw", "position" + position);
		Log.e("cw", "id" + id);
		// 减去列表头部的位置
		Map<String, String> item = (Map<String, String>) adapter
				.getItem(position - 1);

		Intent i = new Intent(this, TaSpaceActivity.class);
		i.putExtra("id", item.get("id"));
		startActivity(i);
	}

}
