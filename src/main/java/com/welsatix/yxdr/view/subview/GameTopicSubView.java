/*
 * Shows a paged list of game topics. refreshUI requests page 1, the request callback hands each
 * page to setData, and setData either builds the adapter and scroll listener (page 1) or appends
 * to the adapter (later pages). Scrolling to the end asks for currentPage + 1. The isRequesting
 * flag allows one request at a time, and isLastPage stops paging once a request returns an empty
 * list. Tapping a row opens GameColumnActivity with that row's id.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.GameColumnActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameListControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.Map;

public class GameTopicSubView extends BaseView {
	private ListView listView;
	private final Handler handler = new Handler();
	private NetableSimpleAdapter netableSimpleAdapter;
	/**
	 * Last page that loaded successfully; it is set only in onSuccess, so after a failure the
	 * scroll listener asks for the same next page again.
	 */
	private int currentPage;
	private ArrayList<Map<String, String>> list_m;
	private final Context context;
	private LoadingDialog dialog;
	/**
	 * Set only when a page comes back null or empty, so a short page with fewer than 10 rows still
	 * leads to one more request.
	 */
	private boolean isLastPage;
	private boolean isRequesting;

	public GameTopicSubView(Context context) {
		super(context, R.layout.game_topic);
		this.context = context;
		init();
	}

	public GameTopicSubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.game_topic);
		this.context = context;
		init();
	}

	public void init() {
		listView = (ListView) findViewById(R.id.gametopic_listview);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes list_m directly, since this list has no header rows.
				if (list_m.size() != 0) {
					Intent intent = new Intent();
					intent.setClass(context, GameColumnActivity.class);
					Log.e("cxs", "专题id＝" + list_m.get(arg2));
					intent.putExtra("topic_id", list_m.get(arg2).get("id"));
					activity.startActivity(intent);
				}
			}
		});

	}

	public void networkReques(final int page) {
		if (!isRequesting) {
			isRequesting = true;
			GameListControl.getInstance().reqGameTopics(page,
					10, new ModelCallback() {

						@Override
						public void onSuccess(final Object model) {
							if (model != null) {
								MyArrayList arraylistInfo = (MyArrayList) model;
								setData(arraylistInfo.getList(), page);
							}
							// Cleared after setData has only queued its UI work, and cleared even
							// when the model is null, so paging can continue.
							isRequesting = false;
							currentPage = page;
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
							// Only the flag is cleared; currentPage stays as it was, so the same
							// page can be requested again.
							isRequesting = false;
						}

						@Override
						public void cacheCall(Object result) {
						}
					});

		}
	}

	void setData(final ArrayList<Map<String, String>> list, final int page) {

		if (list == null || list.size() == 0) {
			isLastPage = true;
			return;
		}
		isLastPage = false;

		// UI changes go through the handler created with this view, so they run on the thread that
		// built it even if the callback arrives on another.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 (or lower) replaces list_m and rebuilds the adapter and listener from
				// scratch; later pages only append.
				if (page <= 1) {
					list_m = list;
					netableSimpleAdapter = new NetableSimpleAdapter(context,
							list, R.layout.game_topic_item, new String[] {
									"icon", "name", "description",
									"visit_count" }, new int[] {
									R.id.itemImage, R.id.tx_gametopic_name,
									R.id.tx_gametopic_content,
									R.id.tx_gametopic_readnumber });
					listView.setAdapter(netableSimpleAdapter);
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (netableSimpleAdapter != null) {
								netableSimpleAdapter.onScrollStateChanged(view,
										scrollState);
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							if (netableSimpleAdapter != null) {
								netableSimpleAdapter.onScroll(view,
										firstVisibleItem, visibleItemCount,
										totalItemCount);
							}

							// load the next page once the end of the list is reached
							if (totalItemCount > 0
									&& firstVisibleItem + visibleItemCount == totalItemCount
									&& !isRequesting && !isLastPage) {
								// Example: with 10 rows, firstVisibleItem 3 and 7 visible rows
								// give 3 + 7 == 10, so page currentPage + 1 is requested.
								networkReques(currentPage + 1);
							}
						}
					});
					// Gives the adapter a first onScroll call that covers every row, before any
					// real scroll happens.
					netableSimpleAdapter.onScroll(listView, 0,
							netableSimpleAdapter.getCount(),
							netableSimpleAdapter.getCount());
				} else {
					netableSimpleAdapter.addItems(list);
					netableSimpleAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void refreshUI(int uiID) {
		// Each refresh starts again from page 1, which replaces the adapter and its rows.
		networkReques(1);
		UserLogs.writeToCsv(UserLogs.Act.浏览游戏专题列表页);
	}

}
