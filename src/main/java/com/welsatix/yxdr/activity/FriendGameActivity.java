/*
 * Shows another user's games as a paged list, fetched ten rows at a time through GameSignInControl
 * using the user id passed in the launching intent. networkReques starts a fetch, onSuccess
 * appends the rows to list_m and hands them to setData, and setData builds the adapter for page 1
 * or appends rows for later pages. Reaching the bottom of the list asks for the next page, while
 * the isRequesting and isLastPage flags keep requests from overlapping or running past the end.
 * Tapping a row opens GameDetailActivity for that game.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendGameActivity extends BaseActivity {

	public static String EXTRA_USER_ID = "user_id";
	public static String EXTRA_USER_NAME = "name";
	private LoadingDialog dialog;
	private Context context;
	private TextView tx_info;
	private TextView tx_nameTextView;
	private ListView listView;
	private ArrayList<Map<String, String>> list_m;
	private NetableSimpleAdapter netableSimpleAdapter;
	private View loadingView;
	/**
	 * True from the start of a fetch until its success or failure callback, so only one page
	 * request is in flight at a time.
	 */
	private boolean isRequesting;
	/**
	 * Set when a fetched page has no rows, which stops the scroll listener from asking for more.
	 */
	private boolean isLastPage;
	/**
	 * Updated only on success, so after a failure the next scroll asks for the same page again.
	 */
	private int currentPage;
	private Button bt_back;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_game);
		// Created in onCreate and used by setData to post adapter changes to the thread that
		// created it.
		handler = new Handler();
		list_m = new ArrayList<Map<String, String>>();
		context = this;
		init();
		// Loads the first page as soon as the views are bound.
		networkReques(1);
	}

	public void init() {
		tx_nameTextView = (TextView) findViewById(R.id.tx_whogame);
		tx_info = (TextView) findViewById(R.id.hefriend_game_tx);
		tx_info.setText("Ta一款游戏都没有玩过,向Ta介绍几款游戏,让Ta也去做游戏达人！");
		tx_nameTextView.setText("Ta的游戏");
		listView = (ListView) findViewById(R.id.signin_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, GameDetailActivity.class);
				// The row position indexes list_m, which receives every fetched row in the order
				// pages arrive.
				intent.putExtra("game_id", list_m.get(arg2).get("id"));
				context.startActivity(intent);
			}
		});
		bt_back = (Button) findViewById(R.id.bt_signin);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 网络请求
	 * 
	 * @param page
	 *            请求页
	 */
	public void networkReques(final int page) {
		if (!isRequesting) {
			isRequesting = true;
			// The loading dialog appears only for page 1, so later pages load quietly at the
			// bottom of the list.
			if (page == 1 && (dialog == null || !dialog.isShowing())) {
				dialog = new LoadingDialog(context, "加载中,请稍候...");
				dialog.setCancelable(true);
				dialog.show();
			}
			// Reads the user id from the launching intent's extras under EXTRA_USER_ID.
			String m_id = (String) getIntent().getExtras().get(EXTRA_USER_ID);
			// Requests pages of 10 rows; the success result is read as a map whose "monitor_apps"
			// entry holds the row list.
			GameSignInControl.getInstance().reqSignInGames(m_id, "", "",page,10, new ModelCallback() {
				@Override
				public void onSuccess(Object model) {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) ((HashMap<?, ?>) model).get("monitor_apps");
					for(int i=0;i<list.size();i++){
						list_m.add(list.get(i));
					}
					setData(list,page);
					isRequesting = false;
					currentPage = page;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				@Override
				public void onFailed(BaseCallback.Status status, String message) {
					isRequesting = false;
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void cacheCall(Object cacheModel) {
				}
				
			});
		}
	}

	/**
	 * 添加新游戏数据
	 * 
	 * @param list
	 *            数据集
	 * @param page
	 *            请求页
	 */
	void setData(final ArrayList<Map<String, String>> list, final int page) {
		// The hint text shows only when the first page comes back empty.
		if(page==1&&list.size()==0){
			tx_info.setVisibility(View.VISIBLE);
		}else{
			tx_info.setVisibility(View.GONE);
		}
		if (list == null || list.size() == 0) {
			isLastPage = true;
		} else {
			isLastPage = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Page 1 creates the adapter and scroll listener; later pages only append rows
					// and refresh the list.
					if (page <= 1) {
						
						netableSimpleAdapter = new NetableSimpleAdapter(context, list, R.layout.signin_item, new String[] { "icon", "name", "sign_in_count"}, new int[] { R.id.itemImage, R.id.tx_signin_name, R.id.tx_signin_count});
						listView.setAdapter(netableSimpleAdapter);
						listView.setOnScrollListener(new AbsListView.OnScrollListener() {
							
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								if(netableSimpleAdapter!=null)
									netableSimpleAdapter.onScrollStateChanged(view,scrollState);
							}
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								if(netableSimpleAdapter!=null)
									netableSimpleAdapter.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
								// Example: with 10 rows, the first visible row at 4 and 6 rows
								// visible, 4 + 6 equals 10, so currentPage + 1 (page 2 after the
								// first load) is requested.
								if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !isRequesting && !isLastPage) {
									networkReques(currentPage + 1);
								}
							}
						});
					} else {
						netableSimpleAdapter.addItems(list);
						netableSimpleAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing so it does not outlive the activity.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
}
