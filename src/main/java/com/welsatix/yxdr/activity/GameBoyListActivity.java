/*
 * Paged list of top players for one game, read from the intent extras game_id, game_name and
 * game_image. networkReques asks GameInfoControl for pages of 10. setData puts page 1 into a new
 * NetableSimpleAdapter and appends later pages to it, while list_m keeps a parallel copy that is
 * used to map clicked rows to user ids. Scrolling to the last row requests currentPage + 1 unless
 * a request is pending or the last page came back empty. A header view inflated at the top holds
 * the game icon and title, so list positions are shifted by one.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.HeaderAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 游戏达人列表
 *
 */
public class GameBoyListActivity extends BaseActivity {

	/**
	 * 页面Handler
	 */
	private Handler handler;
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 游戏达人列表
	 */
	private ListView listView;
	/**
	 * 加载数据中...
	 */
	private LoadingDialog dialog;
	/**
	 * 标题
	 */
	private TextView tx_gameboy_name;
	/**
	 * 返回按钮
	 */
	private Button bt_back;
	/**
	 * 当前页。
	 */
	private int currentPage;
	/**
	 * 游戏图片
	 */
	private ImageView img_header_app;
	/**
	 * APP名称
	 */
	private TextView tx;
	/**
	 * 数据集合
	 */
	private ArrayList<Map<String, String>> list_m;
	/**
	 * 是否请求加载中...
	 */
	private boolean isRequesting;
	/**
	 * 是否最后一页
	 */
	private boolean isLastPage;
	/**
	 * 游戏达人列表适配器
	 */
	private NetableSimpleAdapter netableSimpleAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_boy);
		context = this;
		// Created on the UI thread; callbacks post adapter and image updates through it.
		handler = new Handler();
		init();
		// Page numbers start at 1, and only page 1 shows the loading dialog.
		networkReques(1);
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		list_m = new ArrayList<Map<String, String>>();
		listView = (ListView) findViewById(R.id.gameboy_listview);
		tx_gameboy_name = (TextView) findViewById(R.id.tx_gameboy_name);
		tx_gameboy_name.setText("游戏达人秀");
		// The header is added before any adapter is set, as older ListView versions require.
		listView.addHeaderView(View.inflate(this, R.layout.game_boy_header, null));
		tx = (TextView) findViewById(R.id.tx_gameboy);
		img_header_app = (ImageView) findViewById(R.id.game_boy_item);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so row n maps to list_m index n - 1; for example,
				// position 3 opens the user at list_m.get(2).
				if (position != 0) {
					Intent intent = new Intent();
					intent.setClass(context, TaSpaceActivity.class);
					intent.putExtra("id", list_m.get(position - 1).get("user_id"));
					startActivity(intent);
				}
			}

		});

		// 加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null) {
					// Scroll events are passed on to the adapter whenever it exists.
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (netableSimpleAdapter != null) {
					netableSimpleAdapter.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				// Load-more trigger. For example, with 1 header and 10 rows, totalItemCount is 11,
				// and firstVisibleItem 5 plus 6 visible items reaches 11, so page currentPage + 1
				// is requested. A total of 0 never triggers.
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& !isRequesting && !isLastPage) {
					networkReques(currentPage + 1);
				}
			}

		});

		bt_back = (Button) findViewById(R.id.bt_gameboy);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		setIcon();
	}

	/**
	 * 设置游戏图片
	 */
	private void setIcon() {
		// The icon URL comes from the "game_image" extra. On success the image is posted to the
		// header; on failure a toast is posted.
		String url = getIntent().getStringExtra("game_image");
		ImageLoader.downLoad(url, new ImageLoader.DownloadCallback() {

			@Override
			public void onSuccess(final String filePath) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						img_header_app.setImageURI(Uri.parse(filePath));
					}
				});
			}

			@Override
			public void onFailed(int responseCode, String errorMessage) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "图标加载失败...", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		});
	}

	/**
	 * 获取数据
	 *
	 * @param page
	 */
	public void networkReques(final int page) {
		// isRequesting stops overlapping loads while scroll events keep arriving; both callbacks
		// clear it.
		if (!isRequesting) {
			isRequesting = true;
			if (page == 1) {
				dialog = new LoadingDialog(context, "加载中,请稍候...");
				dialog.setCancelable(true);
				dialog.show();
			}
			GameInfoControl.getInstance().reqGameBosses(
					getIntent().getStringExtra("game_id"), page, 10,
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							// The model is a MyArrayList. Its rows go to setData first, and then a
							// copy of each row is appended to list_m for click lookup.
							ArrayList<Map<String, String>> list = ((MyArrayList) model)
									.getList();
							setData(list, page);
							isRequesting = false;
							// currentPage moves forward only on success, so a failed page is
							// requested again the next time the list reaches its end.
							currentPage = page;
							for (int i = 0; i < list.size(); i++) {
								list_m.add(list.get(i));
							}
							dialog.cancel();
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
							isRequesting = false;
							dialog.cancel();
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}
					});
		}
	}

	/**
	 * 显示请求到列表
	 *
	 * @param list
	 * @param page
	 */
	void setData(final ArrayList<Map<String, String>> list, final int page) {
		// Page 1 sets the title to the game name followed by "的达人" and installs an empty
		// HeaderAdapter until the posted runnable sets the real adapter.
		if (page == 1) {
			tx.setText(getIntent().getStringExtra("game_name") + "的达人");
			listView.setAdapter(new HeaderAdapter());
		}

		// A null or empty page marks the end, which stops further loading on scroll; any non-empty
		// page clears the mark.
		if (list == null || list.size() == 0) {
			isLastPage = true;
		} else {
			isLastPage = false;
			handler.post(new Runnable() {

				@Override
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public void run() {
					// For page 1, a new adapter is built over the returned rows, binding the
					// picture, username and obtain_at keys to the three item views, and it is told
					// how many header rows the list has. Later pages are added to the existing
					// adapter, followed by a refresh.
					if (page <= 1) {
						netableSimpleAdapter = new NetableSimpleAdapter<Map<String, String>>(
								context, list, R.layout.game_boy_item,
								new String[] { "profile_picture_url", "username" , "obtain_at"},
								new int[] { R.id.itemImage,R.id.tx_gameboy_item1, R.id.tx_gameboy_item2 });
						netableSimpleAdapter.setHeaderViewCount(
								listView.getHeaderViewsCount());
						listView.setAdapter(netableSimpleAdapter);
					} else {
						netableSimpleAdapter.addItems(list);
						netableSimpleAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
