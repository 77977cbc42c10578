/*
 * Shows a paged feed of friends' activity entries, loaded ten at a time through HotSpotControl.
 * onCreate sets the row-click handler and requests page 1, and each successful response goes to
 * setData. On page 1 setData builds the adapter and its listeners, and on later pages it appends
 * rows to that adapter. isRequesting stops requests from overlapping, and the scroll listener asks
 * for currentPage + 1 once the last row is visible, until an empty response sets isLastPage.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.HotSpotControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

public class DaRenDynamicActivity extends Activity {
	NetableSimpleAdapter netableSimpleAdapter;
	
	private ListView listView;
	private Context context;
	
	/**
	 * Last page number that loaded successfully; the scroll listener asks for the page after it.
	 */
	private int currentPage;
	/**
	 * True while a request is in flight; netrequest returns at once while it is set, so repeated
	 * scroll events cannot start duplicate loads.
	 */
	private boolean isRequesting;
	private boolean isLastPage;
	
	/**
	 * Rows from the page-1 response only; the row click, the text setter and the avatar click all
	 * look rows up here by position.
	 */
	private ArrayList<Map<String, String>> list_m;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daren_dynamic);
		
		this.context = this;
		
	    
		this.init();
		this.netrequest(1);
		
	}
	

	 private void init(){
		 
		 listView=(ListView) this.findViewById(R.id.daren_dynamic_listview);
         
		 listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				MobclickAgent.onEvent(context, "index_friend_dy");
				
				if(list_m.get(position)!=null){
	                 Map<String, String> map =  list_m.get(position);
					 String targetType = map.get("target_type");
					 String targetId = map.get("target_id");
					 String contentText = map.get("content");
					 String userId = map.get("id");
					 String userName = map.get("name");

					 BaseActivity.clickDynamicItem(DaRenDynamicActivity.this, targetType, targetId, userId, userName,contentText);
				}
			}
			 
		 });
		 
	 }
	 /**
	  * Applies the rows before advancing currentPage and clearing the flag, so the scroll listener
	  * never sees the new page number before its rows are in place.
	  */
	 public void netrequest(final int page){
		 	if(!isRequesting){
		 		isRequesting = true;
		 	}else{
		 		return;
		 	}
		    HotSpotControl.getInstance().reqHotFriendDynamic(page, 10, new ModelCallback() {
				
				@Override
				public void onSuccess(Object model) {
 				    ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) model;
 				    setData(list,page);
					currentPage = page;
					isRequesting = false;
					
				}
				
				@Override
				public void onFailed(BaseCallback.Status status, String message) {
				  // currentPage is not advanced on failure, so the next scroll to the bottom
				  // retries the same page.
				  isRequesting = false;
				  Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void cacheCall(Object model) {
					
				}
			});
	 }
	 void setData(final ArrayList<Map<String, String>> list,final int page){
		// A null or empty page ends paging, and isLastPage then blocks scroll-triggered requests;
		// if this happens on page 1 the list gets no adapter at all.
		if(list==null || list.size()==0){
			isLastPage = true;
			Toast.makeText(context, "当前没有更多动态", Toast.LENGTH_SHORT).show();
			return;
		}else{
			isLastPage = false;
		}
		
		// Page 1 or lower replaces the adapter and attaches its listeners, while any later page is
		// appended to the existing adapter.
		if(page<=1){
		  list_m = list;
		  // the text column is filled by the item setter below
		  netableSimpleAdapter = new NetableSimpleAdapter<String>(context,list,R.layout.space_select_item,
				  new String[]{"profile_picture_url",null,"time"},
				  new int[]{R.id.img_activity_select_app,R.id.tx_activity_select_1,R.id.tx_activity_select_time});
		  
		  // The text row joins name, text1, content and text2 into HTML with face images, which a
		  // plain key-to-view mapping cannot build.
		  netableSimpleAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
			
			@Override
			public void setting(View view, int position) {
				TextView tv = (TextView)view.findViewById(R.id.tx_activity_select_1);
				if(list_m.size()==0 || list_m.get(position)==null) return;
				Map<String, String> map =  list_m.get(position);
				String text1 = map.get("name");
				String text2 = map.get("text1");
				String text3 = map.get("content");
				String text4 = map.get("text2");
				tv.setText(Html.fromHtml(BaseActivity.getDynamicContentHtml(text1,text2,text3,text4), FaceAdapter.getImageGetter(), null));
			}
		});
		  
		  netableSimpleAdapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {
			
			@Override
			public void onClick(View view, int position) {
				Map<String, String> map =  list_m.get(position);
				Intent intent = new Intent();
				intent.setClass(context, TaSpaceActivity.class);
				intent.putExtra("id",map.get("id"));
				context.startActivity(intent);
				
			}
		},R.id.img_activity_select_app);
			 
		  listView.setAdapter(netableSimpleAdapter);
		  listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(netableSimpleAdapter != null){
						netableSimpleAdapter.onScrollStateChanged(view, scrollState);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if(netableSimpleAdapter != null){
					netableSimpleAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);}
					// Loads more only when the last row is in view, for example 4 + 6 == 10 rows;
					// a zero total or a running request blocks it.
					if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isRequesting && !isLastPage){
						netrequest(currentPage + 1);
					}
				}
			});
		  // Calls the adapter's scroll hook once as if every row were visible, because no real
		  // scroll event has happened yet.
		  netableSimpleAdapter.onScroll(listView, 0, netableSimpleAdapter.getCount(), netableSimpleAdapter.getCount());
		  // This class adds no header views, so the count it passes comes only from the list's own
		  // state.
		  netableSimpleAdapter.setHeaderViewCount(listView.getHeaderViewsCount());
		}else{
			netableSimpleAdapter.addItems(list);
			netableSimpleAdapter.notifyDataSetChanged();
		}
		
	}
		
}
