/*
 * Shows a game recommendation screen with three parts: a header holding a looping banner gallery
 * with dot indicators and a caption, three side banners picked at random, and a paged list of
 * suggested apps below them. refreshUI starts a page-1 request through GameListControl. setData
 * then rebuilds the banners from page 1 and appends app rows, and the scroll listener asks for the
 * next page when the end of the list comes into view. Banner images are downloaded to file paths
 * kept in str, and the gallery adapter is installed only after every banner download has reported
 * back. A Timer advances the gallery every three seconds through a Handler on the view's thread,
 * and taps on banners, side images and rows are routed through gotype to open a screen.
 */
package com.welsatix.yxdr.view.subview;

import android.annotation.SuppressLint;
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

import com.mobclick.android.MobclickAgent;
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
import com.welsatix.yxdr.model.Banner;
import com.welsatix.yxdr.model.MyHashMap;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameSuggestSubView extends BaseView {
	private final Context context;
	private ListView listView;
	Gallery myGallery;
	GalleryAdapter galleryAdapter;
	List<Map<String, String>> list;
	private ImageView img_suggest_newgame;
	private ImageView img_suggest_stroe;
	private ImageView img_suggest_other;
	private TextView tx_GameSuggest_content;
	private NetableSimpleAdapter netableSimpleAdapter;
	private LoadingDialog dialog;
	
	/**
	 * Local file paths of the downloaded top banners, one slot per entry of list_GameSuggest_top
	 * in the same order. A slot stays null until its image arrives, and the array is replaced on
	 * each page-1 load.
	 */
	private String[] str;
	private List<Banner> list_GameSuggest_top = new ArrayList<Banner>();
	/**
	 * Five dot indicators under the gallery. The dot at the current banner index shows initdot2,
	 * the others show initdot1, and dots past the banner count are hidden.
	 */
	private final ImageView[] img_GameSuggest_Number = new ImageView[5];
	/**
	 * Created with the view, so it posts onto the thread that built it. Download callbacks use it
	 * to touch views there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Auto-scroll timer. It is replaced on each banner load and stopped by setTimer.
	 */
	private Timer autoGallery;
	/**
	 * mGaIsAutomatic is true while a finger moves on the gallery, and while it is true
	 * auto-advance is halted. isLastPage is set when a page returns no apps and stops further
	 * scroll-triggered loads.
	 */
	private boolean mGaIsAutomatic, isLastPage;
	/**
	 * Current gallery position. The banner index is always taken as banner_count % str.length, so
	 * position 7 with 3 banners gives banner 1.
	 */
	private int banner_count = 0;

	Random random_newgame = new Random();
	Random random_other = new Random();
	Random random_store = new Random();

	/**
	 * Last page whose apps were appended. It only changes inside setData after a non-empty page.
	 */
	private int currentPage;
	/**
	 * Keeps a second request from starting while one is in flight.
	 */
	private boolean isRequesting;

	public GameSuggestSubView(Context context) {
		super(context, R.layout.game_suggest);
		this.context = context;
		init();// 初始化
		init_vf();
	}

	public GameSuggestSubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.game_suggest);
		this.context = context;
		init();// 初始化
		init_vf();
	}

	/**
	 * Cancels the auto-scroll timer if one exists. A cancelled Timer cannot be rescheduled, so
	 * galleryAutomatic builds a new one on the next banner load.
	 */
	public void setTimer() {
		if (autoGallery != null) {
			autoGallery.cancel();
		}
	}

	public void init_vf() {
		myGallery = (Gallery) findViewById(R.id.gallery1);

		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long long_id) {
				// The clicked position is ignored. The banner opened is the one last selected,
				// because onItemSelected keeps banner_count equal to the selected position.
				Integer index = banner_count % str.length;
				if (list_GameSuggest_top.get(index) != null) {
					 MobclickAgent.onEvent(getContext(), "game_recommend_a");
					String type = list_GameSuggest_top.get(index).getType();
					String id = list_GameSuggest_top.get(index).getId();
					gotype(type, id);
				}

			}
		});
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the selected position so clicks, the caption and the timer all work off
				// one counter, then lights the dot for position % banner count.
				banner_count = arg2;
				Integer index = banner_count % str.length;

				for (int i = 0; i < img_GameSuggest_Number.length; i++) {
					if (i == index) {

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
		myGallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pause automatic scrolling while the user drags the gallery
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// While this is true, auto-advance halts. Any other action, including
					// ACTION_UP, clears it so the timer resumes.
					mGaIsAutomatic = true;

				} else {
					mGaIsAutomatic = false;

				}
				// Returning false lets the Gallery still handle the touch itself for flings and
				// clicks.
				return false;
			}
		});
	}

	/**
	 * Builds a standalone ImageView that shows the image at uri, stretched with FIT_XY to fill its
	 * bounds. Nothing here attaches it to a parent.
	 */
	public View addImageById(String uri) {
		ImageView iv = new ImageView(context);
		iv.setImageURI(Uri.parse(uri));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * Builds the app list. It inflates the header that holds the caption, adds it above the rows,
	 * binds a NetableSimpleAdapter over list, and wires the click and scroll listeners.
	 */
	public void init() {
		listView = (ListView) findViewById(R.id.suggest_listview);
		LinearLayout loadingView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.game_suggest_header, null);
		tx_GameSuggest_content = (TextView) loadingView.findViewById(R.id.tx_gamesuggest_content);
			
		tx_GameSuggest_content.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				 MobclickAgent.onEvent(getContext(), "game_recommend_a");
				// str stays null until the first page-1 response has been handled, so taps before
				// then do nothing.
				if (str == null) {
					return;
				}
				Integer index = banner_count % str.length;
				// Only the monitor_application and app_topic banner types open a screen from the
				// caption; other types are ignored here, unlike in gotype.
				if (list_GameSuggest_top.get(index) != null) {
					if (list_GameSuggest_top.get(index).getType()
							.equals("monitor_application")) {
						Intent intent = new Intent();
						intent.setClass(context, GameDetailActivity.class);
						intent.putExtra("game_id", list_GameSuggest_top.get(
								index).getId());
						
						context.startActivity(intent);
					} else if (list_GameSuggest_top.get(index).getType()
							.equals("app_topic")) {/* 专题列表 */
						Intent intent = new Intent();
						intent.setClass(context, GameColumnActivity.class);
						intent.putExtra("topic_id", list_GameSuggest_top.get(
								index).getId());
						
						activity.startActivity(intent);
					}

				}
			}
		});

		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		listView.addHeaderView(loadingView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 MobclickAgent.onEvent(getContext(), "game_recommend_list");
				// Position 0 is the header, so row positions are shifted down by one to index the
				// adapter; tapping position 3 reads adapter item 2.
				if (arg2 != 0) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
							.getItem(arg2 - 1);
					String type = hashMap.get("type");
					String id = hashMap.get("id");

					gotype(type, id);

				}
			}
		});

		img_suggest_newgame = (ImageView) findViewById(R.id.game_suggest_game);
		img_suggest_stroe = (ImageView) findViewById(R.id.game_suggest_mall);
		img_suggest_other = (ImageView) findViewById(R.id.game_suggest_other);

		// Backing list handed to the adapter. setData checks its size so page 1 is not added
		// twice.
		list = new ArrayList<Map<String, String>>();
		netableSimpleAdapter = new NetableSimpleAdapter(context, list,
				R.layout.game_suggest_item, new String[] { "icon", "name",
						"description" }, new int[] { R.id.itemImage,
						R.id.suggest_usrname, R.id.suggest_content });

		// Tells the adapter how many header rows sit above its items. With the single header added
		// above, both calls pass 1.
		netableSimpleAdapter.setHeaderViewCount(listView
				.getHeaderViewsCount());

		listView.setAdapter(netableSimpleAdapter);
		netableSimpleAdapter.setHeaderViewCount(1);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state and positions are forwarded to the adapter before the paging check
				// below.
				if(netableSimpleAdapter!=null){
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(netableSimpleAdapter!=null){
					netableSimpleAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// load the next page once the end of the list is reached
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& !isRequesting && !isLastPage) {
					// totalItemCount includes the header. isRequesting and isLastPage stop
					// repeated or pointless requests while the last row stays in view.
					networkReques(currentPage + 1);
				}
			}
		});
	}

	/**
	 * Starts auto-scrolling the banner gallery. A background Timer sends a message every three
	 * seconds, and the handler advances banner_count, relights the dots and scrolls the Gallery
	 * one item to the right.
	 */
	public void galleryAutomatic(final List<Banner> list_top) {

		final int count = list_top.size();

		// Created here on the thread that runs bannerFinished, which is inside runnables posted to
		// handler. As a result, messages sent from the Timer's background thread are handled where
		// views can be changed.
		@SuppressLint("HandlerLeak")
		final Handler galleryhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (!mGaIsAutomatic) {
						// Advances the counter and lights the next dot, then simulates a D-pad
						// right press so the Gallery scrolls to the next item. With 3 banners,
						// banner_count going from 5 to 6 lights dot 0.
						banner_count++;
						Integer index = banner_count % str.length;

						for (int i = 0; i < img_GameSuggest_Number.length; i++) {
							if (i == index) {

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

		// The earlier timer is cancelled first so that, after a reload, two timers never advance
		// the gallery at the same time.
		if (autoGallery != null) {
			autoGallery.cancel();
		}
		autoGallery = new Timer();
		// The first tick comes after three seconds, then one every three seconds. While the
		// gallery is being dragged, no message is sent at all.
		autoGallery.schedule(new TimerTask() {
			int gallerypisition = 0;

			@Override
			public void run() {

				if (!mGaIsAutomatic) {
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
					galleryhandler.sendMessage(msg);
				}

			}
		}, 3000, 3000);
	}

	/**
	 * Requests one page of suggestions, passing 5 as the page size, unless a request is already
	 * running. isRequesting is cleared on both success and failure, and cacheCall does nothing, so
	 * only fresh responses reach setData.
	 */
	public void networkReques(final int page) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;

		GameListControl.getInstance().reqGameSuggest(page, 5,
				new ModelCallback() {

					@Override
					public void onSuccess(Object model) {
						// The model is cast to MyHashMap, and its map must carry the keys read
						// later: apps, top_apps, many_newsgame, many_other and many_stroe.
						MyHashMap myhashmap=(MyHashMap) model;
						HashMap<String, Object> allData=myhashmap.getHashmap();
						
						isRequesting = false;
						@SuppressWarnings("unchecked")
						ArrayList<Object> apps = (ArrayList<Object>) allData
						.get("apps");
						
						setData(allData, page);
					}

					@Override
					public void onFailed(BaseCallback.Status status,
							String message) {
						// The failure message is shown as is. The page is not marked as last, so
						// scrolling to the end again retries it.
						Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
						isRequesting = false;
					}

					@Override
					public void cacheCall(Object cacheModel) {
					};
				});

	}

	/**
	 * A page-1 response also rebuilds the banner header. A missing or empty apps list marks the
	 * end of paging. For page 1, rows are appended only while list is empty, so a refresh does not
	 * duplicate them; later pages always append and advance currentPage.
	 */
	void setData(HashMap<String, Object> allData, int page) {
		if (page == 1) {
			setBannerData(allData);
		}

		@SuppressWarnings("unchecked")
		ArrayList<Map<String, String>> apps = (ArrayList<Map<String, String>>) allData
				.get("apps");
		if (apps == null || apps.size() == 0) {
			isLastPage = true;
			return;
		}
		isLastPage = false;
		if (page <= 1) {
			if (list.size() < 1) {
				currentPage = page;
				netableSimpleAdapter.addItems(apps);
				netableSimpleAdapter.notifyDataSetChanged();

			}
		} else {
			currentPage = page;
			netableSimpleAdapter.addItems(apps);
			netableSimpleAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Counts one banner download as finished, successfully or not; the gallery is set up once
	 * every banner download has finished. Slots whose download failed stay null. Auto-scrolling
	 * starts only when there is more than one banner; a single banner is shown without a timer.
	 */
	private void bannerFinished(int[] finished) {
		finished[0]++;
		if (finished[0] == list_GameSuggest_top.size()) {
			if (list_GameSuggest_top.size() != 1) {
				galleryAutomatic(list_GameSuggest_top);
			}
			galleryAdapter = new GalleryAdapter(context);
			myGallery.setAdapter(galleryAdapter);
		}
	}

	@SuppressWarnings("unchecked")
	void setBannerData(HashMap<String, Object> allData) {
		list_GameSuggest_top = (List<Banner>)allData.get("top_apps");
		// A fresh array on each load. Each callback compares it with its own captured copy and
		// drops results meant for an older load.
		str = new String[list_GameSuggest_top.size()];

		img_GameSuggest_Number[0] = (ImageView) findViewById(R.id.img_suggest1);
		img_GameSuggest_Number[1] = (ImageView) findViewById(R.id.img_suggest2);
		img_GameSuggest_Number[2] = (ImageView) findViewById(R.id.img_suggest3);
		img_GameSuggest_Number[3] = (ImageView) findViewById(R.id.img_suggest4);
		img_GameSuggest_Number[4] = (ImageView) findViewById(R.id.img_suggest5);
		// With 3 banners, i = 3 and i = 4 exceed size - 1 = 2, so their dots are hidden.
		for (int i = 0; i < img_GameSuggest_Number.length; i++) {
			if (i > (list_GameSuggest_top.size() - 1)) {

				img_GameSuggest_Number[i].setVisibility(View.GONE);
			} else {
				img_GameSuggest_Number[i].setVisibility(View.VISIBLE);
			}

		}
		// paths pins the array of this load. finished is a one-element array so that every
		// anonymous callback can increment the same counter.
		final String[] paths = str;
		final int[] finished = new int[1];
		for (int i = 0; i < list_GameSuggest_top.size(); i++) {
			final int position = i;
			ImageLoader.downLoad(list_GameSuggest_top.get(i).getIcon(),
					new ImageLoader.DownloadCallback() {

						public void onSuccess(final String filePath) {
							// Writes to str and view changes are posted to handler so they happen
							// on the thread that owns the views.
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (paths != str) {
										return;
									}
									str[position] = filePath;
									// Each finished download resets the indicator so the first dot
									// is lit.
									for (int i = 0; i < img_GameSuggest_Number.length; i++) {
										if (i == 0) {

											img_GameSuggest_Number[i]
													.setBackgroundResource(R.drawable.initdot2);
										} else {
											img_GameSuggest_Number[i]
													.setBackgroundResource(R.drawable.initdot1);
										}

									}
									bannerFinished(finished);
								}
							});
						}

						@Override
						public void onFailed(int responseCode,
								String errorMessage) {
							// a failed banner counts as finished; its slot stays blank
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (paths != str) {
										return;
									}
									// Ignored if a newer load has replaced str, so a late failure
									// cannot complete the count of the current load.
									bannerFinished(finished);
								}
							});

						}
					});

		}
		// The caption always shows the first banner's text, whichever banner the gallery later
		// shows.
		tx_GameSuggest_content.setText(list_GameSuggest_top.get(0).getText());
		final ArrayList<Map<String, String>> list_newgame = (ArrayList<Map<String, String>>) allData.get("many_newsgame");
		// The bound ends up equal to the list size, so nextInt picks an index from 0 to size - 1.
		// For example, 4 entries give 0 to 3, and a single entry always gives 0.
		int size_newgame = 1;
		if(list_newgame.size() != 1){
			size_newgame = list_newgame.size();
		}
		final int _newgame = random_newgame.nextInt(size_newgame);
		Log.e("cxs","_newgame="+_newgame+"url = "+list_newgame.get(_newgame).get("many_banner"));
		// The chosen entry's many_banner image is shown once downloaded. A failed download leaves
		// the view unchanged.
		ImageLoader.downLoad(list_newgame.get(_newgame).get("many_banner"), new ImageLoader.DownloadCallback() {
			
			@Override
			public void onSuccess(final String filePath) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						img_suggest_newgame.setImageURI(Uri.parse(filePath));
						
					}
				});
			}
			
			@Override
			public void onFailed(int responseCode, String errorMessage) {
				
			}
		}) ;
		
		// Same random pick as above, this time over many_other, for the third side image.
		final ArrayList<Map<String, String>> list_other = (ArrayList<Map<String, String>>) allData.get("many_other");
		int size_other = 1;
		if(list_other.size() != 1){
			size_other = list_other.size();
		}
		final int _newother = random_other.nextInt(size_other);
		ImageLoader.downLoad(list_other.get(_newother).get("many_banner"), new ImageLoader.DownloadCallback() {
			
			@Override
			public void onSuccess(final String filePath) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						img_suggest_other.setImageURI(Uri.parse(filePath));
						
					}
				});
			}
			
			@Override
			public void onFailed(int responseCode, String errorMessage) {
				
			}
		});
		
		// Same random pick over many_stroe, for the mall side image.
		final ArrayList<Map<String, String>> list_store = (ArrayList<Map<String, String>>) allData.get("many_stroe");
		int _stroe = 1;
		if(list_store.size() != 1){
			_stroe = list_store.size();
		}
		final int _mall = random_store.nextInt(_stroe);
		ImageLoader.downLoad(list_store.get(_mall).get("many_banner"), new ImageLoader.DownloadCallback() {
			
			@Override
			public void onSuccess(final String filePath) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						img_suggest_stroe.setImageURI(Uri.parse(filePath));
						
					}
				});
			}
			
			@Override
			public void onFailed(int responseCode, String errorMessage) {
				
			}
		});
		// Each listener captures its list and its random index, so a tap opens exactly the entry
		// whose image was picked for this load.
		img_suggest_newgame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 MobclickAgent.onEvent(getContext(), "game_recommend_b");
				String type = list_newgame.get(_newgame).get("many_type");
				String id = list_newgame.get(_newgame).get("many_id");
				Log.e("cxs"," "+str);
				gotype(type, id);
			}
		});
		img_suggest_stroe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 MobclickAgent.onEvent(getContext(), "game_recommend_c");
				String type = list_store.get(_mall).get("many_type");
				String id = list_store.get(_mall).get("many_id");
				Log.e("cxs"," "+str);
				gotype(type, id);
			}
		});
		img_suggest_other.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 MobclickAgent.onEvent(getContext(), "game_recommend_d");
				String type = list_other.get(_newother).get("many_type");
				String id = list_other.get(_newother).get("many_id");
				Log.e("cxs"," "+str);
				gotype(type, id);
			}
		});
	}

	@Override
	public void refreshUI(int uiID) {
		if (list.size() > 0) {
			listView.setSelection(0);
		}
		networkReques(1);
		UserLogs.writeToCsv(UserLogs.Act.浏览游戏热门推荐页);
	}

	/**
	 * Maps a content type to the screen that shows it, passing id1 under the key that screen
	 * reads: game_id, topic_id or id. marketing_activity and any unlisted type open nothing.
	 * prop_store passes an empty game_id instead of id1, and weekly_choice_detail opens the same
	 * screen as weekly_choice but also passes type.
	 */
	public void gotype(String type1, String id1) {
		Log.e("cxs","type1="+type1);
		if(type1.equals("marketing_activity")){
			// marketing activities are not opened from here
		}
		else if (type1.equals("monitor_application")) {
			Intent intent = new Intent();
			intent.setClass(context, GameDetailActivity.class);
			intent.putExtra("game_id", id1);
			context.startActivity(intent);
		} else if (type1.equals("app_topic")) {/* 专题列表 */
			Intent intent = new Intent();
			intent.setClass(context, GameColumnActivity.class);
			intent.putExtra("topic_id", id1);
			activity.startActivity(intent);
		} else if (type1.equals("user")) {/*  达人空间  */
			Intent intent = new Intent();
			intent.setClass(context, TaSpaceActivity.class);
			intent.putExtra("id", id1);
			activity.startActivity(intent);

		} else if (type1.equals("prop_store")) {/* 商城 */
			Intent intent = new Intent();
			intent.setClass(context, MallActivity.class);
			intent.putExtra("game_id", "");
			activity.startActivity(intent);

		} else if (type1.equals("daily_promotion")) {/* 每日推荐 */
			Intent intent = new Intent();
			intent.setClass(context, GameMainActivity.class);
			context.startActivity(intent);
		} else if (type1.equals("internal_application")) {
			Intent intent = new Intent();
			intent.setClass(context, OriginalGameActivity.class);
			intent.putExtra("game_id", id1);
			context.startActivity(intent);
		} else if (type1.equals("weekly_choice")) {
			Intent intent = new Intent();
			intent.setClass(context, WeeksSelectActivity.class);
			intent.putExtra("id", id1);
			context.startActivity(intent);
		} else if (type1.equals("weekly_choice_detail")) {
			Intent intent = new Intent();
			intent.setClass(context, WeeksSelectActivity.class);
			intent.putExtra("id", id1);
			intent.putExtra("type", type1);
			context.startActivity(intent);
		}
	}

	/**
	 * Adapter for the banner gallery. It repeats the downloaded banners without end by mapping
	 * every position onto str.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private final Context mContext;
		ArrayList<HashMap<String, String>> list_acActivsLists;

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		public void setList(ArrayList<HashMap<String, String>> list_top) {
			list_acActivsLists = list_top;
		}

		// effectively endless so the banner gallery can scroll around
		public int getCount() {
			System.out.println("Integer.MAX_VALUE=" + Integer.MAX_VALUE);
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on each call and given Gallery layout params so it sizes to
			// its content.
			LinearLayout relativeLayout = (LinearLayout) (LayoutInflater
					.from(context).inflate(R.layout.game_suggest_gallery_item,
					null));
			relativeLayout.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			ImageView itemImage = (ImageView) relativeLayout
					.findViewById(R.id.space_gallery_img);

			// position % str.length wraps the huge position range onto the banners; position 10
			// with 4 banners shows banner 2. A null slot, left by a failed download, leaves the
			// image empty.
			if (str[position % str.length] != null) {
				itemImage.setImageURI(Uri.parse(str[position % str.length]));
			}

			return relativeLayout;
		}
	}
}
