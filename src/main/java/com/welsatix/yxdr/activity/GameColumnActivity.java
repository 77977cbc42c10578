/*
 * Shows one game topic: reads the topic id from the starting intent, shows a cancelable loading
 * dialog, and asks GameTopicsDetailControl for the topic's details. The cached result and the
 * fresh result both fill the header text views. Each also replaces the contents of ln_gmae_column
 * with a MyGameColumnlayout built from the topic's game list. That inner layout inflates one row
 * per game, loads its screenshot and icon asynchronously, and posts the image updates through the
 * activity's Handler. Each row's button launches the game when its id is among the ids read from
 * ExistMonitorAppDB, and otherwise opens a download dialog.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.LauncherUtil;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameTopicsDetailControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.GameTopicsDetail;
import com.welsatix.yxdr.tools.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名：GameColumnActivity 功能：游戏专栏Activity
 * 
 */
public class GameColumnActivity extends BaseActivity {
	/**
	 * Static handle to the live instance. It is set in onCreate and cleared in onDestroy only when
	 * it still points at this instance, so destroying an older instance never wipes a newer one's
	 * reference.
	 */
	public static GameColumnActivity gameColumnActivity;
	private TextView tx_game_column_content1;
	private TextView tx_game_column_readcount;
	private TextView tx_game_column_time;
	private TextView tx_game_column_content2;
	private LinearLayout ln_gmae_column;
	private Context context;
	private LoadingDialog dialog;
	private Button bt_back;
	/**
	 * Created in onCreate on the UI thread, so Runnables posted from the image download callbacks
	 * run on that thread, where views may be touched.
	 */
	private Handler handler;
	public static final String EXTRA_TOPIC_ID = "topic_id";
	static String isdownload;
	/**
	 * Ids read from ExistMonitorAppDB each time a MyGameColumnlayout is built; the row loop
	 * compares every game id against them to choose between launch and download.
	 */
	private List<String> mgamelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.game_column);
		context = this;
		gameColumnActivity = this;
		handler = new Handler();
		// init must come first because the callbacks started here write to the views that init
		// looks up.
		init();
		networkReques();
	}

	@Override
	protected void onDestroy() {
		if (gameColumnActivity == this) {
			gameColumnActivity = null;
		}
		super.onDestroy();
	}

	public void init() {
		tx_game_column_content1 = (TextView) findViewById(R.id.tx_game_column_content1);
		tx_game_column_readcount = (TextView) findViewById(R.id.tx_game_column_readcount);
		tx_game_column_time = (TextView) findViewById(R.id.tx_game_column_time);
		tx_game_column_content2 = (TextView) findViewById(R.id.tx_game_column_content2);
		bt_back = (Button) findViewById(R.id.bt_game_column);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameColumnActivity.this.finish();
			}
		});
		ln_gmae_column = (LinearLayout) findViewById(R.id.ln_game_column);
	}

	public void networkReques() {
		// Expects the topic id as a String extra under EXTRA_TOPIC_ID; the cast fails if a
		// different type was stored there.
		String column_id = (String) this.getIntent().getExtras()
				.get(EXTRA_TOPIC_ID);
		dialog = new LoadingDialog(context, "请稍候...");
		// Cancelable so the user can dismiss it while waiting; every callback below also cancels
		// it.
		dialog.setCancelable(true);
		dialog.show();
		GameTopicsDetailControl.getInstance().reqGameTopicDetail(column_id,
				new ModelCallback() {
					@Override
					public void onSuccess(Object model) {
						GameTopicsDetail gameTopicsDetail = (GameTopicsDetail) model;
						tx_game_column_content1.setText(gameTopicsDetail
								.getName());
						tx_game_column_readcount.setText(gameTopicsDetail
								.getVisitCount());
						tx_game_column_time.setText(gameTopicsDetail.getTime());
						tx_game_column_content2.setText(gameTopicsDetail
								.getDescription());
						// isdownload is static and is set only here.
						isdownload = gameTopicsDetail.getIsdownload();
						MyGameColumnlayout myGameColumnlayout = new MyGameColumnlayout(
								context, gameTopicsDetail.getGameList(),
								isdownload);
						// Clearing first keeps a cached build and a later network build from
						// stacking two lists.
						ln_gmae_column.removeAllViews();
						ln_gmae_column.addView(myGameColumnlayout,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
						dialog.cancel();
					}

					@Override
					public void onFailed(BaseCallback.Status status, String message) {
						// Only server and unknown errors show the message as a toast; any other
						// status just closes the dialog.
						switch (status) {
						case SERVER_EXCEPTION:
						case UNKONW_EXCEPTION:
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
							break;
						default:
							break;
						}
						dialog.cancel();
					}

					@Override
					public void cacheCall(Object cacheModel) {
						// Fills the same views as onSuccess from a cached model, so content can
						// appear before a network result arrives, or without one.
						GameTopicsDetail gameTopicsDetail = (GameTopicsDetail) cacheModel;
						tx_game_column_content1.setText(gameTopicsDetail
								.getName());
						tx_game_column_readcount.setText(gameTopicsDetail
								.getVisitCount());
						tx_game_column_time.setText(gameTopicsDetail.getTime());
						tx_game_column_content2.setText(gameTopicsDetail
								.getDescription());
						// This passes the cached model's own download flag.
						MyGameColumnlayout myGameColumnlayout = new MyGameColumnlayout(
								context, gameTopicsDetail.getGameList(),
								gameTopicsDetail.getIsdownload());
						ln_gmae_column.removeAllViews();
						ln_gmae_column.addView(myGameColumnlayout,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
						dialog.cancel();
					}
				});
	}

	/*
	 * 动态创建游戏专栏LinearLayout
	 */
	public class MyGameColumnlayout extends LinearLayout {

		/**
		 * One inflated game_column_item row per game, in list order.
		 */
		View[] views;
		Context context;
		ArrayList<Map<String, String>> list;
		private String isdownString;

		public MyGameColumnlayout(Context context,
				ArrayList<Map<String, String>> gameList, String isdown) {
			super(context);
			this.context = context;
			this.list = gameList;
			isdownString = isdown;
			init();
			initview();
		}

		/*
		 * 初始化对象
		 */
		public void init() {
			setOrientation(LinearLayout.VERTICAL);
			// Writes the outer activity's mgamelist, which initview reads, so the constructor must
			// call init before initview.
			mgamelist = ExistMonitorAppDB.getqueryGameIdTo();
		}

		/*
		 * 初始化控件
		 */
		public void initview() {
			LayoutInflater lInflater = LayoutInflater.from(context);
			removeAllViews();
			// All per-row arrays are sized to the game list; an empty list yields zero rows and an
			// empty layout.
			views = new View[list.size()];
			TextView[] titleCounts = new TextView[list.size()];
			final TextView[] titles = new TextView[list.size()];
			TextView[] contents = new TextView[list.size()];
			final ImageView[] screenshots = new ImageView[list.size()];
			final ImageView[] icons = new ImageView[list.size()];
			final TextView[] names = new TextView[list.size()];
			TextView[] sizes = new TextView[list.size()];
			final Button[] buttons = new Button[list.size()];
			int size = list.size();
			for (int i = 0; i < size; i++) {

				// Per-iteration copy of i, captured by the click and download callbacks, which run
				// after the loop has moved on.
				final int position = i;

				views[i] = lInflater.inflate(R.layout.game_column_item, null);
				addView(views[i], new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

				titleCounts[i] = (TextView) views[i]
						.findViewById(R.id.tx_column_item_title_count);
				titles[i] = (TextView) views[i]
						.findViewById(R.id.tx_column_item_title);
				contents[i] = (TextView) views[i]
						.findViewById(R.id.tx_column_item_content);
				screenshots[i] = (ImageView) views[i]
						.findViewById(R.id.img_column_item);
				icons[i] = (ImageView) views[i]
						.findViewById(R.id.img_column_item_app);
				names[i] = (TextView) views[i]
						.findViewById(R.id.tx_column_item_name);
				sizes[i] = (TextView) views[i]
						.findViewById(R.id.tx_column_item_size);
				buttons[i] = (Button) views[i]
						.findViewById(R.id.bt_column_item_down);

				// Only the exact, case-sensitive string "true" shows the button and any other
				// value hides it; null leaves the visibility as game_column_item defines it.
				if (isdownString != null) {
					if (isdownString.equals("true")) {
						buttons[i].setVisibility(View.VISIBLE);
					} else {
						buttons[i].setVisibility(View.GONE);
					}
				}

				// Numbers rows from one, so the first game (i = 0) gets "1.".
				titleCounts[i].setText(new StringBuilder().append(i + 1)
						.append(".").toString());
				titles[i].setText(list.get(i).get("name"));
				contents[i].setText(list.get(i).get("description"));
				// 图片加载
				ImageLoader.downLoad(list.get(i).get("screenshot"),
						new ImageLoader.DownloadCallback() {

							@Override
							public void onSuccess(final String filePath) {
								// Posting through the handler makes the image update run on the UI
								// thread whatever thread delivers the download result.
								handler.post(new Runnable() {
									@Override
									public void run() {
										screenshots[position].setImageURI(Uri
												.parse(filePath));
									}
								});
							}

							// A failed download is ignored and the screenshot stays empty; the
							// icon callback below behaves the same way.
							@Override
							public void onFailed(int responseCode,
									String errorMessage) {

							}
						});
				// 加载图标
				ImageLoader.downLoad(list.get(i).get("icon"),
						new ImageLoader.DownloadCallback() {

							@Override
							public void onSuccess(final String filePath) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										icons[position].setImageURI(Uri
												.parse(filePath));
									}
								});
							}

							@Override
							public void onFailed(int responseCode,
									String errorMessage) {

							}
						});
				names[i].setText(list.get(i).get("name"));
				sizes[i].setText(list.get(i).get("size"));

				// Icon and name both open GameDetailActivity, passing this row's id under
				// "game_id".
				icons[position].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GameDetailActivity.class);
						i.putExtra("game_id", list.get(position).get("id"));
						startActivity(i);
					}
				});

				names[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GameDetailActivity.class);
						i.putExtra("game_id", list.get(position).get("id"));
						startActivity(i);
					}

				});

				boolean ismygame = false;
				// Sets ismygame when the row's id equals any stored id; the loop keeps checking
				// after a match, which does not change the result.
				for (int j = 0; j < mgamelist.size(); j++) {
					if (list.get(i).get("id").equals(mgamelist.get(j))) {
						ismygame = true;
					}
				}
				if (ismygame) {
					buttons[i].setText("启动游戏");
					buttons[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Calls exit(1) before launching the app named by package_identifier
							// and logging the launch with the game id.
							exit(1);
							LauncherUtil.launchApp(context, list.get(position)
									.get("package_identifier"));
							UserLogs.writeToCsv(UserLogs.Act.启动游戏, list.get(position)
									.get("id"));
						}
					});
				} else {
					buttons[i].setText("下载");
					buttons[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Records an analytics event, then passes the row's download_url,
							// publisher, package_identifier and id to the download dialog.
							MobclickAgent.onEvent(GameColumnActivity.this, "game_topic_download");
							DialogCreator.showDownLoadDialog(
									GameColumnActivity.this,
									list.get(position).get("download_url"),
									list.get(position).get("publisher"), list
											.get(position)
											.get("package_identifier"), list
											.get(position).get("id"));
						}
					});
				}
			}
		}
	}
}
