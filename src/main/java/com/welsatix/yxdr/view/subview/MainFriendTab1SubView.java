/*
 * Shows six collapsible ranking panels of users and opens a user's space page when one is tapped.
 * refreshUI calls networkReques, which stores the SearchFriendControl.searchTab1 result in all_map
 * and builds panel 5 at once. Panels 0 to 4 are built from all_map the first time their header is
 * tapped. Each panel has a top section (Mylayout rows with avatar, name, desc and a badge for the
 * first three) and a grid (MovieLayout fed by a MovieAdapter). Avatars download in the background
 * and are set through the shared handler; the same index selects a panel in every array.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.tools.MovieLayout;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description:饱读诗书 等
 */
public class MainFriendTab1SubView extends BaseView {

	// 箭头
	private ImageView[] img_arrow = new ImageView[6];
	// 存放六个列表的顶部
	private FrameLayout[] frameLayout = new FrameLayout[6];
	// 存放六个列表的底部
	private LinearLayout[] linearLayouts = new LinearLayout[6];
	// 判断关闭小箭头
	private boolean[] ispress = new boolean[6];
	// 六个列表的标题栏，点击展开对应列表
	private FrameLayout[] fmm = new FrameLayout[6];
	// hashmap的list列表
	HashMap<String, Object> all_map = new HashMap<String, Object>();
	// 九图列表
	private MovieLayout[] movieLayout = new MovieLayout[6];

	// 适配器
	MovieAdapter[] adapter = new MovieAdapter[6];

	/**
	 * Per-panel flag, true once that panel's top section and grid have been built from the current
	 * all_map. Panel 5's flag is never set true, because its content is built when the data
	 * arrives.
	 */
	private boolean[] isload = new boolean[6];

	/**
	 * Used to inflate rows, show the toast and start TaSpaceActivity from every listener in this
	 * class.
	 */
	private final Context context;
	/**
	 * Bound to the thread that constructs the view, so image download callbacks post their
	 * ImageView updates back to that thread.
	 */
	private final Handler handler;

