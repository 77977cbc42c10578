/*
 * Lists users near a position taken from the launching intent. It loads page 1 as soon as the
 * screen is set up, then five more each time the list is scrolled to its end. init and onScroll
 * both call requestMyNearFriendList, whose reply goes to setData. setData shows a no-one label for
 * an empty first page; otherwise it builds the adapter for page 1 and appends later pages. The
 * shared flags isRequesting and isLastPage stop a scroll from starting a request while one is
 * pending or after an empty page, and rows offer the same profile and add-friend actions as the
 * name search.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

public class FriendSearchNearActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Nine row keys matched by index to the nine view ids in TO; "distance" is the one key the
     * name search lacks.
     */
    private final String[] FROM = {
            "profile_picture_url", "name", "distance", "experience_level", "experience_level_icon", "photo_nubmer",
            "blog_nubmer", "game_nubmer", "game_sign_in_count"
    };
    private final int[] TO = {
            R.id.avatar_iv, R.id.name_tv, R.id.distance_tv, R.id.level_tv, R.id.picture_iv, R.id.friend_photo_tv,
            R.id.friend_log_tv, R.id.friend_game_tv, R.id.friend_sign_tv
    };
    /**
     * Longitude and latitude strings from the intent's "lon" and "lat" extras. They stay null when
     * the intent has no extras and are passed on unchanged.
     */
    private String log;
    private String lat;
    /**
     * Holds the last page whose non-null reply was accepted. It starts at 0, and onScroll reads it
     * to pick the next page.
     */
    private int currentPage;
    private boolean isRequesting = false;// 判断请求数据flag
    private NetableSimpleAdapter<Map<String, String>> adapter;
    private Handler handler;
    private boolean isLastPage = false;// 判断是否是最后一页数据
    private Dialog dialog;
    /**
     * Shown only when page 1 comes back empty.
     */
    private TextView noone_tv;
    /**
     * Page size sent as text with each request.
     */
    private final String per_page = "5";
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_search_near);
        handler = new Handler();
        init();

    }

    public void init() {
        // The extras must be read before the first request below, which sends log and lat.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            log = bundle.getString("lon");
            lat = bundle.getString("lat");
        }
         noone_tv=(TextView)findViewById(R.id.layoutnoone);
        mListView = (ListView) findViewById(R.id.nearListView);
        mListView.setOnItemClickListener(this);
        progressBar= (ProgressBar) findViewById(R.id.progress_small);
        mListView.setOnScrollListener(this);

        // Views and listeners are set before this call, so the reply finds the list and the
        // progress bar in place.
        requestMyNearFriendList(1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        Log.e("cw", "currentPage" + currentPage);

        // Same end-of-list trigger as the name search: firstVisibleItem 5 plus visibleItemCount 5
        // equals totalItemCount 10, so page currentPage + 1 is requested unless a request is
        // pending or the last page came back empty.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (isRequesting)
                return;
            if (isLastPage)
                return;
            requestMyNearFriendList(currentPage + 1);

        }
    }

    private void requestMyNearFriendList(final int page) {
        // Every call made while a request is pending is dropped. There is no sequence counter, so
        // each reply that arrives is applied.
        if (isRequesting)
            return;
        isRequesting = true;
        progressBar.setVisibility(View.VISIBLE);

        // Arguments go as page, page size, longitude and latitude, for example "2", "5", log, lat
        // for the second page.
        SearchFriendControl.getInstance().searchUserWithNearPostion(page + "", per_page, log, lat,
                new ModelCallback() {

                    @Override
                    public void onSuccess(Object model) {

                        if (null != model) {
                            Log.e("cw", "friendsearchnear onsuccess");
                            // The model is a MyArrayList whose getList() supplies the rows;
                            // currentPage moves only after they are handed to setData.
                            setData(((MyArrayList) model).getList(), page);
                            currentPage = page;
                            Log.e("cw", "current " + currentPage);
                            progressBar.setVisibility(View.INVISIBLE);

                        }

                        // Cleared whether or not a model arrived, so scrolling can request again.
                        isRequesting = false;

                    }

                    @Override
                    public void onFailed(BaseCallback.Status status, String message) {
                        // Failure shows no message; clearing the flag lets the next scroll to the
                        // end retry the same page.
                        isRequesting = false;
                        progressBar.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void cacheCall(Object cacheModel) {

                    }

                });
    }

    protected void setData(final List<Map<String, String>> list, final int page) {
        // An empty or null page ends loading: isLastPage blocks further scroll requests, and for
        // page 1 the no-one label is shown on the UI thread.
        if (null == list || 0 == list.size()) {
            if (page == 1) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        noone_tv.setVisibility(View.VISIBLE);
                        
                    }
                });
               
            }
            isLastPage = true;
            return;
        } else {
            isLastPage = false;
            // Posted to handler, which onCreate created on the main thread, so adapter and list
            // changes run there.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    packData(list);
                    // Page 1 builds a new adapter with the nearby row layout; later pages append
                    // to it.
                    if (page <= 1) {

                        adapter = new NetableSimpleAdapter(FriendSearchNearActivity.this, list,
                                R.layout.friend_nearfriend_listitem, FROM, TO);

                        mListView.setAdapter(adapter);

                        adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

                            @Override
                            public void setting(View v, int position) {
                                Button button = (Button) v.findViewById(R.id.del_btn);
                                // A "friends" status gives a disabled already-friend button, and
                                // anything else an enabled add button; both branches set both
                                // properties.
                                if ("friends".equals(list.get(position).get("friendship_status"))) {
                                    button.setBackgroundResource(R.drawable.friend_already);
                                    button.setEnabled(false);
                                } else {
                                    button.setBackgroundResource(R.drawable.bt_add_friend);
                                    button.setEnabled(true);
                                }

                            }
                        });
                        adapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

                            @Override
                            public void onClick(View v, int position) {
                                // Clicks arrive for the avatar and add-button ids listed after
                                // this listener.
                                final Map<String, String> item = list.get(position);
                                switch (v.getId()) {
                                // 跳转到个人空间
                                case R.id.avatar_iv:
                                    Intent intent = new Intent(FriendSearchNearActivity.this, TaSpaceActivity.class);
                                    intent.putExtra("id", item.get("id"));
                                    startActivity(intent);
                                    break;
                                case R.id.del_btn:
                                    // The dialog and the disabled button last until the add
                                    // request answers.
                                    dialog = LoadingDialog.showDialog(FriendSearchNearActivity.this, "请稍候...", true);
                                    final Button button = (Button) v;
                                    button.setEnabled(false);
                                    Log.e("cw", item.get("id"));
                                    SearchFriendControl.getInstance().reqAddFriend(item.get("id"),
                                            item.get("name"), new BaseCallback() {

                                                @Override
                                                public void onSuccess(Object model) {
                                                    dialog.dismiss();
                                                    MobclickAgent.onEvent(FriendSearchNearActivity.this, "friend_add");
                                                    // The reply string holds the points gained. "0"
                                                    // shows the plain success toast; any other value is
                                                    // named in the toast.
                                                    String str_ex = (String) model;
                                                    if (!str_ex.equals("0")) {
                                                        Toast.makeText(FriendSearchNearActivity.this,
                                                                "添加好友成功，获得" + str_ex + "积分", Toast.LENGTH_SHORT).show();

                                                    } else {

                                                        Toast.makeText(FriendSearchNearActivity.this, "添加好友成功",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                    // The button stays disabled and switches to the
                                                    // already-friend image.
                                                    button.setBackgroundResource(R.drawable.friend_already);

                                                }

                                                @Override
                                                public void onFailed(BaseCallback.Status status, String message) {

                                                    dialog.dismiss();
                                                    Toast.makeText(FriendSearchNearActivity.this, message,
                                                            Toast.LENGTH_SHORT).show();
                                                    // Only a failure re-enables the button for another
                                                    // try.
                                                    button.setEnabled(true);

                                                }
                                            });

                                    break;
                                }

                            }
                        }, R.id.avatar_iv, R.id.del_btn);

                    } else {
                        // Later pages join the existing rows, and the list is redrawn.
                        adapter.addItems(list);
                        adapter.notifyDataSetChanged();
                    }

                }
            });

        }

    }

    protected void packData(final List<Map<String, String>> list) {
        // Wraps the counters in parentheses in place, so "3" becomes "(3)". This runs once per
        // page before display, since a second pass would double the parentheses.
        for (Map<String, String> map : list) {
            map.put("blog_nubmer", "(" + map.get("blog_nubmer") + ")");
            map.put("game_nubmer", "(" + map.get("game_nubmer") + ")");
            map.put("photo_nubmer", "(" + map.get("photo_nubmer") + ")");
            map.put("game_sign_in_count", "(" + map.get("game_sign_in_count") + ")");

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("cw", "0 " + scrollState);
        // Scroll state reaches the adapter only after page 1 has created it.
        if (adapter != null) {
            adapter.onScrollStateChanged(view, scrollState);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped user's space with the row's "id" value.
        Map<String, String> item = (Map<String, String>) adapter.getItem(position);
        Intent intent = new Intent(this, TaSpaceActivity.class);
        intent.putExtra("id", item.get("id"));
        startActivity(intent);

    }

}
