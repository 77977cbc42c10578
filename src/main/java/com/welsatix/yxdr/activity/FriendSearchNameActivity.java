/*
 * Searches users by the nickname typed into the text field and lists the matches, loading five
 * more per page each time the list is scrolled to its end. The search button and the scroll
 * listener both go through requestMySearchFriendList, which hands each reply to setData. setData
 * builds a fresh adapter for page 1 and appends later pages to it. The flags isRequesting,
 * isLastPage and isClick, plus the requestSeq counter, are shared by these paths and decide
 * whether a new request starts and whether a reply is used. Each row can open the user's space or
 * send a friend request.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 通过姓名来寻找好友
 */

public class FriendSearchNameActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Row keys bound to row views by index: the key at index i fills the view whose id sits at
     * index i of TO, so both arrays must keep the same length and order (eight entries each).
     */
    private final String[] FROM = {
            "profile_picture_url", "name", "experience_level", "experience_level_icon", "photo_nubmer",
            "blog_nubmer", "game_nubmer", "game_sign_in_count"
    };
    /**
     * Parallel to FROM; for example "name" at index 1 fills name_tv at index 1.
     */
    private final int[] TO = {
            R.id.avatar_iv, R.id.name_tv, R.id.level_tv, R.id.picture_iv, R.id.friend_photo_tv, R.id.friend_log_tv,
            R.id.friend_game_tv, R.id.friend_sign_tv
    };
    private TextView searchTv;
    private Button searchBtn;
    private String searchName;
    /**
     * Holds the last page whose non-null reply was accepted, and starts at 0. onScroll reads it to
     * pick the next page, so a failed or discarded page is asked for again on the next scroll to
     * the end.
     */
    private int currentPage;
    /**
     * Set while a page request is pending. Both the scroll trigger and requestMySearchFriendList
     * check it, so scrolling starts no request while one is pending.
     */
    private boolean isRequesting = false;// 判断请求数据flag
    /**
     * Counts the requests started. Each request captures its own value, and any callback whose
     * captured value no longer matches this field is ignored.
     */
    private int requestSeq;
    private NetableSimpleAdapter<Map<String, String>> adapter;
    private Handler handler;
    private Context context;
    /**
     * Set when a page comes back empty and cleared when a non-empty one arrives. onScroll checks
     * it; a button search does not.
     */
    private boolean isLastPage = false;// 判断是否是最后一页数据
    private Dialog dialog;
    /**
     * True from a button search until its reply arrives. It lets that request bypass the pending
     * guard, and it makes an empty first page show the not-found toast.
     */
    private boolean isClick; // 判断是否是点击产生搜索
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_search_name);
        handler = new Handler();
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchTv = (TextView) findViewById(R.id.search_tv);
        mListView = (ListView) findViewById(R.id.search_listview);
        progressBar = (ProgressBar) findViewById(R.id.progress_small);
        // Tapping the field clears its hint. The view is cast to EditText, so search_tv in the
        // layout must be one.
        searchTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((EditText) v).setHint("");

            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchName = searchTv.getText().toString();
                // Disabled here and re-enabled by either request callback or by the empty-input
                // branch below.
                searchBtn.setEnabled(false);
                if (null != searchName && !"".equals(searchName)) {
                    isClick = true;
                    // A new search always starts at page 1, which makes setData replace the
                    // adapter instead of appending to it.
                    requestMySearchFriendList(1);
                } else {
                    Toast.makeText(context, "请先输入您想要查找的昵称", Toast.LENGTH_SHORT).show();
                    searchBtn.setEnabled(true);

                }
            }
        });
        // Set after the listeners are registered; they read it only when clicked, by which time
        // onCreate has finished.
        context = this;
        init();

    }

    public void init() {
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwarded so the adapter can react to scroll state; adapter is null until the first
        // non-empty page is shown.
        if (adapter != null) {
            adapter.onScrollStateChanged(view, scrollState);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        Log.e("cw", "currentPage" + currentPage);
        Log.e("cw", "first: " + firstVisibleItem + "  visibeItem: " + visibleItemCount + "  totalItem：" + totalItemCount);

        // Fires when the last row is visible. With firstVisibleItem 3, visibleItemCount 2 and
        // totalItemCount 5, 3 + 2 = 5, so page currentPage + 1 is requested. The totalItemCount >
        // 0 test keeps an empty list from requesting.
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {

            if (isRequesting)
                return;
            if (isLastPage)
                return;
            requestMySearchFriendList(currentPage + 1);
        }

    }

    /**
     * Requests one page of five users matching searchName. page is 1-based and is sent as text. A
     * scroll call is ignored while another request is pending; a button search replaces it.
     */
    private void requestMySearchFriendList(final int page) {

        // isClick lets a button search go through even while a scroll request is pending.
        if (isRequesting && !isClick)
            return;
        isRequesting = true;
        // For example, a scroll request for page 3 holds seq 3. A button search then raises
        // requestSeq to 4, so the page-3 reply fails the check below and only the new name's page
        // 1 is shown.
        final int seq = ++requestSeq;
        progressBar.setVisibility(View.VISIBLE);

        SearchFriendControl.getInstance().searchUserWithName(searchName, page + "", "5", new ModelCallback() {
            @Override
            public void onSuccess(Object model) {
                if (seq != requestSeq)
                    return;
                searchBtn.setEnabled(true);
                if (model != null) {
                    List<Map<String, String>> list = (List<Map<String, String>>) model;
                    // setData runs before isClick is cleared below, so it can still tell a button
                    // search from a scroll.
                    setData(list, page);
                    // Advances only for a non-null model; with a null model currentPage keeps its
                    // value and the next scroll asks for the same page.
                    currentPage = page;

                }
                progressBar.setVisibility(View.INVISIBLE);
                isRequesting = false;
                isClick = false;

            }

            @Override
            public void onFailed(BaseCallback.Status status, String message) {
                if (seq != requestSeq)
                    return;
                isRequesting = false;
                searchBtn.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                isClick = false;
                // Failure clears the flags, so the next scroll to the end retries page currentPage
                // + 1.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void cacheCall(Object cacheModel) {

            }
        });
    }

    protected void setData(final List<Map<String, String>> list, final int page) {
        // An empty or null page marks the end of results. The not-found toast and list clearing
        // happen only for page 1 of a button search, so an empty later page just stops further
        // scroll loading.
        if (null == list || 0 == list.size()) {
            isLastPage = true;
            if (1 == page) {
                if (isClick) {
                    Toast.makeText(context, "对不起，没有找到该用户", Toast.LENGTH_SHORT).show();
                    // Detaches the adapter so rows from an earlier search disappear.
                    mListView.setAdapter(null);
                }
            }
            return;
        } else {
            isLastPage = false;
            // Adapter work is posted to handler, which onCreate created on the main thread, so
            // list changes happen there whatever thread delivers the reply.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // packData edits the maps in place before they reach the adapter.
                    packData(list);
                    // Page 1 (or lower) gets a new adapter, dropping rows from any earlier search;
                    // the listeners below capture this page's list.
                    if (page <= 1) {

                        adapter = new NetableSimpleAdapter(FriendSearchNameActivity.this, list,
                                R.layout.friend_addfriend_listitem, FROM, TO);

                        mListView.setAdapter(adapter);

                        adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

                            @Override
                            public void setting(View v, int position) {
                                Button btn = (Button) v.findViewById(R.id.del_btn);
                                // Both branches set the background and the enabled state, so each
                                // call fully defines the button regardless of what it showed
                                // before.
                                if ("friends".equals(list.get(position).get("friendship_status"))) {
                                    btn.setBackgroundResource(R.drawable.friend_already);
                                    btn.setEnabled(false);
                                } else {
                                    btn.setBackgroundResource(R.drawable.bt_add_friend);
                                    btn.setEnabled(true);
                                }

                            }
                        });
                        // Receives clicks on the two view ids passed after the listener.
                        adapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

                            @Override
                            public void onClick(View v, int position) {
                                final Map<String, String> item = list.get(position);
                                switch (v.getId()) {
                                // 跳转到个人空间
                                case R.id.avatar_iv:
                                    Intent intent = new Intent(FriendSearchNameActivity.this, TaSpaceActivity.class);
                                    intent.putExtra("id", item.get("id"));
                                    startActivity(intent);
                                    break;
                                case R.id.del_btn:
                                    // The loading dialog shows and the button stays disabled until
                                    // the friend request answers.
                                    dialog = LoadingDialog.showDialog(FriendSearchNameActivity.this, "请稍候...", true);
                                    final Button button = (Button) v;
                                    button.setEnabled(false);
                                    Log.e("cw", item.get("id"));
                                    SearchFriendControl.getInstance().reqAddFriend(item.get("id"),
                                            item.get("name"), new BaseCallback() {

                                                @Override
                                                public void onSuccess(Object model) {
                                                    dialog.dismiss();
                                                    MobclickAgent.onEvent(FriendSearchNameActivity.this, "friend_add");
                                                    // The reply is a points string. "0" gives the plain
                                                    // success toast; any other value, say "5", gives a
                                                    // toast naming 5 points.
                                                    String str_ex = (String) model;
                                                    if (!str_ex.equals("0")) {
                                                        Toast.makeText(FriendSearchNameActivity.this,
                                                                "添加好友成功，获得" + str_ex + "积分", Toast.LENGTH_SHORT).show();

                                                    } else {

                                                        Toast.makeText(FriendSearchNameActivity.this, "添加好友成功",
                                                                Toast.LENGTH_SHORT).show();
                                                    }

                                                    // The button stays disabled and now shows the
                                                    // already-friend image.
                                                    button.setBackgroundResource(R.drawable.friend_already);

                                                }

                                                @Override
                                                public void onFailed(BaseCallback.Status status, String message) {

                                                    dialog.dismiss();
                                                    Toast.makeText(FriendSearchNameActivity.this, message,
                                                            Toast.LENGTH_SHORT).show();
                                                    // Only a failure re-enables the button, so the user
                                                    // can retry.
                                                    button.setEnabled(true);

                                                }
                                            });

                                    break;
                                }

                            }
                        }, R.id.avatar_iv, R.id.del_btn);

                    } else {
                        // Later pages are appended to the existing adapter, and the list is
                        // redrawn.
                        adapter.addItems(list);
                        adapter.notifyDataSetChanged();
                    }

                }
            });

        }

    }

    protected void packData(final List<Map<String, String>> list) {
        // Wraps four counters in parentheses, so "12" becomes "(12)", and a missing key becomes
        // "(null)" through string concatenation. Each map must pass through here only once, or the
        // parentheses double.
        for (Map<String, String> map : list) {
            map.put("blog_nubmer", "(" + map.get("blog_nubmer") + ")");
            map.put("game_nubmer", "(" + map.get("game_nubmer") + ")");
            map.put("photo_nubmer", "(" + map.get("photo_nubmer") + ")");
            map.put("game_sign_in_count", "(" + map.get("game_sign_in_count") + ")");

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped user's space with the row's "id" value, the same as tapping the avatar.
        Map<String, String> item = (Map<String, String>) adapter.getItem(position);
        Intent intent = new Intent(this, TaSpaceActivity.class);
        intent.putExtra("id", item.get("id"));
        startActivity(intent);

    }
}
