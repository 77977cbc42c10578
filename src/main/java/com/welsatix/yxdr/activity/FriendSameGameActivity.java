/*
 * Lists games together with some of their players, fetched page by page from
 * SearchFriendControl.searchUserWithGame with a page size of "5". The response's "monitor_apps"
 * list is shown normally. If page 1 of that list is empty, the "hot_games" list is shown instead,
 * gameLayout is revealed and isRecommend is set, after which requestGameList sends no further
 * requests. Each row's "gamesigncount" is rewritten into display text, and the numeric count is
 * kept under "test", which the row setter reads to decide whether to show bt_samegame. setData
 * builds the adapter and click routing for page 1 and appends later pages, while onScroll asks for
 * the next page.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.model.MyHashMap;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendSameGameActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private Handler handler;
	private int currentPage;
	private LinearLayout gameLayout;
	private NetableSimpleAdapter<Map<String, String>> adapter;
	/**
	 * Allows one request in flight; the success branches and onFailed clear it.
	 */
	private boolean isRequesting = false;
	/**
	 * Set when setData receives a null or empty list; it stops onScroll from requesting more.
	 */
	private boolean isLastPage = false;
	/**
	 * Once true, it is never cleared in this class.
	 */
	private boolean isRecommend = false;
	private ListView listView;
	private ProgressBar progressBar;
	private Context context;
	private String isMonitor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friend_same_game);
		handler = new Handler();
		context = this;
		init();
	}

	public void init() {

		gameLayout = (LinearLayout) findViewById(R.id.gamelayout);
		progressBar = (ProgressBar)findViewById(R.id.progress_small);
		listView = (ListView) findViewById(R.id.myListView);
		listView.setOnScrollListener(this);
		// init runs after setContentView, so the view lookups resolve, and it then loads page 1.
		requestGameList(1);
	}

	private void requestGameList(final int page) {
		if (!isRequesting) {
			isRequesting  = true;
			Log.e("cw", "request " + page);
			progressBar.setVisibility(View.VISIBLE);
			// In recommendation mode no server call is made and only the spinner is hidden.
			if(!isRecommend){
			SearchFriendControl.getInstance().searchUserWithGame(page + "", "5",
					new ModelCallback() {
						@Override
						public void onSuccess(Object model) {
							if (model != null) {
								MyHashMap myhashmap = (MyHashMap) model;
								Map<String, Object> map = myhashmap.getHashmap();
								@SuppressWarnings("unchecked")
								ArrayList<Map<String, String>> recommendList = (ArrayList<Map<String, String>>) map
										.get("hot_games");
								@SuppressWarnings("unchecked")
								ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) map
										.get("monitor_apps");	
								Log.e("cw", list.toString());
								if (list.size() == 0 && page == 1) {
									// 没有关注的游戏时改为显示热门游戏
									isRecommend = true;
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											gameLayout.setVisibility(View.VISIBLE);			
										}	
									});
									// Each hot game's count is parsed as a long (a missing or
									// non-numeric value throws), then replaced by the sentence,
									// and the raw number is copied to "test"; e.g. "7" gives the
									// sentence with 7 and "test" = "7".
									for (Map<String, String> maptemp : recommendList) {
										long i = Long.parseLong(maptemp.get("gamesigncount"));
										maptemp.put("gamesigncount", "有" + i + "个玩家正在玩这个游戏");
										maptemp.put("test",i + "");
									}
									// The fallback is always passed as page 1, so it replaces any
									// existing adapter.
									setData(recommendList, 1);
									progressBar.setVisibility(View.INVISIBLE);
								}else{// else 中的内容 list.size！=0
									for (Map<String, String> maptemp : list) {
										long i = Long.parseLong(maptemp.get("gamesigncount"));
										// Unless isMonitor equals "recommend", the count is
										// reduced by one, e.g. "5" shows 4 players and "test" =
										// "4".
										if (!"recommend".equals(isMonitor)){
											i = i-1;
										}
										
										maptemp.put("gamesigncount", "有" + i + "个玩家正在玩这个游戏");
										
										
										
										maptemp.put("test" , i + "");
									}
									// In "recommend" mode the list is passed as page 1 and
									// isRecommend blocks further paging.
									if ("recommend".equals(isMonitor)){
									setData(list, 1 );
									isRecommend = true;
									}else{
									setData(list , page);
									}
								
									// currentPage advances only on this branch.
									currentPage = page ;
									progressBar.setVisibility(View.INVISIBLE);
									isRequesting  = false;
								}
													
							} else {
								// A null model clears the spinner and the flag without touching
								// the list, so the next scroll retries currentPage + 1.
								progressBar.setVisibility(View.INVISIBLE);
								isRequesting  = false;
							}

						}
						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							// The server's message is shown as a toast.
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.INVISIBLE);
							isRequesting = false;
						}

						@Override
						public void cacheCall(Object cacheModel) {
						}
					});
			} else {
			progressBar.setVisibility(View.INVISIBLE);
			}
			
		}
	}

	protected void setData(final List<Map<String, String>> list,
			final int page) {
		if (list != null && list.size() != 0) {

			isLastPage = false;

			handler.post(new Runnable() {

				@Override
				public void run() {
					// Parallel arrays bind each key to the view at the same index, e.g. "gameicon"
					// to img_samegame_app1 and "gamesigncount" to playernum_tv.
					if (page <= 1) {
						adapter = new NetableSimpleAdapter<Map<String, String>>(
								FriendSameGameActivity.this, list,
								R.layout.friend_same_game_item, new String[] {
										"gameicon", "gamesigncount",
										"profile_picture_url0",
										"profile_picture_url1",
										"profile_picture_url2", "gamename",
										"name0", "name1", "name2" },
								new int[] { R.id.img_samegame_app1,
										R.id.playernum_tv,
										R.id.img_samegame_app2,
										R.id.img_samegame_app3,
										R.id.img_samegame_app4,
										R.id.tx_samegame1, R.id.tx_samegame2,
										R.id.tx_samegame3, R.id.tx_samegame4 });
						listView.setAdapter(adapter);
						adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
							
							@Override
							public void setting(View v, int position) {
								// The setter runs for each row view; avatar slots 3 and 4 are
								// hidden with GONE when their URL is null or empty, so rows with
								// fewer players collapse, while slot 2 is always left as bound.
								Map<String, String> listItem = list.get(position);
								ImageView iv = (ImageView) v.findViewById(R.id.img_samegame_app3);
								String imageUrl = listItem.get("profile_picture_url1");
								if (imageUrl != null && !"".equals(imageUrl)) {
									iv.setVisibility(View.VISIBLE);
								} else {
									iv.setVisibility(View.GONE);
								}
								iv = (ImageView) v.findViewById(R.id.img_samegame_app4);
								imageUrl = listItem.get("profile_picture_url2");
								if (imageUrl != null && !"".equals(imageUrl)) {
									iv.setVisibility(View.VISIBLE);
								} else {
									iv.setVisibility(View.GONE);
								}
						//setting  可以在每个view 被添加到ListView之间进行额外的设置
								//displaying or hiding buttons which corresponds to if other users is count is more than 4 or less than 4
								iv = (ImageView) v.findViewById(R.id.bt_samegame);
								// "test" holds the numeric count written in requestGameList;
								// bt_samegame is shown for 4 or more, e.g. "3" makes it INVISIBLE
								// (its space is kept) and "4" makes it visible.
								String totalSign = listItem.get("test");
								int total = Integer.parseInt(totalSign);
								Log.e("cw", "totalSign"+total);
								if (total >= 4){
									iv.setVisibility(View.VISIBLE);
								}else {
									iv.setVisibility(View.INVISIBLE);
								}
								
								
							}
						});
						adapter.setOnClickListener(
								new NetableSimpleAdapter.ItemOnClickListener() {
									
									@Override
									public void onClick(View v, int position) {

										// Position indexes the page-1 list captured when this
										// listener was created.
										final Map<String, String> item = list
												.get(position);										
										switch (v.getId()) {
										// The game icon opens GameDetailActivity with "gamenid" as
										// game_id, and avatar slots app2 to app5 open
										// TaSpaceActivity for id0 to id3.
										case R.id.img_samegame_app1:
											String gameId = item.get("gamenid");
											Intent i = new Intent(context,GameDetailActivity.class);
											i.putExtra("game_id", gameId);
											startActivity(i);
																					
											break;
										case R.id.img_samegame_app2:
											String userid = item.get("id0");
											Log.e("cw", "userid" + userid);
											i = new Intent(context,TaSpaceActivity.class);
											i.putExtra("id", userid);
											startActivity(i);											
											break;
										case R.id.img_samegame_app3:
											String userid1=item.get("id1");
											Log.e("cw", "userid" + userid1);
											i = new Intent(context,TaSpaceActivity.class);
											i.putExtra("id", userid1);
											startActivity(i);											
											break;
										case R.id.img_samegame_app4:
											String userid2=item.get("id2");
											Log.e("cw", "userid" + userid2);
											i = new Intent(context,TaSpaceActivity.class);
											i.putExtra("id", userid2);
											startActivity(i);		
											break;
										case R.id.img_samegame_app5:
											String userid3 = item.get("id3");
											Log.e("cw", "userid" + userid3);
											i = new Intent(context,TaSpaceActivity.class);
											i.putExtra("id", userid3);
											startActivity(i);	
											break;
										// This passes the rewritten display sentence under
										// "gamesigncount", not the raw number.
										case R.id.bt_samegame:
											String gameId2 = item.get("gamenid");
											Bundle b = new Bundle();
											b.putString("gamenid", gameId2);
											b.putString("gamesigncount", item.get("gamesigncount"));
											Intent intent = new Intent(FriendSameGameActivity.this,FriendSameGameDetailActivity.class);
											intent.putExtras(b);
											context.startActivity(intent);
											break;
										default:
											break;
										}
									}
								} ,new int[] { R.id.img_samegame_app1,
										R.id.img_samegame_app2,
										R.id.img_samegame_app3,
										R.id.img_samegame_app4,
										R.id.img_samegame_app5,
										R.id.bt_samegame });
					
					}else{
						// Pages after the first are appended to the existing adapter.
						adapter.addItems(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			isLastPage = true;
		}

	}




	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			adapter.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// For example, 5 rows with first visible 2 and 3 visible gives 2 + 3 == 5, which requests
		// currentPage + 1; the flags stop repeated onScroll calls from sending duplicates.
		if (totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& isRequesting == false && isLastPage == false) {
			requestGameList(currentPage + 1);
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			adapter.onScrollStateChanged(view, scrollState);
		}
		
	}
}
