/*
 * Shows a paged list of online games under a header that holds an endlessly scrolling banner
 * gallery, and opens the matching screen when an entry is tapped. refreshUI calls networkReques
 * for page 1, and the reply fills the banners through setTopDate and the list through setDate.
 * Later pages are requested by the scroll listener once the last row is visible. Banner images
 * download in parallel, and once each download has finished, bannerFinished installs
 * GalleryAdapter; with more than one banner, galleryAutomatic starts a timer that advances the
 * gallery every three seconds. Callbacks post their view updates to handler, and the isRequesting
 * and isLastPage flags gate paging.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.database.OriginGameDB;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.GameColumnActivity;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.activity.GameMainActivity;
import com.welsatix.yxdr.activity.MallActivity;
import com.welsatix.yxdr.activity.OriginalGameActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.activity.WeeksSelectActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameListControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** 游戏-精彩网游 */
public class GameOnlineSubView extends BaseView {

	/**
	 * Set while a request is outstanding; networkReques returns early while it is set, so scroll
	 * events cannot start a second request.
	 */
	private boolean isRequesting;
	/**
	 * Page number of the last successful response; the scroll listener asks for currentPage + 1.
	 */
	private int currentPage;
	private ListView listView;
	/**
	 * Set when a response brings an empty or missing list, which stops further page requests until
	 * a later response has items.
	 */
	private boolean isLastPage;
	private NetableSimpleAdapter netableSimpleAdapter;
	/**
	 * Map keys read from each list row, bound by position to the view ids in TO.
	 */
	public static final String FROM[] = new String[] { "icon", "name", "recommendation" };
	public static final int TO[] = new int[] { R.id.itemImage, R.id.tx_item1, R.id.tx_item2 };

	Gallery myGallery;
	/**
	 * True while a finger is dragging the gallery; the timer's handler skips its automatic step
	 * while it is set.
	 */
	boolean mGaIsAutomatic;
	private Timer autoGallery;
	/**
	 * Gallery position last selected or advanced; taken modulo bannerPaths.length to pick the
	 * highlighted dot.
	 */
	private int banner_count = 0;
	/**
	 * Local file paths of the downloaded banners, indexed like list_top; an entry stays null if
	 * its download failed. Each setTopDate call replaces it with a new array.
	 */
	private String[] bannerPaths;
	private TextView gallery_info;
	/*---------------初始化游戏推荐-------------*/
	/*---------------初始化游戏推荐圈-------------*/
	private final ImageView[] img_GameSuggest_Number = new ImageView[5];
	GalleryAdapter galleryAdapter;

	/**
	 * Banner entries from the page-1 response; gallery positions map into it modulo its size.
	 */
	ArrayList<HashMap<String, String>> list_top;
	private final Context context;
	/**
	 * Created in the constructor, so posted work runs on the thread that built the view; download
	 * and network callbacks post to it before touching views.
	 */
	private final Handler handler;

	public GameOnlineSubView(Context context) {
		super(context, R.layout.game_exclusive);
		this.context = context;
		handler = new Handler();
		init();
	}

