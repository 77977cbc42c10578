/*
 * Builds a test screen that fills a ListActivity with a NetableSimpleAdapter over three empty
 * maps, using the square list item layout. The adapter maps the FROM keys onto the TO view ids.
 * Clicking a row's avatar reads that row's map and starts TaSpaceActivity with its user_id. The
 * screen also requests the first page of the "all" new-thing list through NewthingListControl,
 * whose callbacks only log failures. NameValue pairs a label with a layout id, and ViewListAdapter
 * renders those labels in a one-line item.
 */
package com.welsatix.test;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingListControl;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 综合列表控件测试类
 *
 */
public class ViewListTest extends ListActivity {

	/**
	 * Set in onCreate; the avatar click listener reads rows back from it by data position.
	 */
	NetableSimpleAdapter<Map<String, String>> adapter;

	/**
	 * Filled with nine label and layout pairs in onCreate; ViewListAdapter reads its size and
	 * names.
	 */
	List<NameValue> list = new ArrayList<ViewListTest.NameValue>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list.add(new NameValue("广场tab", R.layout.main_square));
		list.add(new NameValue("广场tab-列表项", R.layout.square__listitem));
		list.add(new NameValue("发布新鲜事页面", R.layout.new_thing));
		list.add(new NameValue("新鲜事详情页面", R.layout.new_thing_details));
		list.add(new NameValue("新鲜事详情页面-列表项", R.layout.new_thing_details__listitem));
		list.add(new NameValue("发布新鲜事-图片旋转", R.layout.rotate_image));
		list.add(new NameValue("空间达人列表项", R.layout.space_boss_listitem));
		list.add(new NameValue("空间好友列表项 ", R.layout.space_myfriend_listitem));
		list.add(new NameValue("空间请求列表项", R.layout.space_requestfriend_listitem));

		// 要显示的数据
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		// Each map is one row, so the list gets three rows, none holding any FROM key.
		listMap.add(new HashMap<String, String>());
		listMap.add(new HashMap<String, String>());
		listMap.add(new HashMap<String, String>());
		
		// FROM and TO line up by index, as their comments show: for example, FROM[1] "username"
		// goes with TO[1] name_tv. Both arrays must keep the same length and order.
		adapter = new NetableSimpleAdapter<Map<String, String>>(this,
				listMap, R.layout.square__listitem, FROM, TO);

		setListAdapter(adapter);
		adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters(){
			@Override
			public void setting(View v, int position) {
				
			}});
		// 设置item中的view绑定监听器
		adapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v, int dataPosition) {
				Log.d("zqt", "onClick position: " + dataPosition);
				// Rows built from the empty maps above hold no user_id key, so for them the extra
				// is put as null.
				Map<String, String> map = (Map<String, String>) adapter.getItem(dataPosition);
				Intent intent = new Intent(ViewListTest.this,
						TaSpaceActivity.class);
				intent.putExtra("id", map.get("user_id"));
				startActivity(intent);
			}

		}, R.id.avatar_iv);

		//加载数据源
		NewthingListControl.getInstance().reqNewThingList(
				"all", 1, 10, "",
				new ModelCallback() {
					@Override
					public void cacheCall(Object object) {
					}

					// Cached and successful results are dropped here, so the request does not
					// change the rows on screen.
					@Override
					public void onSuccess(Object object) {
					}

					@Override
					public void onFailed(BaseCallback.Status type, String str) {
						Log.d("zqt", "onFailed:"+str);
					}
				});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Lists one entry per NameValue; getItem and getItemId both return the position itself, not
	 * the stored pair.
	 */
	class ViewListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates Android's one-line item only when no recycled view is passed, then sets the
			// text1 view of whichever view is used.
			if (convertView == null)
				convertView = View.inflate(ViewListTest.this,
						android.R.layout.simple_list_item_1, null);

			TextView tv1 = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv1.setText(list.get(position).name);

			return convertView;
		}

	}

	/**
	 * Pairs a display label with a layout resource id.
	 */
	class NameValue {
		public NameValue(String name, int resId) {
			this.name = name;
			this.resId = resId;
		}

		String name;
		int resId;
	}

	/**
	 * Keys read from each row map, in the same order as the view ids in TO.
	 */
	public static final String[] FROM = new String[] { "profile_picture_url",// 用户头像
			"username",// 用户昵称
			"body",// 新鲜事文本
			"picture_url",// 大图url
			"time",// 时间 最新一条新鲜事时间
			"review_count" // 评论数
	};

	public static final int[] TO = new int[] { R.id.avatar_iv,// 用户头像
			R.id.name_tv,// 用户昵称
			R.id.content_tv,// 新鲜事文本
			R.id.upload_iv,// 大图
			R.id.time_tv,// 时间 最新一条新鲜事时间
			R.id.comment_tv // 评论数
	};

	int currentResId = 0;

}
