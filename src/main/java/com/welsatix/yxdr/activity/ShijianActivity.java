/*
 * Shows a paged feed of posts for the id passed in the intent and lets the user post a new one.
 * getNewthingList asks ShijianControl for one page. setData then either builds a new adapter for
 * page 1 or appends later pages, and onScroll asks for the next page when the list bottom is
 * reached. The progress bar's visibility serves as the busy flag that stops overlapping requests.
 * currentPage and isLastPage record where paging stands. The header's left button opens
 * NewThingActivity with request code 10; a successful result is published through NewthingControl
 * and the feed then reloads from page 1.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.control.ShijianControl;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.HeaderAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.SquareView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShijianActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private Context context;
	private String name, pub_name, id;
	/**
	 * Number of items asked for per request.
	 */
	private final int PAGE_SIZE = 7;
	private int currentPage;
	/**
	 * Set when a page comes back empty, which stops further loads from scrolling.
	 */
	private boolean isLastPage = false;

	private NetableSimpleAdapter<Map<String, String>> adapter;
	public static final String EXID = "id";
	public static final String EX_NAME = "name";
	public static final String EX_PUB_NAME = "pub_name";
	private Handler handler;
	private ListView listView;
	private TextView emptyTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_list);
		findViews();
		handler = new Handler();
		context = this;
		name = getIntent().getStringExtra(EX_NAME);
		pub_name = getIntent().getStringExtra(EX_PUB_NAME);
		id = getIntent().getStringExtra(EXID);
		titleTV.setText(name);
		getNewthingList(id, 1, PAGE_SIZE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void showProgress(boolean visiable) {
		if (visiable) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		findHeaderViews();
		listView = (ListView) findViewById(android.R.id.list);
		emptyTV = (TextView) findViewById(android.R.id.empty);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setEmptyView(emptyTV);
		// A HeaderAdapter stands in until the first page arrives.
		listView.setAdapter(new HeaderAdapter());

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShijianActivity.this,
						NewThingActivity.class);
				// Type 12 and the feed name go to the editor; code 10 is the one onActivityResult
				// checks.
				intent.putExtra("type", 12);
				intent.putExtra("shijian", name);
				startActivityForResult(intent, 10);
			}
		});
	}

	private void getNewthingList(String id, final int page, final int pageSize) {
		// While the progress bar is showing, further calls are ignored, so repeated onScroll
		// events at the bottom cannot start a second load.
		if (!getProgressVisible()) {
			showProgress(true);
			Log.d("zqt", "getLogList: " + page);
			Log.e("cxs", "name=" + id);
			ShijianControl.getInstance().reqShijian(id, page, pageSize,
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							if (model != null) {
								// currentPage moves to the requested page even when model is null.
								setData((List<Map<String, String>>) model, page);
							}
							currentPage = page;
							showProgress(false);
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							showProgress(false);
							showServerToast(status, message);
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}

					});
		}
	}

	private void setData(final List<Map<String, String>> list, final int page) {
		// The list and its views are touched only on the UI thread, whatever thread the callback
		// arrives on.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (list.size() == 0) {
					// An empty first page removes the adapter so the list's empty view, with the
					// text set below, is shown.
					if (page == 1) {
						// 当前页为第一页，没有数据
						listView.setAdapter(null);
					}
					isLastPage = true;
					emptyTV.setText("亲，当前没有对游戏评论，发表你的评论吧");
				} else {
					isLastPage = false;
					packData(list);
					// Page 1 always gets a new adapter, which replaces old rows, e.g. the reload
					// after posting; later pages are added to the existing one.
					if (page <= 1) {
						adapter = new NetableSimpleAdapter(
								ShijianActivity.this, list,
								R.layout.square__listitem, SquareView.FROM,
								SquareView.TO);
						adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

							@Override
							public void setting(View v, int position) {
								Map<String, String> map = (Map<String, String>) adapter
										.getItem(position);
								// The picture icon is shown only for items with a small picture
								// URL.
								if (TextUtils.isEmpty(map
										.get("picture_url_small"))) {
									v.findViewById(R.id.upload_iv)
											.setVisibility(View.GONE);
								} else {
									v.findViewById(R.id.upload_iv)
											.setVisibility(View.VISIBLE);
								}
								TextView contentTV = (TextView) v
										.findViewById(R.id.content_tv);
								// The bound text is parsed again as HTML, with FaceAdapter's image
								// getter turning face tags into images.
								contentTV.setText(Html.fromHtml(contentTV
										.getText().toString(), FaceAdapter
										.getImageGetter(), null));
								SquareView.app_vis(v, map,
										ShijianActivity.this, handler);
							}
						});
						adapter.setOnClickListener(
								new NetableSimpleAdapter.ItemOnClickListener() {

									@Override
									public void onClick(View v, int position) {
										final Map<String, String> map = (Map<String, String>) adapter
												.getItem(position);
										Intent i;
										switch (v.getId()) {
										case R.id.upload_iv:
											DialogCreator
													.createPicDialog(
															ShijianActivity.this,
															map.get("picture_url"))
													.show();
											break;
										case R.id.avatar_iv:
											i = new Intent(ShijianActivity.this,
													TaSpaceActivity.class);
											i.putExtra("id", map.get("user_id"));
											startActivity(i);
											break;
										default:
											break;
										}
									}
								}, R.id.avatar_iv, R.id.upload_iv);
						listView.setAdapter(adapter);
					} else {
						adapter.addItems(list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void packData(List<Map<String, String>> list) {
		Iterator<Map<String, String>> iterator = list.iterator();
		while (iterator.hasNext()) {
			Map<String, String> map = iterator.next();
			// The count is wrapped for display before binding, e.g. "5" becomes "评论(5)".
			map.put("review_count", "评论(" + map.get("review_count") + ")");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, NewThingDetailsActivity.class);
		intent.putExtra(
				"id",
				((Map<String, String>) adapter.getItem(arg2))
						.get("id"));
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			adapter.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			adapter.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// Loads the next page when the last row comes into view, e.g. first 3 + 4 visible = 7
		// total; the checks block repeats while loading and after the last page.
		if (totalItemCount > 0
				&& (firstVisibleItem + visibleItemCount == totalItemCount)
				&& !getProgressVisible() && !isLastPage) {
			getNewthingList(id, currentPage + 1, PAGE_SIZE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == RESULT_OK) {
			showProgress(true);
			// Sync flags for the two weibo options chosen in the editor are passed on to the
			// publish call.
			boolean isSynchTWeibo = data.getBooleanExtra("istweibo", false);
			boolean isSynchXWeibo = data.getBooleanExtra("isxweibo", false);
			NewthingControl.getInstance().publishedNewThing(
					data.getStringExtra("content"),
					data.getStringExtra("fileName"), new BaseCallback() {

						@Override
						public void onSuccess(Object model) {
							MobclickAgent.onEvent(context, "newthing_issue");
							UserLogs.writeToCsv(UserLogs.Act.发布新鲜事);
							String str_ex = (String) model;
							// The model is the points awarded as a string; "0" gets the plain
							// success message.
							if (!str_ex.equals("0")) {
								showToast("成功发布新鲜事，获得" + str_ex + "积分奖励");
							} else {
								showToast("成功发布新鲜事" + "成功");
							}
							showProgress(false);
							// Reloads from page 1 so the new post appears at the top.
							getNewthingList(id, 1, PAGE_SIZE);
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							showServerToast(status, message);
							showProgress(false);
							// On failure the user is sent back to the editor with the unsent
							// content and picture.
							NewThingActivity.backToNewThingActivity(
									ShijianActivity.this,
									data.getStringExtra("content"),
									data.getStringExtra("fileName"));
						}
					}, isSynchXWeibo, isSynchTWeibo);
		}
	}

}
