/*
 * Shows a game's comments in pages of ten and lets the user post a new one. refreshUI clears the
 * footer, shows a loading dialog and requests page 1. networkReques asks GameInfoControl for a
 * page and hands the result to setData, which builds the adapter on page 1 or appends rows on
 * later pages. A clickable footer loads currentPage + 1 and is removed once a page comes back
 * short; posting a comment reloads page 1, and tapping a row opens that commenter's space.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welsatix.utils.SoftInputUtils;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.tools.MyListView;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏页评论视图
 */
public class GameDetailCommentsSubView extends BaseView {
	/**
	 * Last page loaded successfully; the footer asks for the page after it.
	 */
	private int currentPage;
	/**
	 * Set while a page request is in flight; further calls to networkReques do nothing until a
	 * callback clears it.
	 */
	private boolean isRequesting;
	private final GameDetailActivity activity;
	private final Handler handler;
	private LoadingDialog dialog;
	private Button bt_comment;
	private EditText ed_comment;
	private MyListView listView;
	private NetableSimpleAdapter netableSimpleAdapter;
	private LinearLayout loadingView;
	private FrameLayout fn_info; // 没有评论时显示的提示布局
	private ImageView game_comment_line; // 下面的线

	public GameDetailCommentsSubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.game_detail_comments);
		activity = (GameDetailActivity) context;
		handler = new Handler();
		init();

	}

	public void init() {
		listView = (MyListView) findViewById(R.id.game_detail_listview);
		loadingView = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.listview_loading_bt, null);
		loadingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				networkReques(currentPage + 1);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// No header views are added, so the click position matches the adapter's row; that
				// row's user_id is passed as the id extra.
				Intent intent = new Intent();
				intent.setClass(activity, TaSpaceActivity.class);
				intent.putExtra("id", (String) ((HashMap) netableSimpleAdapter
						.getItem(arg2)).get("user_id"));
				activity.startActivity(intent);
			}
		});

		bt_comment = (Button) findViewById(R.id.bt_detail_signin);
		ed_comment = (EditText) findViewById(R.id.ed_detail_signin);
		bt_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only users for whom activity.ismygame is true may post; in both branches the
				// keyboard is hidden and the hint reset below.
				if (!activity.ismygame) {
					Toast.makeText(activity, "只有安装了此游戏才能进行评论哦", Toast.LENGTH_SHORT).show();
				} else {
					dialog = new LoadingDialog(activity, "发表评论中,请稍候...");
					dialog.setCancelable(true);
					dialog.show();
					GameInfoControl.getInstance().publishedGameComment(
							activity.game_id,
							ed_comment.getText().toString(),
							new BaseCallback() {

								@Override
								public void onSuccess(Object model) {
									dialog.cancel();
									Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
									ed_comment.setText("");
									networkReques(1);
									// This runs before the Runnable that setData posts for page 1,
									// which adds the footer again, so the list ends up with one
									// footer rather than two.
									listView.removeFooterView(loadingView);
								}

								@Override
								public void onFailed(BaseCallback.Status status,
										String message) {
									Toast.makeText(activity, message, Toast.LENGTH_SHORT)
											.show();
									dialog.cancel();
								}
							});
				}
				SoftInputUtils.showKeyboard(activity, false);
				ed_comment.setHint("请输入您的留言");
			}
		});

		game_comment_line = (ImageView) findViewById(R.id.game_comment_line);
		fn_info = (FrameLayout) findViewById(R.id.fn_info);

	}

	public void networkReques(final int page) {

		if (!isRequesting) {
			isRequesting = true;
			GameInfoControl.getInstance().reqGameComments(activity.game_id,
					page, 10, new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							MyArrayList mylist = (MyArrayList) model;
							ArrayList<Map<String, String>> list = mylist
									.getList();
							// currentPage advances only after a page arrives, so after a failed
							// request the footer retries the same page.
							setData(list, page);
							isRequesting = false;
							currentPage = page;
							dialog.cancel();

						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							Toast.makeText(activity, message, Toast.LENGTH_SHORT)
									.show();
							isRequesting = false;
							dialog.cancel();
						}

						@Override
						public void cacheCall(Object model) {

						}
					});
		}
	}

	void setData(final ArrayList<Map<String, String>> list, final int page) {
		// An empty first page shows the no-comments placeholder and hides the line; an empty later
		// page only shows a toast and keeps the rows already listed.
		if (list == null || list.size() == 0) {
			if (page != 1) {
				Toast.makeText(activity, "当前没有更多留言", Toast.LENGTH_SHORT).show();
			} else {
				fn_info.setVisibility(View.VISIBLE);
				game_comment_line.setVisibility(View.GONE);
			}

		} else {
			fn_info.setVisibility(View.GONE);
			game_comment_line.setVisibility(View.VISIBLE);
			// Adapter and footer changes are posted to the handler created with this view, so they
			// run on that thread's looper.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Page 1 replaces the adapter and adds the footer, so callers remove the old
					// footer first; the direct onScroll call passes first item 0 and the full item
					// count.
					if (page <= 1) {
						netableSimpleAdapter = new NetableSimpleAdapter(
								activity,
								list,
								R.layout.game_detail_comments_item,
								new String[] { "username", "time", "body" },
								new int[] {

								R.id.tx_gamedetail_comments1,
										R.id.tx_gamedetail_comments2,
										R.id.tx_gamedetail_comments3

								});
						listView.addFooterView(loadingView);
						listView.setAdapter(netableSimpleAdapter);
						listView.setOnScrollListener(netableSimpleAdapter);
						netableSimpleAdapter.onScroll(listView, 0,
								netableSimpleAdapter.getCount(),
								netableSimpleAdapter.getCount());
					} else {
						ed_comment.clearFocus();
						netableSimpleAdapter.addItems(list);
						netableSimpleAdapter.notifyDataSetChanged();
					}

					// A page with any count other than ten is taken as the last one: 7 rows
					// removes the footer, while 10 rows keeps it for the next request.
					if (list.size() != 10) {
						listView.removeFooterView(loadingView);
					}

				}
			});
		}

	}

	@Override
	public void refreshUI(int type) {
		listView.removeFooterView(loadingView);
		networkReques(1);
		dialog = new LoadingDialog(activity, "加载中,请稍候...");
		dialog.setCancelable(true);
		dialog.show();

	}

}
