/*
 * Shows a grid of users filtered by the "sex" int extra, requesting page 1 of up to 80 users from
 * SearchFriendControl as soon as the screen is built. The extra picks the title and UserLogs
 * entry: 1 gives 搜GG, and any other value, including a missing extra read as 0, gives 搜MM. Results
 * are posted to the main thread, where the first page creates the adapter, the cell click handler
 * and the scroll listener. Tapping a cell opens that user's TaSpaceActivity.
 */
package com.welsatix.yxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

public class FriendSearchManGirlActivity extends BaseActivity{

	private GridView gridView;
	
	private NetableSimpleAdapter<Map<String, String>> adapter;
	
	private TextView title;
	private String sex;
	private Handler handler;
	private ProgressBar progressBar;

	private final int per_page = 80;
	private int currentPage;
	private boolean isRequesting;
	{isRequesting = false;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_man_girl);
		handler = new Handler();
		// The int extra is kept as a string for the title check and the request; a missing extra
		// yields "0".
		sex = "" + getIntent().getIntExtra("sex", 0);

		Log.e("cw", "sex" + sex);

		// Must run before the title is set, since init looks up the title view; it also starts the
		// first request.
		init();
		
		if ("1".equals(sex)) {
			title.setText("搜GG");
			UserLogs.writeToCsv(UserLogs.Act.浏览搜GG);
		} else {
			title.setText("搜MM");
			UserLogs.writeToCsv(UserLogs.Act.浏览搜MM);
		}
		YXDRApplication.getInstance().GuoheGuanggao(this);
	}

	public void init() {
		gridView = (GridView) findViewById(R.id.friend_gridView1);
		progressBar = (ProgressBar) findViewById(R.id.progress_small);
		title = (TextView) findViewById(R.id.textView1);
		requestMySexFriendList(1);
	}

	/**
	 * 按性别搜索好友
	 * 
	 * @param page
	 */
	private void requestMySexFriendList(final int page) {
		// Skips the call while a request is in flight.
		if (isRequesting) {
			return;
		}
		this.isRequesting = true;
		this.progressBar.setVisibility(ProgressBar.VISIBLE);
		SearchFriendControl.getInstance().searchUserWithSex(sex, page+"",
				per_page+"", new ModelCallback() {

					@Override
					public void onSuccess(Object model) {
						if (model != null) {
							@SuppressWarnings("unchecked")
							List<Map<String, String>> list = (List<Map<String, String>>) model;
							// An empty list only toasts after a page has loaded; on the first load
							// it goes to setData, which ignores it.
							if (currentPage != 0 && list.size() == 0) {
								Toast.makeText(FriendSearchManGirlActivity.this,
										"当前没有更多数据", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							setData(list, page);
							currentPage = page;
							Log.e("cw","current "+currentPage);
						}
						isRequesting = false;
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}

					@Override
					public void onFailed(BaseCallback.Status status, String message) {
						Toast.makeText(FriendSearchManGirlActivity.this,
								message, Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(ProgressBar.INVISIBLE);
						isRequesting = false;
					}

					@Override
					public void cacheCall(Object cacheModel) {

					}
				});
	}

	protected void setData(final List<Map<String, String>> list, final int page) {

		if (list == null || list.size() == 0) {
			return;
		}

		// Posted through the Handler made in onCreate, so the grid and adapter are changed on the
		// main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {

				// Page 1 creates the adapter; a larger page appends to the existing one.
				if (page <= 1) {

					adapter = new NetableSimpleAdapter<Map<String, String>>(
							FriendSearchManGirlActivity.this, list,
							R.layout.friend_mangirl_gridview_item,
							new String[] { "profile_picture_url", "name" },
							new int[] { R.id.itemImage, R.id.tx_activity1 });

					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The grid has no header rows, so the position indexes the list
							// directly.
							String userid = list.get(position).get("id");
							Log.e("cw", "position :" + position + " userid: "
									+ userid);
							Intent i = new Intent(
									FriendSearchManGirlActivity.this,
									TaSpaceActivity.class);
							i.putExtra("id", userid);
							startActivity(i);
						}

					});

					// The adapter itself is the grid's scroll listener.
					gridView.setOnScrollListener(adapter);

				} else {
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

}