	public GameOnlineSubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.game_exclusive);
		this.context = context;
		handler = new Handler();
		init();
	}

	/**
	 * Wires the list and gallery listeners; it runs from both constructors and loads no data
	 * itself.
	 */
	public void init() {
		listView = (ListView) findViewById(R.id.gameexclusive_listview);
		LinearLayout headerview = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.game_exclusive_header, null);
		// The header takes list position 0, so a row at position p maps to adapter item p - 1 in
		// the click handler below.
		listView.addHeaderView(headerview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != 0) {
					HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
							.getItem(position - 1);
					Intent intent = new Intent();
					intent.setClass(context, GameDetailActivity.class);
					intent.putExtra("game_id", hashMap.get("target_id"));
					context.startActivity(intent);
				}

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null) {
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (netableSimpleAdapter != null) {
					netableSimpleAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// Fetches the next page once the last row is visible. For example, 6 rows in total
				// with rows 2 to 5 visible (2 + 4 = 6) requests currentPage + 1, unless a request
				// is running or the last reply was empty.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isRequesting
						&& !isLastPage) {
					networkReques(currentPage + 1);
				}
			}
		});

		/**
		 * gallery
		 */
		myGallery = (Gallery) findViewById(R.id.gallery1);
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pisition, long itemId) {

				// The gallery reports positions up to Integer.MAX_VALUE, so the modulo folds them
				// back onto list_top; with 3 banners, position 7 opens entry 1.
				String type = list_top.get(pisition % list_top.size()).get("target_type");
				String id = list_top.get(pisition % list_top.size()).get("target_id");
				gotype(type, id);
			}
		});
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				banner_count = position;
				// Only five dots exist, so with more than five banners, indices five and up
				// highlight none.
				int count = banner_count % bannerPaths.length;
				for (int i = 0; i < img_GameSuggest_Number.length; i++) {
					if (i == count) {
						img_GameSuggest_Number[i].setBackgroundResource(R.drawable.initdot2);
					} else {
						img_GameSuggest_Number[i].setBackgroundResource(R.drawable.initdot1);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		myGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A drag pauses automatic advancing; any other touch action, such as the
					// finger going down or lifting, clears the flag again.
					mGaIsAutomatic = true;
				} else {
					mGaIsAutomatic = false;
				}
				// Returning false leaves the event to the Gallery, so it still scrolls and handles
				// clicks.
				return false;
			}
		});
		gallery_info = (TextView) findViewById(R.id.gallery_info);
	}

	/**
	 * gallery自动循环
	 */
	public void galleryAutomatic(ArrayList<HashMap<String, String>> list_top2) {
		final ArrayList<HashMap<String, String>> list = list_top2;
		final int count = list.size();
		// The handler is created on the calling thread, so handleMessage runs there;
		// bannerFinished calls this from work posted to handler.
		final Handler autoGalleryHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (!mGaIsAutomatic) {
						banner_count += 1;
						int count = banner_count % bannerPaths.length;
						for (int i = 0; i < img_GameSuggest_Number.length; i++) {
							if (i == count) {
								img_GameSuggest_Number[i].setBackgroundResource(R.drawable.initdot2);
							} else {
								img_GameSuggest_Number[i].setBackgroundResource(R.drawable.initdot1);
							}
						}
						// A simulated right key press moves the gallery one item forward.
						myGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
					break;
				}
			}
		};

		// Cancelling any earlier timer keeps a repeated call, for example after a refresh, from
		// running two auto-advance timers.
		if (autoGallery != null) {
			autoGallery.cancel();
		}
		autoGallery = new Timer();
		// The first tick comes after 3000 ms and then every 3000 ms. run executes on the Timer's
		// own thread, so it only sends a message and leaves the view work to the handler.
		autoGallery.schedule(new TimerTask() {
			int gallerypisition = 0;

			public void run() {
				// Cycles from 0 to count - 1 and travels in the bundle under "pos", but the
				// handler advances by banner_count instead.
				if (gallerypisition < count - 1)
					gallerypisition++;
				else
					gallerypisition = 0;

				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			}
		}, 3000, 3000);
	}

	/**
	 * 下载数据
	 */
	public void networkReques(final int page) {

		// Drops the call while another request is running; both onSuccess and onFailed clear the
		// flag.
		if (isRequesting) {

			return;

		}
		isRequesting = true;
		// Requests the given page with 5 as the second argument; the callback's model is read as a
		// map holding the banner and list entries.
		GameListControl.getInstance().reqGameOnline(page, 5, new ModelCallback() {

			@Override
			public void onSuccess(Object model) {
				isRequesting = false;
				currentPage = page;
				HashMap<String, Object> measages = (HashMap<String, Object>) model;
				Log.e("cxs", "精彩网游 ＝" + measages);
				// Banners come only with page 1, so later pages leave list_top and the gallery as
				// they are.
				if (page == 1) {
					list_top = (ArrayList<HashMap<String, String>>) measages.get("game_online_top");
					setTopDate(list_top);
				}
				ArrayList<HashMap<String, String>> list_app = (ArrayList<HashMap<String, String>>) measages
						.get("game_online_list");
				setDate(list_app, page);
			}

			@Override
			public void onFailed(BaseCallback.Status status, String error) {
				isRequesting = false;
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void cacheCall(Object cacheModel) {
			}
		});
	}

	/*
	 * 上部滚动图
	 */
	public void setTopDate(final ArrayList<HashMap<String, String>> list_top) {
		bannerPaths = new String[list_top.size()];
		img_GameSuggest_Number[0] = (ImageView) findViewById(R.id.img_ex1);
		img_GameSuggest_Number[1] = (ImageView) findViewById(R.id.img_ex2);
		img_GameSuggest_Number[2] = (ImageView) findViewById(R.id.img_ex3);
		img_GameSuggest_Number[3] = (ImageView) findViewById(R.id.img_ex4);
		img_GameSuggest_Number[4] = (ImageView) findViewById(R.id.img_ex5);
		// Shows one dot per banner, up to five, and hides the rest; for example, 3 banners leave
		// dots 3 and 4 gone.
		for (int j = 0; j < img_GameSuggest_Number.length; j++) {
			if (j > list_top.size() - 1) {
				img_GameSuggest_Number[j].setVisibility(View.GONE);
			} else {
				img_GameSuggest_Number[j].setVisibility(View.VISIBLE);
			}
		}
		// paths and finished are captured per call. A callback whose paths no longer equals
		// bannerPaths belongs to an earlier call and is ignored, so stale downloads neither write
		// paths nor count toward completion.
		final String[] paths = bannerPaths;
		// A one-element array lets the anonymous callbacks share a counter; it changes only in
		// runnables posted to handler, so the increments run on one thread.
		final int[] finished = new int[1];
		for (int i = 0; i < list_top.size(); i++) {
			final int index = i;
			ImageLoader.downLoad(list_top.get(i).get("banner"), new ImageLoader.DownloadCallback() {

				@Override
				public void onSuccess(final String filePath) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (paths != bannerPaths) {
								return;
							}
							bannerPaths[index] = filePath;
							// Each successful download resets the highlight to the first dot.
							for (int i = 0; i < img_GameSuggest_Number.length; i++) {
								if (i == 0) {
									img_GameSuggest_Number[i].setBackgroundResource(R.drawable.initdot2);
								} else {
									img_GameSuggest_Number[i].setBackgroundResource(R.drawable.initdot1);
								}
							}
							bannerFinished(finished, list_top);

						}
					});
				}

				@Override
				public void onFailed(int responseCode, String errorMessage) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (paths != bannerPaths) {
								return;
							}
							// A failed download still counts, so the gallery appears with that
							// slot left without an image.
							bannerFinished(finished, list_top);
						}
					});
				}
			});
		}
	}

	/**
	 * Counts one banner download as finished, successfully or not. The adapter is set once every
	 * banner download has finished. A single banner does not start auto-scrolling.
	 */
	private void bannerFinished(int[] finished, ArrayList<HashMap<String, String>> list_top) {
		// With 4 banners, the fourth callback, whether success or failure, brings finished[0] to 4
		// and installs the adapter. An empty list starts no download, so this code is never
		// reached and no adapter is set.
		finished[0]++;
		if (finished[0] == list_top.size()) {
			if (list_top.size() != 1) {
				galleryAutomatic(list_top);
			}
			galleryAdapter = new GalleryAdapter(context);
			galleryAdapter.setList(list_top);
			myGallery.setAdapter(galleryAdapter);
		}
	}

	/**
	 * Builds a stretched ImageView that shows the local image at path.
	 */
	public View addImageById(String path) {
		ImageView imageView = new ImageView(context);
		imageView.setImageURI(Uri.parse(path));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	/**
	 * 精彩列表
	 */
	public void setDate(final ArrayList<HashMap<String, String>> list, final int page) {

		// An empty or missing list marks the end of paging; this flag is set at once, before the
		// posted update runs.
		if (list == null || list.size() == 0) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 or lower replaces the adapter and discards rows loaded earlier; other
				// pages append to the current adapter, which must already exist.
				if (page <= 1) {
					netableSimpleAdapter = new NetableSimpleAdapter(context, list, R.layout.game_exclusive_item,
							FROM, TO);
					netableSimpleAdapter.setHeaderViewCount(1);
					OriginGameDB.queryInstalled();
					netableSimpleAdapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {
						@Override
						public void onClick(View v, final int pisition) {
							// Unlike the row click in init, this uses pisition as passed, with no
							// header offset.
							HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
									.getItem(pisition);
							Intent intent = new Intent();
							intent.setClass(context, GameDetailActivity.class);
							intent.putExtra("game_id", hashMap.get("target_id"));
							context.startActivity(intent);
						}
					}, R.id.bt_item3);
					listView.setAdapter(netableSimpleAdapter);
				} else {
					netableSimpleAdapter.addItems(list);
					netableSimpleAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * 停止自动滚动
	 */
	public void setTimer() {
		// Only cancels the timer; the next galleryAutomatic call creates a new one.
		if (autoGallery != null) {
			autoGallery.cancel();
		}
	}

	/**
	 * 按推荐类型打开对应页面
	 */
	public void gotype(String type, String id) {
		Log.e("cxs", "type1=" + type);
		// type must not be null, since equals is called on it; a type that matches no branch opens
		// nothing.
		if (type.equals("marketing_activity")) {
			// marketing activities open nothing
		} else if (type.equals("monitor_application")) {
			Intent intent = new Intent();
			intent.setClass(context, GameDetailActivity.class);
			intent.putExtra("game_id", id);
			context.startActivity(intent);
		} else if (type.equals("app_topic")) {
			Intent intent = new Intent();
			intent.setClass(context, GameColumnActivity.class);
			intent.putExtra("topic_id", id);
			activity.startActivity(intent);
		} else if (type.equals("user")) {
			Intent intent = new Intent();
			intent.setClass(context, TaSpaceActivity.class);
			intent.putExtra("id", id);
			activity.startActivity(intent);
		} else if (type.equals("prop_store")) {
			Intent intent = new Intent();
			intent.setClass(context, MallActivity.class);
			// The mall is opened with an empty game_id.
			intent.putExtra("game_id", "");
			activity.startActivity(intent);
		} else if (type.equals("daily_promotion")) {
			Intent intent = new Intent();
			intent.setClass(context, GameMainActivity.class);
			context.startActivity(intent);
		} else if (type.equals("internal_application")) {
			Intent intent = new Intent();
			intent.setClass(context, OriginalGameActivity.class);
			intent.putExtra("game_id", id);
			context.startActivity(intent);
		} else if (type.equals("weekly_choice")) {
			Intent intent = new Intent();
			intent.setClass(context, WeeksSelectActivity.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
		} else if (type.equals("weekly_choice_detail")) {
			// Opens the same screen as weekly_choice, adding the type as an extra.
			Intent intent = new Intent();
			intent.setClass(context, WeeksSelectActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			context.startActivity(intent);
		}
	}

	/**
	 * Presents the banners as an endless strip: positions run up to Integer.MAX_VALUE, and each
	 * one is mapped onto the real list modulo its size.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private final Context mContext;

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		ArrayList<HashMap<String, String>> list_acActivsLists;

		public void setList(ArrayList<HashMap<String, String>> list_top) {
			list_acActivsLists = list_top;
		}

		public int getCount() {
			System.out.println("Integer.MAX_VALUE=" + Integer.MAX_VALUE);
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			// Returns the raw position, not a banner map; the click listener looks entries up in
			// list_top itself.
			return position;
		}

		public long getItemId(int position) {
			// Besides returning the id, this sets the caption under the gallery to the
			// recommendation of the banner at this position.
			String str = list_acActivsLists.get(position % list_acActivsLists.size()).get("recommendation");
			gallery_info.setText(str);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item layout is inflated on every call; convertView is not reused.
			LinearLayout gallery_LinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.game_suggest_gallery_item, null);
			ViewGroup.LayoutParams lp = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			gallery_LinearLayout.setLayoutParams(lp);

			ImageView imageView = (ImageView) gallery_LinearLayout.findViewById(R.id.space_gallery_img);
			// A banner whose download failed keeps a null path, and its item is shown without an
			// image URI set.
			if (bannerPaths[position % bannerPaths.length] != null) {
				imageView.setImageURI(Uri.parse(bannerPaths[position % bannerPaths.length]));
			}

			return gallery_LinearLayout;
		}
	}

	@Override
	public void refreshUI(int uiID) {
		// Every refresh reloads from page 1, which rebuilds both the banners and the list.
		networkReques(1);
		UserLogs.writeToCsv(UserLogs.Act.浏览独家发行页);
	}

}
