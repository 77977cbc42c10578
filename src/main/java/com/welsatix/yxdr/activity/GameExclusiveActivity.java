/*
 * Shows a paged list of games under a header that holds an auto-scrolling banner gallery with dot
 * indicators. onCreate requests page 1, whose result fills both the banner and the list, and each
 * later page is requested when the list is scrolled to its end and then appended. isRequesting
 * keeps requests from overlapping, and isLastPage stops paging once an empty page arrives. Banner
 * images are downloaded one by one, and once every download has reported back the timer-driven
 * auto-scroll starts and the gallery gets its adapter. Row and banner taps open
 * OriginalGameActivity with the game id, and the row button launches the game instead when it is
 * installed.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.OriginGameDB;
import com.welsatix.utils.LauncherUtil;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameListControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.PlayControl;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GameExclusiveActivity extends Activity {

	private NetableSimpleAdapter netableSimpleAdapter;
	private ListView listView;
	// 当前已加载的页码
	private int currentPage;
	// 是否在翻页中
	private boolean isRequesting;
	// 最后一页标志
	private boolean isLastPage;
	private Handler handler;
	private String[] bannerPaths;
	private Context context;

	Gallery myGallery;
	ArrayList<HashMap<String, String>> list_top;
	// 顶部自动滚动
	private Timer autoGallery;
	/**
	 * Five dot indicators, looked up in setTopDate; dots past the number of banners are hidden.
	 */
	private final ImageView[] img_GameSuggest_Number = new ImageView[5];
	/**
	 * Gallery position, set on selection and advanced by the timer; taken modulo
	 * bannerPaths.length it gives the lit dot.
	 */
	private int banner_count = 0;
	/**
	 * True while a drag move is in progress; the timer tick does not advance the banner while it
	 * is true.
	 */
	boolean mGaIsAutomatic;
	GalleryAdapter galleryAdapter;

	// 键值集合
	public final static String[] FROM = { "icon", "title", "recommendation" };
	// 键值集合对应对应的值的id集合
	public final static int[] TO = { R.id.itemImage, R.id.tx_item1,
			R.id.tx_item2 };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_exclusive_activity);
		context = this;
		handler = new Handler();
		init();
		networkReques(1);
		UserLogs.writeToCsv(UserLogs.Act.浏览独家发行页);
	}

	public void init() {
		listView = (ListView) findViewById(R.id.gameexclusive_listview);

		// 添加listView头部
		LayoutInflater inflate = LayoutInflater.from(context);
		LinearLayout headerview = (LinearLayout) inflate.inflate(
				R.layout.game_exclusive_header, null);
		// The header takes list position 0, so row positions are one ahead of adapter positions.
		listView.addHeaderView(headerview);

		// 给每一项设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header tap is ignored; for example, position 3 maps to adapter item 2.
				if (position != 0) {
					MobclickAgent.onEvent(context, "exclusive_distribution_list");
					@SuppressWarnings("unchecked")
					HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
							.getItem(position - 1);
					// 启动原创游戏详情页
					Intent intent = new Intent();
					intent.setClass(context, OriginalGameActivity.class);
					intent.putExtra("game_id", hashMap.get("id"));
					context.startActivity(intent);
				}
			}
		});

		// ListView滚动事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null) {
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
				// 滚动到底部加载下一页
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {// 当拉到最后时
					if (!isRequesting) {
						if (!isLastPage) {
							// currentPage changes only on success, so after a failed load the next
							// bottom scroll asks for the same page again.
							int page = currentPage + 1;
							networkReques(page);
						}
					}
				}
			}
		});

		// 添加图片
		myGallery = (Gallery) findViewById(R.id.gallery1);
		myGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent();
						intent.setClass(context, OriginalGameActivity.class);
						// Maps the very large gallery position back to a banner; for example, with
						// 3 banners, position 7 gives index 1.
						intent.putExtra("game_id",
								list_top.get(arg2 % bannerPaths.length).get(
										"id"));
						context.startActivity(intent);
					}
				});
		// 跟据滚动，圈圈的背景跟着变化
		myGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						banner_count = arg2;
						// Only the first five banners have dots; with more banners, an index of 5
						// or above lights none.
						int active = banner_count % bannerPaths.length;
						for (int i = 0; i < img_GameSuggest_Number.length; i++) {
							if (i == active) {
								img_GameSuggest_Number[i]
										.setBackgroundResource(R.drawable.initdot2);
							} else {
								img_GameSuggest_Number[i]
										.setBackgroundResource(R.drawable.initdot1);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// 用户拖动时暂停自动滚动
		myGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any action other than a move, including down and up, clears the flag, so
				// auto-scroll resumes after the finger lifts.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mGaIsAutomatic = true;
				} else {
					mGaIsAutomatic = false;
				}
				// Returning false leaves the touch to the Gallery, so dragging and flinging still
				// work.
				return false;
			}
		});
	}

	public void galleryAutomatic(ArrayList<HashMap<String, String>> list_top) {
		final int count = list_top.size();
		// 更新画面
		Handler autoGalleryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// 用户拖动图片时不自动滚动
					if (!mGaIsAutomatic) {
						// Advances the counter and the dots, then moves the gallery one item with
						// a simulated right key press; the resulting onItemSelected sets
						// banner_count to the real position.
						banner_count++;
						int active = banner_count % bannerPaths.length;
						for (int i = 0; i < img_GameSuggest_Number.length; i++) {
							if (i == active) {
								img_GameSuggest_Number[i]
										.setBackgroundResource(R.drawable.initdot2);
							} else {
								img_GameSuggest_Number[i]
										.setBackgroundResource(R.drawable.initdot1);
							}
						}
						myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
					break;
				}
			}
		};

		// 每次更新时将timer任务取消后重新启动
		if (autoGallery != null) {
			autoGallery.cancel();
		}

		autoGallery = new Timer();

		// Fires first after 3 s and then every 3 s, each time sending a message with what = 1.
		autoGallery.schedule(new TimerTask() {
			int gallerypisition = 0;

			public void run() {
				if (gallerypisition < (count - 1)) {
					gallerypisition++;
				} else {
					gallerypisition = 0;
				}
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			}
		}, 3000, 3000);
	}

	// 请求数据，填充页面
	public void networkReques(final int page) {
		// Scroll events keep firing at the bottom, so calls made while a request is in flight are
		// dropped.
		if (!isRequesting) {
			isRequesting = true;

			// Requests five games per page.
			GameListControl.getInstance().reqGameExclusive(page, 5,

			new ModelCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object model) {
					// The flag is cleared in both callbacks; otherwise paging would stay blocked
					// after one reply.
					isRequesting = false;
					currentPage = page;
					HashMap<String, Object> hashMap = (HashMap<String, Object>) model;

					// Only the page 1 response is used to build the banner; the field list_top is
					// what banner taps read.
					if (page == 1) {
						list_top = (ArrayList<HashMap<String, String>>) hashMap
								.get("game_exclusive_topapp");
						setTopDate(list_top);
					}

					ArrayList<HashMap<String, String>> list_app = (ArrayList<HashMap<String, String>>) hashMap
							.get("game_exclusive_app");

					setDate(list_app, page);
				}

				@Override
				public void onFailed(BaseCallback.Status status, String message) {
					isRequesting = false;
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void cacheCall(Object model) {
				}
			});

		}

	}

	/**
	 * Sizes bannerPaths to the top list, shows one dot per banner, and starts one download per
	 * banner. Each result is posted to the main thread and counted by bannerFinished.
	 */
	public void setTopDate(final ArrayList<HashMap<String, String>> list_top) {
		bannerPaths = new String[list_top.size()];

		img_GameSuggest_Number[0] = (ImageView) findViewById(R.id.img_ex1);
		img_GameSuggest_Number[1] = (ImageView) findViewById(R.id.img_ex2);
		img_GameSuggest_Number[2] = (ImageView) findViewById(R.id.img_ex3);
		img_GameSuggest_Number[3] = (ImageView) findViewById(R.id.img_ex4);
		img_GameSuggest_Number[4] = (ImageView) findViewById(R.id.img_ex5);

		for (int i = 0; i < img_GameSuggest_Number.length; i++) {
			// For example, with 3 banners, dots 3 and 4 are set to GONE.
			if (i > list_top.size() - 1) {
				img_GameSuggest_Number[i].setVisibility(View.GONE);
			} else {
				img_GameSuggest_Number[i].setVisibility(View.VISIBLE);
			}

		}
		// A one-element array lets the anonymous callbacks share a mutable count; every increment
		// runs in a runnable posted to the main thread.
		final int[] finished = new int[1];
		for (int i = 0; i < list_top.size(); i++) {
			final int index = i;
			ImageLoader.downLoad(list_top.get(index).get("top_banner"), new ImageLoader.DownloadCallback(){
				@Override
				public void onSuccess(final String filePath) {
					handler.post(new Runnable()
					{

						@Override
						public void run() {
							// A failed download leaves its slot null, and GalleryAdapter.getView
							// sets no image for that slot.
							bannerPaths[index] = filePath;
							// 圆点重置图片
							for (int i = 0; i < img_GameSuggest_Number.length; i++) {
								if (i == 0) {
									img_GameSuggest_Number[i]
											.setBackgroundResource(R.drawable.initdot2);
								} else {
									img_GameSuggest_Number[i]
											.setBackgroundResource(R.drawable.initdot1);
								}
							}
							// Each success also resets the dots so that the first one is lit.
							bannerFinished(finished, list_top);
						}
					});
				}

				@Override
				public void onFailed(int responseCode, String errorMessage) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							bannerFinished(finished, list_top);
						}
					});
				}
			});
		}
	}

	/** Counts one banner download as finished, successfully or not. */
	private void bannerFinished(int[] finished, ArrayList<HashMap<String, String>> list_top) {
		// 自动更新, once every banner download has finished
		finished[0]++;
		// Acts on the callback that matches the banner count, for example the third of 3. With an
		// empty top list no download runs, so this is never reached.
		if (finished[0] == list_top.size()) {
			galleryAutomatic(list_top);
			// 将获得的图片填入到Gallery控件中
			galleryAdapter = new GalleryAdapter(context);
			myGallery.setAdapter(galleryAdapter);
		}
	}

	/**
	 * Builds an ImageView that stretches the image at the given file path to fill its bounds.
	 */
	public View addImageById(String path) {
		ImageView img = new ImageView(context);
		img.setImageURI(Uri.parse(path));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		return img;
	}

	public void setDate(final ArrayList<HashMap<String, String>> list,
			final int page) {
		// A null or empty page marks the end and stops scroll loading; a non-empty page clears the
		// flag.
		if (list == null || list.size() == 0) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 builds a new adapter, which replaces any list already shown; later pages
				// are appended to the existing adapter.
				if (page <= 1) {
					netableSimpleAdapter = new NetableSimpleAdapter<HashMap<String, String>>(
							context, list, R.layout.game_exclusive_item, FROM,
							TO);
					// Runs before setitem_btText, whose button labels depend on
					// OriginGameDB.checkExist.
					OriginGameDB.queryInstalled();
					setitem_btText();

					// 为listView的每一行设置监听
					netableSimpleAdapter.setOnClickListener(
							new NetableSimpleAdapter.ItemOnClickListener() {
								@Override
								public void onClick(View v, int position) {
									switch (v.getId()) {
									// This position is an adapter position with no header offset,
									// unlike the one in onItemClick.
									case R.id.bt_item3:
										@SuppressWarnings("unchecked")
										final HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
												.getItem(position);
										// For an installed package, reports a launch through
										// PlayControl with no-op callbacks, starts the app, and
										// logs the event; otherwise it opens the detail page.
										if (OriginGameDB
												.checkExist(hashMap
														.get("package_identifier"))) {
											PlayControl
													.getInstance()
													.reqGame(
															hashMap.get("id"),
															"launch",
															new ModelCallback() {

																@Override
																public void onSuccess(
																		Object model) {
																}

																@Override
																public void onFailed(
																		BaseCallback.Status status,
																		String message) {
																}

																@Override
																public void cacheCall(
																		Object model) {
																}
															});
											LauncherUtil
													.launchApp(
															context,
															hashMap.get("package_identifier"));
											UserLogs.writeToCsv(UserLogs.Act.启动游戏, hashMap.get("id"));
										} else {
											// 启动原创游戏详情页
											Intent intent = new Intent();
											intent.setClass(context,
													OriginalGameActivity.class);
											intent.putExtra("game_id",
													hashMap.get("id"));
											context.startActivity(intent);
										}
										break;
									}
								}
							}, R.id.bt_item3);

					listView.setAdapter(netableSimpleAdapter);
				} else {
					// notifyDataSetChanged makes the list show the appended rows.
					netableSimpleAdapter.addItems(list);
					netableSimpleAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Stops the banner auto-scroll timer if one was started; nothing is rescheduled here.
	 */
	public void setTimer() {
		if (autoGallery != null) {
			autoGallery.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer thread so it does not keep posting banner ticks after the activity is
		// gone.
		setTimer();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the button labels each time the activity returns to the front, so they follow
		// the current install state.
		setitem_btText();
	}

	/**
	 * Sets each row's button to "启 动" when its package is installed and to "查 看" otherwise, then
	 * rebinds the rows so the labels update.
	 */
	public void setitem_btText() {
		if (netableSimpleAdapter != null) {
			netableSimpleAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
				@SuppressWarnings("unchecked")
				@Override
				public void setting(View view, int position) {
					Button button = (Button) view.findViewById(R.id.bt_item3);
					HashMap<String, String> map = (HashMap<String, String>) netableSimpleAdapter
							.getItem(position);
					if (OriginGameDB.checkExist(map.get("package_identifier")))
						button.setText("启 动");
					else
						button.setText("查 看");
				}
			});
			netableSimpleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Backs an endlessly scrolling gallery; each position shows banner position %
	 * bannerPaths.length.
	 */
	public class GalleryAdapter extends BaseAdapter {
		// 定义Context
		private final Context mContext;
		ArrayList<HashMap<String, String>> list_acActivsLists;

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		public void setList(ArrayList<HashMap<String, String>> list_top) {
			list_acActivsLists = list_top;
		}

		@Override
		// 返回极大值以实现循环滚动
		public int getCount() {
			System.out.println("Integer.MAX_VALUE=" + Integer.MAX_VALUE);
			// The very large count lets the gallery keep moving right, and getView wraps positions
			// by modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		// 返回索引所对应的数据项
		public Object getItem(int arg0) {
			// The item is the position itself; banner data is read through the position, not
			// through this value.
			return arg0;
		}

		@Override
		// 返回索引所对应的ID
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		// 返回一个View
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflate = LayoutInflater.from(context);
			LinearLayout ll = (LinearLayout) inflate.inflate(
					R.layout.game_suggest_gallery_item, null);
			ll.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView space_gallery_img = (ImageView) ll
					.findViewById(R.id.space_gallery_img);
			// For example, with 4 banners, position 10 shows path 2; a null path from a failed
			// download leaves the image empty.
			if (bannerPaths[position % bannerPaths.length] != null) {
				space_gallery_img.setImageURI(Uri.parse(bannerPaths[position
						% bannerPaths.length]));
			}
			return ll;
		}
	}
}
