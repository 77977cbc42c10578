/*
 * Shows a list of web games that is fetched once. refreshUI requests data only while dataList is
 * empty and no request is running, and the result is appended to dataList, which the adapter
 * shares. The list carries one header row and one footer row, so click positions are shifted by
 * one before indexing dataList. A tapped row opens WebGameActivity with that entry's web_url and
 * screen_type. Callbacks post their work to a handler, so dataList and the toast are touched on
 * the thread that built the view.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.WebGameActivity;
import com.welsatix.yxdr.control.InternalGameListControl;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalGameListSubView extends BaseView
{
	private ListView listView;
	/**
	 * Backing list shared with the adapter; rows are added here and then the adapter is notified.
	 */
	private List<Map<String, String>> dataList;
	private NetableSimpleAdapter<Map<String, String>> adapter;
	/**
	 * True from requestData until the posted callback work runs, which keeps refreshUI from
	 * starting a second request.
	 */
	private boolean updating;
	private Handler handler;
	
	public InternalGameListSubView(Context context)
	{
		super(context, R.layout.internal_game_list);
		
		init();
	}

	public InternalGameListSubView(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.layout.internal_game_list);
		
		init();
	}
	
	private void init()
	{
		handler = new Handler();
		initViews();
	}
	
	private void initViews()
	{
		dataList = new ArrayList<Map<String, String>>();
		String[] from = new String[] {"icon", "game_type", "title", "description"};
		int[] to = new int[] {R.id.internalGameListItemIcon, R.id.internalGameListItemType, R.id.internalGameListItemName, R.id.internalGameListItemInfo};
		adapter = new NetableSimpleAdapter<Map<String, String>>(activity, dataList, R.layout.internal_game_list_item, from, to);
		// Tells the adapter about the single header row added below.
		adapter.setHeaderViewCount(1);
		
		listView = (ListView) this.findViewById(R.id.listView);
		LayoutInflater inflater = activity.getLayoutInflater();
		View headerView = inflater.inflate(R.layout.internal_game_list_header, null);
		View footerView = inflater.inflate(R.layout.internal_game_list_footer, null);
		// Header and footer are added before setAdapter, which older ListView versions require;
		// passing false makes them unselectable.
		listView.addHeaderView(headerView,null,false);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			    MobclickAgent.onEvent(activity, "game_webgame_detail");
		          
				// skip the header row
				int n = position - 1;
				// Example: the first game row sits at position 1 and maps to dataList index 0.
				Intent intent = new Intent(activity, WebGameActivity.class);
				intent.putExtra("web_url", dataList.get(n).get("web_url"));
				intent.putExtra("screen_type", dataList.get(n).get("screen_type"));
				activity.startActivity(intent);
			}
		});
		
	}
	
	private void requestData()
	{
		updating = true;
		InternalGameListControl.getInternalGameList(
			new InternalGameListControl.InternalGameListCallback()
			{
				@Override
				public void onSuccess(final List<Map<String, String>> list)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							setData(list);
							updating = false;
						}
					});
				}

				@Override
				public void onFailed(final String errMsg)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							
							String msg = errMsg;
							// Falls back to a fixed message when the callback gives no text.
							if (msg == null || msg.equals(""))
								msg = "请求数据失败";
							showToast(msg);
							updating = false;
						}
					});
				}
			});
		
	}
	
	private void setData(List<Map<String, String>> list)
	{
		// Appends rather than replaces, so rows are not doubled only because refreshUI requests
		// while the list is empty.
		dataList.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Fills dataList with five identical entries that carry every key the adapter and the click
	 * handler read, without notifying the adapter.
	 */
	private void setTestData()
	{
		for (int i = 0; i < 5; i++)
		{	
			Map<String, String> map = new HashMap<String, String>();
			map.put("description", "斗地主啊斗地主。斗地主啊斗地主。斗地主啊斗地主。斗地主啊斗地主。");
			map.put("game_type", "棋牌游戏");
			map.put("web_url", "http://game.portal.example/webgame/doudizhu/doudizhu.htm");
			map.put("icon", "http://www.portal.example/wp-content/uploads/2012/06/icon99.jpg");
			map.put("id", "0");
			map.put("screen_type", "heng");
			map.put("title", "斗地主");
			dataList.add(map);
		}
	}

	@Override
	public void refreshUI(int uiID)
	{
		// An empty successful result leaves dataList empty, so the next refresh requests again.
		if (dataList.size() == 0 && !updating)
			requestData();
	}
}
