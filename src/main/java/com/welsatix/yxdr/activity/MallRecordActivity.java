/*
 * Lists the current user's mall exchange records and loads them as the user scrolls, ten per page.
 * onCreate requests page 1. The scroll listener asks for currentPage + 1 once the last row is
 * visible, but only while no request is running and the last page hasn't been reached. Page 1
 * creates and attaches a NetableSimpleAdapter, later pages append to it, and an empty first page
 * shows a hint text instead.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.MallControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MallRecordActivity extends BaseActivity

{
	/**
	 * Together these gate scroll loading: isRequesting blocks overlapping requests and isLastPage
	 * stops requests after an empty page.
	 */
	private boolean isRequesting =false;
	private boolean isLastPage=false;
	private Context context;
	private ListView listView;
	private NetableSimpleAdapter netableSimpleAdapter;
	private String user_id;
	private Handler handler;
	/**
	 * Pairs with TO by index; the text bound to tx_mall_item1 is then overwritten by the item
	 * setter with a sentence built from name, quantity and prop_name.
	 */
	public static final String[] FROM=new String[] {"icon","prop_name","cost_integral","date"};
	public static final int[] TO=new int[] {R.id.itemImage,R.id.tx_mall_item1,R.id.tx_mall_item3,R.id.tx_mall_item4};
	private TextView tx;
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_record_activity);
		context=this;
		handler=new Handler();
		init();
		netrequest(1);
	}
	private void init() {
		if (YXDRApplication.getInstance().getCurrentUser()!=null) 
			user_id=YXDRApplication.getInstance().getCurrentUser().userID();
		
		listView=(ListView) findViewById(R.id.mall_record_listview);
		LinearLayout headerview=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.mall_record_activity_headerview, null);
		// The header is added before any adapter is set, which older ListView versions require,
		// and its count is later handed to the adapter through setHeaderViewCount.
		listView.addHeaderView(headerview);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null) {
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (netableSimpleAdapter != null) {
					netableSimpleAdapter.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				// totalItemCount includes the header, so with one header and ten records it is 11,
				// and firstVisibleItem 5 with visibleItemCount 6 reaches 11 and triggers page 2.
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!isRequesting&&!isLastPage) {
						netrequest(currentPage+1);
					}
				}
			}
			});
		tx=(TextView)findViewById(R.id.mall_record_info);
	}
	/**
	 * support scroll to load
	 * 
	 * @param page
	 *            start from 1
	 */
	public void netrequest(final int page) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		
		MallControl.getInstance().reqMallRecord(user_id, page, 10, new ModelCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object model) {
				ArrayList<Map<String, String>> list_record=(ArrayList<Map<String, String>>) model;
				System.out.println("list_record="+list_record.size());
				// The flags are updated after setDate, so currentPage advances only for a page
				// that actually arrived.
				setDate(list_record,page);
				isRequesting = false;
				currentPage = page;
			}
			@Override
			public void onFailed(BaseCallback.Status status, String message) {
				isRequesting = false;
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void cacheCall(Object cacheModel) {
			}
		});
	}
	
	public void setDate(final ArrayList<Map<String, String>> list_record, final int page) {
		// An empty page ends scroll loading. On page 1 it shows the hint that the user has not
		// bought anything yet; on later pages it hides that text.
		if (list_record == null || list_record.size() == 0) {
			isLastPage =true;
			if (page == 1) {
				tx.setVisibility(View.VISIBLE);
				tx.setText("你还没有在积分商城中消费过，快去选购几款心仪的道具吧。");
			}else {
				tx.setVisibility(View.GONE);
			}
			return;
		}
		isLastPage =false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 or lower rebuilds the adapter and replaces any earlier list; later pages
				// add their records to the existing adapter and refresh it.
				if (page <= 1) {
					netableSimpleAdapter = new NetableSimpleAdapter<Map<String, String>>(
							context, list_record, R.layout.mall_record_list_item,
							FROM, TO);
					netableSimpleAdapter.setHeaderViewCount(listView
							.getHeaderViewsCount());
					netableSimpleAdapter
							.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
								@Override
								public void setting(View v, int p) {
									HashMap<String, String> hashMap = (HashMap<String, String>)netableSimpleAdapter.getItem(p);
									TextView tx= (TextView)v.findViewById(R.id.tx_mall_item1);
									tx.setText("在"+hashMap.get("name")+"购买了"+hashMap.get("quantity")+"个"+hashMap.get("prop_name"));
									System.out.println("asdasdsad="+hashMap);
								}
							});
					listView.setAdapter(netableSimpleAdapter);
				} else {
					netableSimpleAdapter
							.addItems(list_record);
					netableSimpleAdapter.notifyDataSetChanged();
				}
			}
		});

	}
}