	/**
	 * BaseView inflates main_friend_tab1, then init and title_ispress look up the views and attach
	 * listeners. No data is requested here, so panels stay empty until refreshUI is called.
	 */
	public MainFriendTab1SubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.main_friend_tab1);
		this.context = context;
		// Fills img_arrow, linearLayouts and frameLayout so that slot i of each array belongs to
		// the same panel; the click listeners rely on that pairing.
		init();
		this.handler = new Handler();
		this.ispress[0] = true;
		this.title_ispress();

	}

	// 初始化
	public void init() {
		this.img_arrow[0] = (ImageView) this
				.findViewById(R.id.literaryGrace_arrow);
		this.img_arrow[1] = (ImageView) this.findViewById(R.id.naughty_arrow);
		this.img_arrow[2] = (ImageView) this
				.findViewById(R.id.narcissism_arrow);
		this.img_arrow[3] = (ImageView) this
				.findViewById(R.id.fraternity_arrow);
		this.img_arrow[4] = (ImageView) this
				.findViewById(R.id.following_arrow);
		this.img_arrow[5] = (ImageView) this.findViewById(R.id.signin_arrow);
		// 存放列表小条目
		this.linearLayouts[0] = (LinearLayout) this.findViewById(R.id.lnn1);
		this.linearLayouts[1] = (LinearLayout) this.findViewById(R.id.lnn2);
		this.linearLayouts[2] = (LinearLayout) this.findViewById(R.id.lnn3);
		this.linearLayouts[3] = (LinearLayout) this.findViewById(R.id.lnn4);
		this.linearLayouts[4] = (LinearLayout) this.findViewById(R.id.lnn5);
		this.linearLayouts[5] = (LinearLayout) this.findViewById(R.id.lnn6);
		// 存放3个用户
		this.frameLayout[0] = (FrameLayout) this
				.findViewById(R.id.literaryGrace_fm);
		this.frameLayout[1] = (FrameLayout) this.findViewById(R.id.naughty_fm);
		this.frameLayout[2] = (FrameLayout) this
				.findViewById(R.id.narcissism_fm);
		this.frameLayout[3] = (FrameLayout) this
				.findViewById(R.id.fraternity_fm);
		this.frameLayout[4] = (FrameLayout) this
				.findViewById(R.id.following_fm);
		this.frameLayout[5] = (FrameLayout) this.findViewById(R.id.signin_fm);
	}

	// 标题栏点击处理
	public void title_ispress() {

		// Header i toggles panel i, so these ids must stay in the same order as the arrays filled
		// in init.
		this.fmm[0] = (FrameLayout) this.findViewById(R.id.fmm1);
		this.fmm[1] = (FrameLayout) this.findViewById(R.id.fmm2);
		this.fmm[2] = (FrameLayout) this.findViewById(R.id.fmm3);
		this.fmm[3] = (FrameLayout) this.findViewById(R.id.fmm4);
		this.fmm[4] = (FrameLayout) this.findViewById(R.id.fmm5);
		this.fmm[5] = (FrameLayout) this.findViewById(R.id.fmm6);
		// Each listener captures its own final copy of the loop index.
		for (int i = 0; i < 6; i++) {
			final int index = i;
			this.fmm[index].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// all_map starts empty and stays empty until a request succeeds, so before
					// then every header tap only shows the toast and nothing expands.
					if (all_map.size() == 0) {
						Toast.makeText(context, "数据未加载，请稍后再试",
								Toast.LENGTH_SHORT).show();
					} else {
						// Logs an analytics event chosen by panel index, so Const.CAL_FRIEND_ZI
						// needs at least six entries.
						MobclickAgent.onEvent(getContext(),
								Const.CAL_FRIEND_ZI[index]);
						// A tap on an open panel collapses it and points its arrow down. A tap on
						// a closed panel opens it and collapses all the others. For example, with
						// panel 2 open, tapping header 4 shows panel 4 and hides panel 2.
						if (MainFriendTab1SubView.this.linearLayouts[index]
								.getVisibility() == View.VISIBLE) {

							MainFriendTab1SubView.this.linearLayouts[index]
									.setVisibility(View.GONE);
							MainFriendTab1SubView.this.img_arrow[index]
									.setBackgroundResource(R.drawable.original_cross_down);
						} else {
							MainFriendTab1SubView.this.linearLayouts[index]
									.setVisibility(View.VISIBLE);
							MainFriendTab1SubView.this.img_arrow[index]
									.setBackgroundResource(R.drawable.original_cross_up);
							for (int j = 0; j < 6; j++) {
								if (j != index) {
									MainFriendTab1SubView.this.linearLayouts[j]
											.setVisibility(View.GONE);
									MainFriendTab1SubView.this.img_arrow[j]
											.setBackgroundResource(R.drawable.original_cross_down);
								}
							}

						}

						// Panels 0 to 4 are built once, on their first expansion, from the all_map
						// held at that moment. A later refresh replaces all_map and clears the
						// loaded flags, so each panel is rebuilt on its next click.
						if (!MainFriendTab1SubView.this.isload[index]) {
							List<HashMap<String, String>> list_top = null;
							List<HashMap<String, String>> list_rest = null;
							Mylayout mylayout = null;
							// Each case reads that panel's pair of keys: the "_top3" list feeds
							// the Mylayout and the "_rest" list feeds the grid adapter. There is
							// no case for 5, so for index 5 mylayout stays null.
							switch (index) {
							case 0:
								list_top = (List<HashMap<String, String>>) all_map
										.get("post_top3");
								mylayout = new Mylayout(
										MainFriendTab1SubView.this.context,
										list_top);
								list_rest = (List<HashMap<String, String>>) all_map
										.get("post_rest");

								break;
							case 1:
								list_top = (List<HashMap<String, String>>) all_map
										.get("app_signs_top3");
								mylayout = new Mylayout(
										MainFriendTab1SubView.this.context,
										list_top);
								list_rest = (List<HashMap<String, String>>) all_map
										.get("app_signs_rest");
								break;
							case 2:
								list_top = (List<HashMap<String, String>>) all_map
										.get("photos_top3");
								mylayout = new Mylayout(
										MainFriendTab1SubView.this.context,
										list_top);
								list_rest = (List<HashMap<String, String>>) all_map
										.get("photos_rest");
								break;
							case 3:
								list_top = (List<HashMap<String, String>>) all_map
										.get("following_requests_top3");
								mylayout = new Mylayout(
										MainFriendTab1SubView.this.context,
										list_top);
								list_rest = (List<HashMap<String, String>>) all_map
										.get("following_requests_rest");
								break;
							case 4:
								list_top = (List<HashMap<String, String>>) all_map
										.get("robots_top3");
								mylayout = new Mylayout(
										MainFriendTab1SubView.this.context,
										list_top);
								list_rest = (List<HashMap<String, String>>) all_map
										.get("robots_rest");
								break;
							}
							// 签到列表(5)已在网络请求返回时加载
							if (index != 5) {
								// Clears the previous top section so a rebuild after a refresh
								// replaces the old rows instead of stacking new ones under them.
								MainFriendTab1SubView.this.frameLayout[index]
										.removeAllViews();
								MainFriendTab1SubView.this.frameLayout[index]
										.addView(mylayout,
												new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
														LinearLayout.LayoutParams.WRAP_CONTENT));
								// Each build gets a fresh adapter, and the grid is emptied before
								// the adapter is attached.
								MainFriendTab1SubView.this.adapter[index] = MainFriendTab1SubView.this.new MovieAdapter(
										MainFriendTab1SubView.this.context);
								MainFriendTab1SubView.this.adapter[index]
										.setList(list_rest);
								MainFriendTab1SubView.this.movieLayout[index]
										.removeAllViews();
								MainFriendTab1SubView.this.movieLayout[index]
										.setAdapter(MainFriendTab1SubView.this.adapter[index]);
								MainFriendTab1SubView.this.isload[index] = true;
							}
						}

					}

				}
			});
		}

		// 判断点击九图事件并跳转到用户空间
		this.movieLayout[0] = (MovieLayout) this
				.findViewById(R.id.movieLayout1);
		this.movieLayout[1] = (MovieLayout) this
				.findViewById(R.id.movieLayout2);
		this.movieLayout[2] = (MovieLayout) this
				.findViewById(R.id.movieLayout3);
		this.movieLayout[3] = (MovieLayout) this
				.findViewById(R.id.movieLayout4);
		this.movieLayout[4] = (MovieLayout) this
				.findViewById(R.id.movieLayout5);
		this.movieLayout[5] = (MovieLayout) this
				.findViewById(R.id.movieLayout6);

		for (int i = 0; i < 6; i++) {
			final int index = i;
			this.movieLayout[index]
					.setOnSelectOnclickListener(new MovieLayout.OnSelectOnclickListener() {

						@Override
						public void OnSelectOnclic(View view, int select) {
							// Reads the adapter for this panel, which is assigned only once the
							// panel has been built: panels 0 to 4 on their first expansion, panel
							// 5 when data arrives.
							String id = MainFriendTab1SubView.this.adapter[index]
									.getItem(select).get("id");
							Intent intent = new Intent(
									MainFriendTab1SubView.this.context,
									TaSpaceActivity.class);
							intent.putExtra("id", id);
							MainFriendTab1SubView.this.context
									.startActivity(intent);
						}
					});

		}

	}

	/**
	 * 网络请求
	 */
	public void networkReques() {
		// On success the new map replaces all_map. cacheCall and onFailed do nothing, so a failed
		// request leaves the earlier data and panels in place.
		SearchFriendControl.getInstance().searchTab1(new ModelCallback() {
			@Override
			public void onSuccess(Object result) {
				all_map = (HashMap<String, Object>) result;
				// Clearing the flags before anything else makes panels 0 to 4 rebuild from the new
				// map on their next expansion.
				java.util.Arrays.fill(isload, false);
				List<HashMap<String, String>> list_top3 = (List<HashMap<String, String>>) all_map
						.get("signin_top3");
				Mylayout mylayout = new Mylayout(context, list_top3);
				// Panel 5 is rebuilt right away, using the same steps the click handler uses for
				// the other panels.
				frameLayout[5].removeAllViews();
				frameLayout[5].addView(mylayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				List<HashMap<String, String>> list_rest = (List<HashMap<String, String>>) all_map
						.get("signin_rest");
				adapter[5] = new MovieAdapter(context);
				Log.e("cxs", "list_rest=" + list_rest);
				adapter[5].setList(list_rest);
				movieLayout[5].removeAllViews();
				movieLayout[5].setAdapter(adapter[5]);
			}

			@Override
			public void cacheCall(Object model) {
			}

			@Override
			public void onFailed(BaseCallback.Status state, String msg) {

			}
		});
	}

	@Override
	public void refreshUI(int id) {

		// The id is ignored; every call starts a new request.
		networkReques();

	}

	/**
	 * A vertical list with one inflated row per map in the list, built once in the constructor;
	 * each row and its avatar open the user's space.
	 */
	public class Mylayout extends LinearLayout {
		View[] views;

		List<HashMap<String, String>> list;
		Context context;

		public Mylayout(Context context, List<HashMap<String, String>> list1) {
			super(context);
			this.context = context;
			this.list = list1;
			init();
			initview();
		}

		public void init() {
			this.setOrientation(LinearLayout.VERTICAL);
		}

		public void initview() {
			LayoutInflater lInflater = LayoutInflater.from(this.context);

			this.removeAllViews();
			// The row and view arrays are sized from the list, so the list passed in must not be
			// null.
			views = new View[this.list.size()];
			TextView[] textViews0 = new TextView[this.list.size()];
			TextView[] textViews1 = new TextView[this.list.size()];
			ImageView[] imageView1 = new ImageView[this.list.size()];
			ImageView[] imageView2 = new ImageView[this.list.size()];
			for (int i = 0; i < this.list.size(); i++) {
				final int index = i;
				// Inflated without a parent; the row's layout params are supplied by addView on
				// the next line.
				views[i] = lInflater
						.inflate(R.layout.main_friend_tab1_item1, null);
				this.addView(views[i], new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				textViews0[i] = (TextView) views[i].findViewById(R.id.tx_1);
				textViews1[i] = (TextView) views[i].findViewById(R.id.tx_2);
				imageView1[i] = (ImageView) views[i]
						.findViewById(R.id.itemImage);
				imageView2[i] = (ImageView) views[i].findViewById(R.id.img_3);
				// Captured as final so the download and click callbacks below use this row's map.
				final HashMap<String, String> map = this.list.get(i);

				// The download callback may arrive off the UI thread, so the image is set inside a
				// handler post. A failed download leaves the row's default image.
				ImageLoader.downLoad(map.get("profile_picture_url"),
						new ImageLoader.DownloadCallback() {
							@Override
							public void onSuccess(final String filePath) {
								MainFriendTab1SubView.this.handler
										.post(new Runnable() {
											@Override
											public void run() {
												imageView1[index].setImageURI(Uri.parse(filePath));

											}
										});
							}

							@Override
							public void onFailed(int errorCode, String msg) {
							}
						});

				imageView1[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MainFriendTab1SubView.Mylayout.this.context,
								TaSpaceActivity.class);
						intent.putExtra("id", map.get("id"));
						MainFriendTab1SubView.Mylayout.this.context
								.startActivity(intent);
					}
				});
				textViews0[i].setText(map.get("name"));
				textViews1[i].setText(map.get("desc"));
				// The whole row opens the same space page as tapping its avatar.
				views[index].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MainFriendTab1SubView.Mylayout.this.context,
								TaSpaceActivity.class);
						intent.putExtra("id", map.get("id"));
						MainFriendTab1SubView.Mylayout.this.context
								.startActivity(intent);

					}
				});
				// A badge is chosen by row position: rows 0, 1 and 2 get jiangbei_1, _2 and _3,
				// and rows from position 3 on get none.
				switch (index) {
				case 0:
					imageView2[index].setBackgroundResource(R.drawable.jiangbei_1);
					break;
				case 1:
					imageView2[index].setBackgroundResource(R.drawable.jiangbei_2);
					break;
				case 2:
					imageView2[index].setBackgroundResource(R.drawable.jiangbei_3);
					break;
				}

			}
			// Hides frameLayout4 in the last row; with three rows that is views[2]. The size check
			// skips an empty list, where size() - 1 would be -1.
			if (this.list.size() != 0) {
				FrameLayout frameLayout = (FrameLayout) views[this.list.size() - 1]
						.findViewById(R.id.frameLayout4);// 这里是去掉最后一行条目的图像
				frameLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Grid adapter over a list of user maps. getCount and getItem read the list directly, so
	 * setList must run before the grid asks for items.
	 */
	public class MovieAdapter extends BaseAdapter {
		private final Context context;
		private List<HashMap<String, String>> list;

		public MovieAdapter(Context context) {
			super();
			this.context = context;

		}

		// 返回item的个数
		@Override
		public int getCount() {
			return this.list.size();
		}

		// 返回数据源的某个item
		@Override
		public Map<String, String> getItem(int position) {
			// Returns the stored HashMap as a Map; callers read its "id" and "profile_picture_url"
			// keys.
			return this.list.get(position);
		}

		// 获取其位置id，这里我们简单的返回其位置position
		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		public void setList(List<HashMap<String, String>> list) {

			this.list = list;
			// Tells any grid attached to this adapter to reload its cells from the new list.
			this.notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			// convertView is not reused, so every call inflates a new cell and starts a new avatar
			// download for that position.
			View view = LayoutInflater.from(this.context).inflate(
					R.layout.main_friend_tab1_item2, null);
			final ImageView image = (ImageView) view
					.findViewById(R.id.itemImage);

			ImageLoader.downLoad(
					this.getItem(position).get("profile_picture_url"),
					new ImageLoader.DownloadCallback() {
						@Override
						public void onSuccess(final String filePath) {
							MainFriendTab1SubView.this.handler
									.post(new Runnable() {
										@Override
										public void run() {
											image.setImageURI(Uri
													.parse(filePath));
										}
									});
						}

						@Override
						public void onFailed(int errorCode, String msg) {

						}
					});

			return view;
		}

	}
}
