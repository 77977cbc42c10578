/*
 * Shows one feed entry as a header (avatar, coloured summary, time, comment count) above a paged
 * list of its comments, and lets the user post a comment. networkReques fetches ten comments per
 * page for the id extra through DynamicDetailsControl. The page-1 response fills the header and is
 * kept in dynamicDetails_page1, which the summary click uses to choose a screen by target type.
 * Each page's comments go to setData, which on page 1 resets the list and builds a
 * NetableSimpleAdapter, and on later pages appends. isRequesting stops requests from overlapping,
 * and a successful post reloads from page 1.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.utils.SoftInputUtils;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.DynamicDetailsControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.DynamicDetails;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.HeaderAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

public class FriendDynamicDetailActivity extends BaseActivity {
	public static final String EXTRA_DYNAMIC_ID = "dynamic_id";
	
	private ListView listView;
	/**
	 * Set on the list at every page-1 load, before the comment adapter replaces it.
	 */
	private HeaderAdapter headerAdapter;
	private NetableSimpleAdapter netableSimpleAdapter;
	private LoadingDialog dialog;
	private Context context;
	
	private TextView tx_dynamic_detail;//暂无评论
	private TextView tx_dynamic_detail_name;// 动态名称
	private TextView tx_dynamic_detail_time;//发动态的时间
	private TextView tx_dynamic_detail_num_comment;//评论数量
	private ImageView img_dynamic_detail_app;//头像
	private EditText ed_dynamic;
	private Button bt_dynamic;
	/**
	 * Created on the UI thread in onCreate; download and list updates are posted through it back
	 * to that thread.
	 */
	private Handler handler;
	
	private boolean isRequesting;
	private boolean isLastPage;
	/**
	 * Middle segment of the page-1 summary; the user branch of the summary click picks which id to
	 * open by whether it is empty.
	 */
	private String text;
	private int currentPage;
	/**
	 * Read from the intent on each request and reused as the target of a posted comment.
	 */
	private String id;
	
	private DynamicDetails dynamicDetails;
	/**
	 * Kept apart because dynamicDetails is overwritten by every later page, while the summary
	 * click needs the page-1 targets.
	 */
	private DynamicDetails dynamicDetails_page1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_dynamic_detail);
		
		handler = new Handler();
		headerAdapter = new HeaderAdapter();
		context = this;
		init();
		networkReques(1);
		// ADJUST_RESIZE shrinks the window when the keyboard opens so the comment box stays
		// visible, and STATE_HIDDEN keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
	}

	public void init(){
		
		listView = (ListView) findViewById(R.id.dynamic_detail_listView);
		// The header is added before any setAdapter call, which older Android versions require.
		listView.addHeaderView(View.inflate(this, R.layout.friend_dynamic_detail_header, null));
		
		tx_dynamic_detail = (TextView) findViewById(R.id.tx_dynamic_info);
		img_dynamic_detail_app = (ImageView) findViewById(R.id.img_dynamic_detail_app);
		tx_dynamic_detail_name = (TextView) findViewById(R.id.tx_dynamic_detail_name);
		tx_dynamic_detail_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens a screen chosen by the page-1 target type: another entry detail, a post
				// detail (blog also passes type 1), a game, a user space, or an album photo; any
				// other type does nothing.
				if(dynamicDetails_page1.getTargetType().equals("news_feed")){ // request id = news_feed										
					Intent intent = new Intent();
					intent.setClass(context, FriendDynamicDetailActivity.class);
					intent.putExtra(FriendDynamicDetailActivity.EXTRA_DYNAMIC_ID , dynamicDetails_page1.getTargetId());
					startActivity(intent);
				}else  if(dynamicDetails_page1.getTargetType().equals("weibo")){
					Intent intent = new Intent(context, NewThingDetailsActivity.class);
					intent.putExtra("id", dynamicDetails_page1.getTargetId());
					startActivity(intent);
				}else  if(dynamicDetails_page1.getTargetType().equals("blog")){
					Intent intent = new Intent(context, NewThingDetailsActivity.class);
					intent.putExtra("id", dynamicDetails_page1.getTargetId());
					intent.putExtra("type", 1);
					startActivity(intent);
				}else  if(dynamicDetails_page1.getTargetType().equals("monitor_application")){
					Intent intent = new Intent();
					intent.setClass(context, GameDetailActivity.class);
					intent.putExtra("game_id", dynamicDetails_page1.getTargetId());
					context.startActivity(intent);
				}else  if(dynamicDetails_page1.getTargetType().equals("user")){
				    Intent intent = new Intent();
			        intent.setClass(context, TaSpaceActivity.class);
			        // When the summary text is empty the author's id is sent, otherwise the target
			        // id.
			        if(text.length()==0){
			        	intent.putExtra("id", dynamicDetails_page1.getUserId());
				     }else{
				    	intent.putExtra("id", dynamicDetails_page1.getTargetId());
				     }
				     startActivity(intent);
				}else if(dynamicDetails_page1.getTargetType().equals("photo")){ // photo
					Intent intent = new Intent();
					intent.setClass(context, AlbumDetailNewActivity.class);
					intent.putExtra("user_id", dynamicDetails_page1.getUserId());
					intent.putExtra("user_name", dynamicDetails_page1.getUserName());
					intent.putExtra("photo_id", dynamicDetails_page1.getTargetId());
					startActivity(intent); 
				}
			}
		});
		img_dynamic_detail_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TaSpaceActivity.class);
				// Reads dynamicDetails, which holds the latest page's response rather than the
				// page-1 copy.
				intent.putExtra("id", dynamicDetails.getUserId());
				startActivity(intent);
			
			}
		});
		tx_dynamic_detail_time = (TextView) findViewById(R.id.tx_dynamic_detail_time);
		tx_dynamic_detail_num_comment = (TextView) findViewById(R.id.tx_dynamic_detail_num_comment);
		ed_dynamic = (EditText) findViewById(R.id.ed_dynamic);
		bt_dynamic =  (Button) findViewById(R.id.bt_dynamic);
	    
		bt_dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoftInputUtils.showKeyboard(FriendDynamicDetailActivity.this, false);
				dialog = new LoadingDialog(context, "发表评论中,请稍候...");
				dialog.setCancelable(true);
				dialog.show();
				// Posts the typed text as a comment on id; the cancellable dialog is closed
				// whether the post succeeds or fails.
				DynamicDetailsControl.getInstance().publishedNewFeedComment(id, ed_dynamic.getText().toString(), new BaseCallback() {// id = news_feed
					public void onSuccess(Object model) {
						Toast.makeText(context, "发表评论成功", Toast.LENGTH_SHORT).show();
						// Reloading page 1 refreshes the header count and puts the new comment in
						// the list; if a load is already running, the isRequesting guard skips
						// this reload.
						networkReques(1);
						ed_dynamic.setText("");
						dialog.cancel();
					}

					@Override
					public void onFailed(Status status, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
			}
		});
	}
	/**
	 * Returns at once while another request is running, so a scroll load and a post-triggered
	 * reload cannot overlap.
	 */
	public void networkReques(final int page){
		if(!isRequesting){
			isRequesting = true;
		}else{
			return;
		}
		id = getIntent().getExtras().getString(EXTRA_DYNAMIC_ID);
		DynamicDetailsControl.getInstance().reqDynamicDetails(id,page, 10, new ModelCallback() {// id = news_feed
			
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(Object model) {
				dynamicDetails = (DynamicDetails) model;  
				
				// Only page 1 fills the header, so later pages leave the avatar, summary, time and
				// count unchanged.
				if(page==1){
					dynamicDetails_page1 = (DynamicDetails) model;
				    ImageLoader.downLoad(dynamicDetails.getProfilePictureUrl(), new ImageLoader.DownloadCallback() {
						@Override
						public void onSuccess(final String filePath){
							// The image view is updated through handler so the change runs on the
							// UI thread whatever thread the download reports on.
							handler.post(new Runnable() {
								@Override
								public void run() {
									img_dynamic_detail_app.setImageURI( Uri.parse(filePath));
								}
							});
						}
						@Override
						public void onFailed(int errorCode, String errMsg) {
							
						}
					});
				    
				    String username = dynamicDetails.getUserName();
				    String text1 = dynamicDetails.getText1();
				    text = dynamicDetails.getText();
				    String text2 = dynamicDetails.getText2();
				    // Summary is username + text1 + text + text2; a null part becomes the text
				    // "null" in the concatenation.
				    String allText = username + text1 + text + text2;
				    SpannableStringBuilder style = new SpannableStringBuilder(allText);
				    if(username!=null){
				    	int color = 0xff117cd4;
				    	style.setSpan(new ForegroundColorSpan(color), 0, username.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的颜色
				    }	
					// Colours text, which starts after username and text1; String.valueOf keeps
					// the offset at 4 for a null username, matching the "null" the concatenation
					// wrote. Example: username "Ann", text1 " liked ", text "Photo" gives 0–3 and
					// 10–15.
					if(!text.equals("") || !text2.equals("")){
						int color = 0xff117cd4;
						style.setSpan(new ForegroundColorSpan(color), String.valueOf(username).length()+text1.length(),String.valueOf(username).length()+text1.length()+text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的颜色
					}
				    tx_dynamic_detail_name.setText(style);
                    tx_dynamic_detail_time.setText(dynamicDetails.getTime());
                    tx_dynamic_detail_num_comment.setText(dynamicDetails.getReviewCount());
				}
				
				setData(dynamicDetails.getCommentsList(), page);
				isRequesting = false;
				// The flag is cleared before currentPage is updated.
				currentPage = page;
			}

			@Override
			public void onFailed(BaseCallback.Status status, String message) {
				// Failure only clears the flag, with no message, and currentPage is unchanged, so
				// the next scroll to the bottom retries the same page.
				isRequesting = false;
			}
			
			@Override
			public void cacheCall(Object model) {
				
			}
		});
	}
    void setData(final ArrayList<Map<String, String>> list,final int page){
    	
    	// Resetting to headerAdapter on page 1 clears old comment rows even when the new page is
    	// empty, and the hint appears only when there are no comments.
    	if(page==1){
    		listView.setAdapter(headerAdapter);
    		if(list==null || list.size()==0){
    			tx_dynamic_detail.setText("当前还没有人对此进行评论，点评一下吧！");
    		}else{
    			tx_dynamic_detail.setText("");
    		}
    	}
		// An empty page ends paging; on page 1 the list keeps headerAdapter, so only the header
		// shows.
		if(list==null || list.size()==0){
			isLastPage = true;
			return;
		}else{
			isLastPage = false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(page<=1){
    				netableSimpleAdapter = new NetableSimpleAdapter<String>(context,list,R.layout.friend_dynamic_detail_item,
    				    new String[]{"profile_picture_url","username","time","body"},
    				    new int[]{R.id.img_dynamic_detail_item_app,R.id.tx_dynamic_detail_item_name,R.id.tx_dynamic_detail_item_time,R.id.tx_dynamic_detail_item_content});
					// Passes the one header row added in init to the adapter.
					netableSimpleAdapter.setHeaderViewCount(listView.getHeaderViewsCount());
					listView.setAdapter(netableSimpleAdapter);
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if(netableSimpleAdapter != null){
								netableSimpleAdapter.onScrollStateChanged(view, scrollState);
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
							if(netableSimpleAdapter != null){
								netableSimpleAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
							}
							// totalItemCount includes the header row. With 10 comments the total
							// is 11, so when 3 + 8 == 11 the next page is requested.
							if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isRequesting && !isLastPage){
								networkReques(currentPage + 1);
							}
						}
					});
					// Calls the adapter's scroll hook once with every row counted as visible,
					// since no real scroll event has happened yet.
					netableSimpleAdapter.onScroll(listView, 0, netableSimpleAdapter.getCount(), netableSimpleAdapter.getCount());
				}else{
					// Appends the later page to the current adapter instead of replacing it.
					netableSimpleAdapter.addItems(list);
					netableSimpleAdapter.notifyDataSetChanged();
				}
			}
		});
	
	}
}
