/*
 * Lists the entries held by the user in the "id" extra, fetched five per request from
 * DashboardControl.reqBoss; tapping a row opens GameDetailActivity for that row's id. onScroll
 * asks for the next page when the last row becomes visible. isRequesting stops requests from
 * overlapping, and isLastPage stops further requests after an empty page. setData builds a fresh
 * adapter for page 1 and appends later pages to it.
 */
package com.welsatix.yxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.DashboardControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

public class DaRenActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener

{
	public static final String EXTRA_USER_ID = "id";
    
	/**
	 * Page size, sent as a string.
	 */
	private final String per_page = "5";
    
    private ListView listview;
    
    private final Handler handler = new Handler();
    private NetableSimpleAdapter<Map<String, String>> adapter;
    
	/**
	 * FROM and TO are paired by index: map key FROM[i] fills the view TO[i] in each row.
	 */
	private final String FROM[] = new String[] { "icon", "name", "obtain_at" };
	
	private final int TO[] = new int[] { R.id.avatar_iv, R.id.name_tv, R.id.time_tv };
	
	// 分页数据控制
	private boolean isRequesting = false;
	/**
	 * Set when a page comes back empty and cleared when one has rows.
	 */
	private boolean isLastPage = false;
	private String userid;
	private String currentId;
	/**
	 * Moves forward only on a non-null success, so after a failed page the next scroll asks for
	 * the same page number again.
	 */
	private int currentPage;
    private TextView darenTV;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState );
        setContentView(R.layout.space_boss);
        findViews();
        init();
    }
    
    private void init(){
    	listview.setOnScrollListener( this );
        listview.setOnItemClickListener( this );
		darenTV = (TextView) findViewById(R.id.daren_tv);
    	CurrentUser user=OFHttpProxy.getInstance().getCurrentUser();
    	if(user !=null){
    		userid=OFHttpProxy.getInstance().getCurrentUser().userID();
    	}
    	// The own-list title stays only when this id matches the signed-in user's; with no
    	// signed-in user, userid is null and any id counts as someone else's.
    	currentId = getIntent().getStringExtra( EXTRA_USER_ID );
		if (currentId != null) {
			if (!currentId.equals(userid)) {
				titleTV.setText("Ta是达人");
			}
		}
    	requestDaRenList( 1 );
    }
    
    private void findViews(){
    	findHeaderViews( );
    	listview = (ListView) this.findViewById( android.R.id.list );
    	titleTV.setText("我是达人 ");
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if ( adapter != null )
		{
			adapter.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
		}
		
		// Example: with 5 rows, firstVisibleItem 2 and visibleItemCount 3, the sum is 5, so page
		// currentPage + 1 is requested. totalItemCount > 0 stops an empty list from triggering a
		// load.
		if ( totalItemCount > 0 && ( firstVisibleItem + visibleItemCount ) == totalItemCount && ! isRequesting && ! isLastPage){
			requestDaRenList( currentPage + 1);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ( adapter != null )
		{
			adapter.onScrollStateChanged( view, scrollState );
		}
	}
	
	public void requestDaRenList(final int page){
		// The flag is set before the call and cleared in both callbacks, so one request runs at a
		// time.
		if(!isRequesting){
			isRequesting = true;
			progressBar.setVisibility( View.VISIBLE );
			DashboardControl.getInstance().reqBoss( currentId , String.valueOf( page),per_page, new ModelCallback(){
				
				@Override
				public void onSuccess(Object model) {
					if(model != null ){
						// A null model leaves currentPage unchanged, but the progress bar is still
						// hidden and the lock released.
						setData(((MyArrayList) model).getList(), page);
						currentPage = page;
						Log.e("cw", "current "+currentPage);
					}
					progressBar.setVisibility( View.INVISIBLE );
					isRequesting = false;
				}
				
				@Override
				public void onFailed(BaseCallback.Status status, String message) {
					isRequesting = false;
					Toast.makeText(DaRenActivity.this, message, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility( View.INVISIBLE );
				}

				@Override
				public void cacheCall(Object cacheModel) {
					if(cacheModel !=null){
						Log.e("cw", "friendsearchnear cacheModel");
					}
				}
			} );
		}
	}
	
	protected void setData( final List<Map<String, String>> list, final int page )
	{
		// An empty page 1 shows one message for your own list and another for someone else's. Any
		// empty page marks the end of the list.
		if( list == null || list.size() == 0){
			if(page ==1){
				darenTV.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userid) && userid.equals(currentId)) {
 					darenTV.setText("你当前没有获得游戏达人称号，坚持签到游戏，下一个游戏达人非你莫属！");
				} else {
					darenTV.setText("Ta还不是任何游戏的达人");
				}
			}
			isLastPage = true;
		} else {
			isLastPage = false;
			// Adapter work is posted to the main thread through the handler.
			handler.post( new Runnable(){
				@Override
				public void run()
				{
					// Page 1 replaces the adapter and passes its whole range as visible; later
					// pages are added to the existing adapter.
					if(page <= 1){
						adapter = new NetableSimpleAdapter<Map<String, String>>(DaRenActivity.this, list,
								R.layout.space_boss_listitem, FROM, TO);
						listview.setAdapter( adapter);
						listview.setOnScrollListener( DaRenActivity.this );
						adapter.onScroll( listview , 0 , adapter.getCount( ) , adapter.getCount( ));
					}else{
						adapter.addItems( list );
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes the adapter's rows, and each row's map holds the game id under "id".
		Map<String, String> item = (Map<String, String>) adapter.getItem( position );
		Intent i = new Intent(this , GameDetailActivity.class);
		i.putExtra( "game_id" , item.get( "id" ) );
		startActivity( i );
	}
}
