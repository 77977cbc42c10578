/*
 * Runs a game search screen with two panels: a cloud of floating suggested keywords, and a paged
 * result list. On create, the keyword list is fetched and fed into the KeywordsFlow in random
 * order; a click or a horizontal fling reshuffles it. Tapping a keyword or pressing search starts
 * a page-1 query and switches to the result panel, where scrolling to the bottom fetches the next
 * page. The isRequesting, isLastPage, currentPage and searchWord fields coordinate the requests,
 * and Back returns from results to the keyword panel.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.LauncherUtil;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameSearchControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.tools.KeywordsFlow;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemOnClickListener;
import com.welsatix.yxdr.view.NetableSimpleAdapter.ItemSetters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameSearchActivity extends BaseActivity implements
		OnClickListener, OnTouchListener, OnGestureListener {
	private LoadingDialog dialog;
	private Context context;
	private EditText editText;
	private LinearLayout ln_search1, ln_search2;
	private TextView tx, tx_info;
	private Button bt_search, checkmore_game;
	private KeywordsFlow keywordsFlow;
	private String[] keywords;
	private GestureDetector gd;
	private ArrayList<Map<String, String>> list_m;
	private ListView listView;
	private NetableSimpleAdapter netableSimpleAdapter;
	private Handler handler;
	private int currentPage;
	private String searchWord;
	private boolean isLastPage;
	private boolean isRequesting;
	private Intent installIntent_gfan, installIntent3;
	private List<ResolveInfo> mlist, mlist_gfan;
	private List<String> mgamelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_search);
		context = this;
		handler = new Handler();
		// init must run before the request, because the success callback uses keywordsFlow.
		init();
		networkRequesWord();
		UserLogs.writeToCsv(UserLogs.Act.浏览搜索页);
	}

	public void init() {

		// Game ids compared against each result row's "id" in the row setter to pick the button
		// label.
		mgamelist = ExistMonitorAppDB.getqueryGameIdTo();
		tx = (TextView) findViewById(R.id.tx_gamesearch1);
		tx_info = (TextView) findViewById(R.id.tx_gamesearch);
		checkmore_game = (Button) findViewById(R.id.bt_checkmore_game);
		// Touches on this button also reach the GestureDetector, so a fling starting on it
		// reshuffles the keywords as well as a click does.
		checkmore_game.setOnTouchListener(this);
		checkmore_game.setOnClickListener(this);
		checkmore_game.setLongClickable(true);
		gd = new GestureDetector(this);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(800l);
		keywordsFlow.setOnItemClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v instanceof TextView) {
					String keyword = ((TextView) v).getText().toString();
					// The input box is cleared, so the search runs on the tapped word rather than
					// any typed text.
					editText.setText("");
					networkRequesGame(1, keyword);
					ln_search1.setVisibility(View.GONE);
					ln_search2.setVisibility(View.VISIBLE);
				}
			}
		});

		keywordsFlow.setOnTouchListener(this);
		bt_search = (Button) findViewById(R.id.bt_gamesearch);
		editText = (EditText) findViewById(R.id.ed_gamesearch);
		bt_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editText.getText().toString().length() == 0) {
					Toast.makeText(context, "请输入关键字再进行搜索",
							Toast.LENGTH_SHORT).show();
				} else {
					networkRequesGame(1, editText.getText().toString());
					editText.setText("");
					ln_search1.setVisibility(View.GONE);
					ln_search2.setVisibility(View.VISIBLE);
				}
			}
		});
		listView = (ListView) findViewById(R.id.listview_gamesearch);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, GameDetailActivity.class);
				// Rows are indexed into list_m, the list set when page 1 was loaded.
				intent.putExtra("game_id", list_m.get(arg2).get("id"));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null)
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (netableSimpleAdapter != null) {
					netableSimpleAdapter.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				// Fires once the last row is on screen, e.g. rows 10 to 14 visible of 15 gives 10
				// + 5 == 15. The two flags stop a second request while one is in flight and stop
				// requests after an empty page.
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!isRequesting && !isLastPage) {
						networkRequesGame(currentPage + 1, searchWord);
					}
				}
			}
		});

		// These panels are looked up last, but they are only touched inside click and key
		// callbacks that run after init returns.
		ln_search1 = (LinearLayout) findViewById(R.id.game_search_ln1);
		ln_search2 = (LinearLayout) findViewById(R.id.game_search_ln2);
	}

	// Picks random keywords (duplicates dropped) and shows at most 12 of them.
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		if (arr != null) {
			Random random = new Random();
			List<String> ran = new ArrayList<String>();
			// Draws arr.length indices with replacement, so for 5 words the draws 2,2,0,4,0 leave
			// the set {arr[2], arr[0], arr[4]}. Which words come out first follows HashSet
			// iteration order. An empty array makes no draws and feeds nothing.
			for (int i = 0; i < arr.length; i++) {
				int ran1 = random.nextInt(arr.length);
				ran.add(arr[ran1]);
			}
			HashSet<String> set = new HashSet<String>(ran);
			Iterator iterator = set.iterator();
			int m = 0;
			// The loop always runs 12 times, and feeds a keyword only while the set still has
			// entries.
			while (m < 12) {
				m = m + 1;
				if (iterator.hasNext()) {
					keywordsFlow.feedKeyword(String.valueOf(iterator.next()));
				}

			}
		}
	}

	public void networkRequesWord() {
		dialog = new LoadingDialog(context, "加载中,请稍候...");
		dialog.setCancelable(true);
		dialog.show();
		GameSearchControl.getInstance().reqSearchword(new ModelCallback() {

			@Override
			public void onSuccess(Object model) {
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, String>> wordlist = (ArrayList<Map<String, String>>) model;
				// Each map's "content" value becomes one keyword, in server order. If this never
				// succeeds, keywords stays null and the reshuffle handlers do nothing.
				keywords = new String[wordlist.size()];
				for (int i = 0; i < wordlist.size(); i++) {
					keywords[i] = wordlist.get(i).get("content");
				}
				// The flow gets its context before any keyword is fed.
				keywordsFlow.initContext(context);
				feedKeywordsFlow(keywordsFlow, keywords);
				keywordsFlow.go2Show(2);
				if (dialog != null)
					dialog.cancel();
			}

			@Override
			public void onFailed(BaseCallback.Status status, String message) {
				if (dialog != null)
					dialog.cancel();
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void cacheCall(Object cacheModel) {

			}
		});
	}

	public void networkRequesGame(final int page, String name) {
		// A request already in flight makes this call a no-op, including a new page-1 search.
		if (!isRequesting) {
			isRequesting = true;
			if (page == 1) {
				// Only page 1 records the word, so later pages reuse searchWord, and only page 1
				// shows a loading dialog.
				searchWord = name;
				dialog = new LoadingDialog(context, "搜索中,请稍候...");
				dialog.setCancelable(true);
				dialog.show();
				tx.setText("搜索:" + name);
			}
			GameSearchControl.getInstance().reqSearchGame(name, page,
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							@SuppressWarnings("unchecked")
							ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) model;
							setData(list, page);
							// The flag is cleared and currentPage advanced only after setData, so
							// a failed page is requested again on the next scroll to the bottom.
							isRequesting = false;
							currentPage = page;
							dialog.cancel();
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
							isRequesting = false;
							// The dialog field is cancelled for every page, including pages that
							// did not open one.
							dialog.cancel();
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}
					});
		}
	}

	void setData(ArrayList<Map<String, String>> list, final int page) {
		// An empty first page shows the no-result text instead of the list.
		if (page == 1 && list.size() == 0) {
			tx_info.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tx_info.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// An empty page marks the end, which stops the scroll listener from asking for more.
		if (list == null || list.size() == 0) {
			isLastPage = true;
		} else {
			isLastPage = false;
			handler.post(new Runnable() {

				public void run() {
					// Page 1 replaces list_m and builds a new adapter, so a new search discards
					// the previous results. Later pages are appended to the adapter.
					if (page <= 1) {
						list_m = list;
						netableSimpleAdapter = new NetableSimpleAdapter<Map<String, String>>(
								context, list, R.layout.game_search_item,
								new String[] { "icon", "name", "size" },
								new int[] { R.id.itemImage, R.id.tx_search_name,
										R.id.tx_search_size });
						netableSimpleAdapter
								.setItemSettings(new ItemSetters() {

									public void setting(View v, int position) {
										// a reused row first gets back the label it was inflated with
										Button item_bt = (Button) v.findViewById(R.id.bt_seatch_item);
										if (item_bt.getTag(R.id.bt_seatch_item) == null)
											item_bt.setTag(R.id.bt_seatch_item, item_bt.getText());
										item_bt.setText((CharSequence) item_bt.getTag(R.id.bt_seatch_item));
										// installed games get a launch button
										for (int i = 0; i < mgamelist.size(); i++) {
											String game_id_temp = list_m.get(
													position).get("id");
											if (game_id_temp
													.equals(mgamelist.get(i))) {
												{
													Button bt = (Button) v.findViewById(R.id.bt_seatch_item);
													bt.setText("启 动");
													break;
												}
											}
										}

									}
								});
						netableSimpleAdapter.setOnClickListener(
								new ItemOnClickListener() {

									public void onClick(View v, int position) {
										Button button = (Button) v;
										// The action is chosen from the label set in the row
										// setter: the launch label launches the app by
										// package_identifier, and any other label opens the
										// download dialog with the row's URL, publisher, package
										// and id.
										if (button.getText().equals("启 动")) {
											exit(1);
											LauncherUtil
													.launchApp(
															context,
															list_m.get(position)
																	.get("package_identifier"));
											UserLogs.writeToCsv(
													UserLogs.Act.启动游戏,
													list_m.get(position).get(
															"id"));

										} else {
											DialogCreator
													.showDownLoadDialog(
															GameSearchActivity.this,
															list_m.get(position)
																	.get("download_url"),
															list_m.get(position)
																	.get("publisher"),
															list_m.get(position)
																	.get("package_identifier"),
															list_m.get(position)
																	.get("id"));
										}
									}
								}, R.id.bt_seatch_item);
						listView.setAdapter(netableSimpleAdapter);
					} else {
						netableSimpleAdapter.addItems(list);
						netableSimpleAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	public void onClick(View v) {
		// Reshuffling needs the loaded keywords: rubKeywords clears the current cloud, and a new
		// random subset is then fed in.
		if (keywords != null) {
			if (v == checkmore_game) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, keywords);
				keywordsFlow.go2Show(2);

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the result panel only swaps the panels and returns false. Other keys are not
			// passed to the superclass and also return false.
			if (ln_search2.getVisibility() == View.VISIBLE) {
				ln_search1.setVisibility(View.VISIBLE);
				ln_search2.setVisibility(View.GONE);
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}

		return flag;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e("cxs", "触摸了");
		// The GestureDetector's result becomes this listener's result, so it decides whether the
		// touch is consumed.
		return gd.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (keywords != null) {
			// A horizontal move of more than 20 pixels in either direction reshuffles the
			// keywords. The method returns false once keywords are loaded and true before that.
			if (e1.getX() - e2.getX() > 20) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, keywords);
				keywordsFlow.go2Show(2);
			} else if (e2.getX() - e1.getX() > 20) {
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, keywords);
				keywordsFlow.go2Show(2);
			}
			return false;
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
