/*
 * Shows a paged list of posts for one user: the signed-in user when no user id extra is given,
 * otherwise the given user. onResume and the right button load page 1, and scrolling to the bottom
 * loads currentPage + 1 until an empty page sets isLastPage. Each response goes to setData, which
 * builds a new adapter for page 1 or appends later pages on the UI thread. The left button opens
 * NewThingActivity with request code 10, and onActivityResult publishes the returned content, then
 * reloads page 1 on success or goes back to the editor on failure.
 */
package com.welsatix.yxdr.activity;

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
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.control.NewthingListControl;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.HeaderAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.SquareView;

import java.util.List;
import java.util.Map;

public class NewThingListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";

	private NetableSimpleAdapter<Map<String, String>> adapter;
	private ListView listView;
	private String userId;
	private TextView emptyTV;
	private Handler handler;
	
	/**
	 * Each request asks for 7 items, and page numbers start at 1.
	 */
	private final int PAGE_SIZE=7;
	/**
	 * Set only in the success callback, so a failed load does not move paging forward; a scroll to
	 * the bottom then asks for currentPage + 1.
	 */
	private int currentPage;
	/**
	 * Becomes true when a response holds an empty list, which stops scroll loading until a
	 * non-empty page sets it back to false.
	 */
	private boolean isLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_list);
		handler =new Handler();
		findViews();
		// Opens the publish screen at once through leftBtn's click listener, which findViews has
		// already attached.
		if (getIntent().getIntExtra("type", 0)==R.id.publish_log_btn) {
			leftBtn.performClick();
		}
		userId = getIntent().getStringExtra(EXTRA_USER_ID);
		// No user id extra means the list is the user's own; in the other branch the publish
		// button is hidden.
		if(TextUtils.isEmpty(userId)){
			userId=OpenFeintInternal.getInstance().getCurrentUser().userID();
			titleTV.setText("我的新鲜事");
			emptyTV.setText("你还没有发表新鲜事哦，记录生活的点滴和新鲜事~");
		}else{
			leftBtn.setVisibility(View.GONE);
			titleTV.setText("Ta的新鲜事");
			emptyTV.setText("亲，Ta还没有发布新鲜事哦");
		}
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the editor or the details screen, so the
		// list is rebuilt from page 1 each time.
		getNewthingList(1, PAGE_SIZE);
	}

	@Override
	public void showProgress(boolean visiable) {
		if (visiable)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	private void findViews() {
		findHeaderViews();
		listView = (ListView) findViewById(android.R.id.list);
		emptyTV = (TextView) findViewById(android.R.id.empty);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		leftBtn.setOnClickListener(this);
		listView.setEmptyView(emptyTV);
		// HeaderAdapter is a placeholder; the adapter field stays null until the first non-empty
		// page, so the scroll callbacks skip forwarding to it until then.
		listView.setAdapter(new HeaderAdapter());

		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			Intent intent = new Intent(NewThingListActivity.this,
					NewThingActivity.class);
			intent.putExtra("type", 10);
			// Request code 10 is the one onActivityResult checks before it publishes.
			startActivityForResult(intent, 10);
			break;
		case R.id.right_btn:
			getNewthingList(1, PAGE_SIZE);
			break;
		default:
			break;
		}
	}


	private void getNewthingList(final int page, int pageSize) {
		// A visible progress indicator means a load is in flight, so a second request, for example
		// from repeated scroll events, is dropped.
		if(getProgressVisible()) return;
		showProgress(true);
		Log.d("zqt", "getLogList: " + page);

		NewthingListControl.getInstance().reqNewThingList("my", userId, page,
				pageSize, "", new ModelCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object model) {
						if (model != null) {
							setData((List<Map<String, String>>) model, page);
						}
						currentPage=page;
						showProgress(false);
						Log.d("zqt", "" + model);
					}

					@Override
					public void onFailed(BaseCallback.Status status, String message) {
						showProgress(false);
						showServerToast(status, message);
						Log.d("zqt", message);
					}

					@Override
					public void cacheCall(Object cacheModel) {
					}
				});
	}

	private void setData(final List<Map<String, String>> list, final int page) {
		// The list, adapter and flag changes are posted with runOnUiThread, so they run on the UI
		// thread whichever thread calls setData.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (list.size() == 0) {
					// An empty first page removes the adapter so the empty view shows; an empty
					// later page keeps the rows already loaded.
					if(page==1){
						listView.setAdapter(null);
					}

					isLastPage = true;
				} else {
					isLastPage = false;
					// Rewrites the comment counts in the maps before any row binds them.
					packData(list);
					// Page 1 replaces the adapter and its click handlers; later pages append. For
					// example, page 3 after pages 1 and 2 adds up to 7 more rows.
					if (page <= 1) {
						adapter = new NetableSimpleAdapter<Map<String, String>>(
								NewThingListActivity.this, list,
								R.layout.square__listitem, SquareView.FROM, SquareView.TO);
						adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
							@SuppressWarnings("unchecked")
							@Override
							public void setting(View v, int position) {
								Map<String, String> map=(Map<String, String>) adapter.getItem(position);
								// The photo view is shown only when the row has a small picture
								// URL.
								if (TextUtils.isEmpty(map.get("picture_url_small"))) {
									v.findViewById(R.id.upload_iv).setVisibility(
											View.GONE);
								} else {
									v.findViewById(R.id.upload_iv).setVisibility(
											View.VISIBLE);
								}
								TextView contentTV=(TextView)v.findViewById(R.id.content_tv);
								// Re-reads the text the adapter has just bound as HTML, and
								// FaceAdapter's image getter resolves img tags, so this must run
								// after the default binding.
								contentTV.setText(Html.fromHtml(contentTV.getText()
										.toString(), FaceAdapter.getImageGetter(), null));
								SquareView.app_vis(v, map, NewThingListActivity.this, handler);
							}
						});
						// Only taps on the avatar and photo views, listed after the listener,
						// reach this handler along with the row position.
						adapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {
							
							@SuppressWarnings("unchecked")
							@Override
							public void onClick(View v, int position) {
								Map<String, String> map=(Map<String, String>) adapter.getItem(position);
								switch (v.getId()) {
								case R.id.avatar_iv:
									Intent ta_intent=new Intent(NewThingListActivity.this,TaSpaceActivity.class);
									ta_intent.putExtra("id", map.get("user_id"));
									startActivity(ta_intent);
									break;
								case R.id.upload_iv:
									DialogCreator.createPicDialog(NewThingListActivity.this, map.get("picture_url")).show();									break;

								default:
									break;
								}
								
							}
						}, R.id.avatar_iv,R.id.upload_iv);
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
		for (Map<String, String> map : list) {
			// For example, a count of "5" becomes "评论(5)".
			map.put("review_count",
					"评论(" + map.get("review_count") + ")");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(NewThingListActivity.this,
				NewThingDetailsActivity.class);
		// The details screen gets the row's "id" and type 0.
		intent.putExtra("id", ((Map<String, String>) adapter.getItem(position)).get("id"));
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null)
			adapter.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (adapter != null)
			adapter.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		// Loads the next page when the last row is visible. For example, with 7 rows,
		// firstVisibleItem 3 and 4 visible rows, 3 + 4 = 7 triggers a load.
		if (totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& !getProgressVisible() && !isLastPage) {
			getNewthingList(currentPage + 1, PAGE_SIZE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only a confirmed result from the publish screen started with code 10 is handled here.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			showProgress(true);
			// The two flags are passed to publishedNewThing in the order isxweibo, istweibo.
			final boolean istweibo = data.getBooleanExtra("istweibo", false);
			final boolean isxweibo = data.getBooleanExtra("isxweibo", false);
			NewthingControl.getInstance().publishedNewThing(
					data.getStringExtra("content"),
					data.getStringExtra("fileName"), new BaseCallback() {

						@Override
						public void onSuccess(Object model) {
							MobclickAgent.onEvent(NewThingListActivity.this,
									"newthing_issue");
							UserLogs.writeToCsv(UserLogs.Act.发布新鲜事);
							showToast("发布成功！");
							showProgress(false);
							// Reloading page 1 after posting makes the new post appear at the top
							// of a fresh adapter.
							getNewthingList(1, PAGE_SIZE);
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							showServerToast(status, message);
							showProgress(false);
							// Reopens the editor with the same content and file name, so a failed
							// publish does not lose the text.
							NewThingActivity.backToNewThingActivity(
									NewThingListActivity.this,
									data.getStringExtra("content"),
									data.getStringExtra("fileName"));
						}
					}, isxweibo, istweibo);
		}
	}
}
