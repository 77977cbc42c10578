/*
 * Shows a paged list of games that the user's friends play and loads further pages as the list is
 * scrolled to its end. refreshUI requests page 1, and the scroll listener requests currentPage +
 * 1. The isRequesting and isLastPage flags stop overlapping requests and further paging after an
 * empty page. Each successful response goes through setData, which updates the flags and the
 * empty-state hint and then posts either a new adapter (page 1) or an append (later pages) through
 * the Handler.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameListControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameFriendplaySubView extends BaseView {
    
    private final Context context;
    /**
     * Set before a request is sent and cleared in both onSuccess and onFailed, so only one page
     * request is in flight at a time.
     */
    private boolean isRequesting; // 是否正在请求数据
    /**
     * Becomes true when a page comes back null or empty, which stops scroll-triggered loading
     * until a later response has items again.
     */
    private boolean isLastPage; // 是否是最后一页
    /**
     * Advanced only after a successful response, so a failed page is requested again on the next
     * scroll to the end.
     */
    private int currentPage;
    private ListView listView;
    private NetableSimpleAdapter netableSimpleAdapter;
    /**
     * Created on the constructing thread, so the runnables posted in setData run on that thread's
     * looper.
     */
    private Handler handler;
    /**
     * Replaced by the page-1 list in setData; item clicks index into it by position.
     */
    private ArrayList<Map<String, String>> list_m;
    private final Runnable networkRequesRunnable = new Runnable() {
        
        @Override
        public void run() {
            networkReques(currentPage + 1);
        }
    };
    private TextView tx_friendplay;
    private LoadingDialog dialog;
    
    public GameFriendplaySubView(Context context) {
        super(context, R.layout.game_friendplay);
        this.context = context;
        handler = new Handler();
        init();
    }
    
    public GameFriendplaySubView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.game_friendplay);
        this.context = context;
        handler = new Handler();
        init();
    }
    
    public void init() {
        listView = (ListView) findViewById(R.id.gamefriendplay_listview);
        // A transparent cache color hint keeps the list from drawing a solid color behind its rows
        // while scrolling.
        listView.setCacheColorHint(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (netableSimpleAdapter != null) {
                    netableSimpleAdapter.onScrollStateChanged(view, scrollState);
                    Log.e("cxs", "onScrollStateChanged");
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (netableSimpleAdapter != null) {
                    netableSimpleAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    Log.e("cxs", "onScroll");
                }
                
                // Example: with firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10, the
                // last row is on screen (5 + 5 = 10), so page currentPage + 1 is requested.
                // totalItemCount > 0 keeps an empty list from triggering this.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !isRequesting
                        && !isLastPage) {
                    networkReques(currentPage + 1);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, GameDetailActivity.class);
                intent.putExtra("game_id", list_m.get(position).get("id"));
                context.startActivity(intent);
            }
        });
        list_m = new ArrayList<Map<String, String>>();
        tx_friendplay = (TextView) findViewById(R.id.tx_friendplay_info);
    }
    
    public void networkReques(final int page) {
        if (!isRequesting) {
            isRequesting = true;
            // Pages hold 10 items each.
            GameListControl.getInstance().reqGameFriendPlay(page, 10, new ModelCallback() {
                
                @Override
                public void onSuccess(Object model) {
                    // The model must be a HashMap with a "list" entry and an Integer
                    // "total_friends_count"; the friend count is unboxed when passed to setData's
                    // int parameter, so that entry must be present.
                    HashMap<String, Object> allData = (HashMap<String, Object>) model;
                    ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) allData.get("list");
                    Integer friend = (Integer) allData.get("total_friends_count");
                    // setData receives the page number explicitly, because currentPage is only
                    // updated after it returns.
                    setData(list, page, friend);
                    isRequesting = false;
                    currentPage = page;
                }
                
                @Override
                public void onFailed(BaseCallback.Status status, String message) {
                    isRequesting = false;
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    
                }
                
                // Cached data is ignored, so this list shows only network results.
                @Override
                public void cacheCall(Object cacheModel) {
                    
                }
            });
        }
    }
    
    void setData(final ArrayList<Map<String, String>> list, final int page, int friend) {
        // A non-empty page means more may follow, so paging stays enabled and the hint is hidden.
        if (list != null && list.size() != 0) {
            isLastPage = false;
            tx_friendplay.setVisibility(View.GONE);
        } else {
            isLastPage = true;
            // The hint is shown only when page 1 is empty. A friend count of 0 selects the
            // no-friends message, and any other count selects the message that no friend plays a
            // game.
            if (page == 1) {
                if (friend == 0) {
                    tx_friendplay.setText("你还没有好友，认识点志趣相同的朋友吧");
                } else {
                    tx_friendplay.setText("你的好友没有开通一款游戏，向他推荐蓝鲸游戏中心客户端，成为游戏达人");
                }
                tx_friendplay.setVisibility(View.VISIBLE);
            }
        }
        // The adapter changes are posted and run later on the Handler's looper, after the flags
        // above have already been updated.
        handler.post(new Runnable() {
            @Override
            public void run() {
                
                // Page 1 (or lower) replaces the data and the adapter; later pages are appended to
                // the existing adapter and then refreshed.
                if (page <= 1) {
                    list_m = list;
                    netableSimpleAdapter = new NetableSimpleAdapter<String>(context, list,
                            R.layout.game_friendplay_item, new String[] { "icon", "name", "count" }, new int[] {
                                    R.id.itemImage, R.id.tx_friendplay_name, R.id.tx_friendplay_playnumber });
                    listView.setAdapter(netableSimpleAdapter);
                } else {
                    netableSimpleAdapter.addItems(list);
                    netableSimpleAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    @Override
    public void refreshUI(int uiID) {
        // Restarts from page 1, but the call does nothing while another request is still in
        // flight.
        networkReques(1);
    }
}
