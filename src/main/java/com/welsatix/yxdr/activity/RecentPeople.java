/*
 * Lists the user's recent conversation partners, read from MessageListDB, and lets the user open
 * or delete them. init turns each stored MsgTalk into a string map in list_m and picks whether the
 * list or the hint text is shown. netRequest then binds list_m to a NetableSimpleAdapter. onCreate
 * must keep that order: the adapter is built over list_m, and the long-press handler set in init
 * uses netableSimpleAdapter, which is only assigned in netRequest. Tapping a row opens the
 * partner's space, the row's message button opens a chat, and a long press deletes one entry or
 * all of them from both the database and list_m.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.database.MessageListDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.model.MsgTalk;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentPeople extends Activity {

	private Context context = null;
	private ListView listView;
	private NetableSimpleAdapter netableSimpleAdapter;
	/**
	 * Backing data for the adapter; each map holds icon, name, time, id and localid, and row
	 * positions index straight into it.
	 */
	private ArrayList<Map<String, String>> list_m;
	private TextView tx_recentinfo;
	private SimpleDateFormat formatter;
	/**
	 * A single Date object, reset for every row before formatting, so no new Date is made per
	 * message.
	 */
	private java.util.Date date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_people);
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date = new Date();
		context = this;
		// 初始化界面
		init();
		// 设置适配器，填充list
		netRequest();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.recent_listview);
		tx_recentinfo = (TextView) findViewById(R.id.recent_info);
		tx_recentinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FriendListActivity.class);
				startActivity(intent);
			}
		});
		// An empty result shows the hint text in place of the list; the loop below then adds
		// nothing.
		List<MsgTalk> list = MessageListDB.queryList();
		list_m = new ArrayList<Map<String, String>>();
		if (list.size() == 0) {
			tx_recentinfo.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tx_recentinfo.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			MsgTalk msgTalk = list.get(i);
			map.put("icon", msgTalk.getIcon());
			map.put("name", msgTalk.getUserName());
			long t = list.get(i).getCreateTime();
			// createTime is in seconds and Date wants milliseconds; because t is long the product
			// is computed in long, e.g. t = 60 gives 60000 ms, one minute past the epoch.
			date.setTime(1000 * t);
			map.put("time", formatter.format(date) + "");
			// The stored record keeps both ends of the message, so the "id" kept is whichever side
			// is not the logged-in user.
			if (OFHttpProxy.getInstance().getCurrentUser().userID()
					.equals(msgTalk.getSenderId())) {
				// 表示这条数据的id是接受者的id
				map.put("id", list.get(i).getReceiverId());
			} else {
				map.put("id", list.get(i).getSenderId());
			}
			// localid is the database key that the single-entry delete below passes to
			// MessageListDB.delete.
			map.put("localid", String.valueOf(list.get(i).getLocalId()));
			list_m.add(map);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, TaSpaceActivity.class);
				// arg2 is used directly as an index into list_m.
				intent.putExtra("id", list_m.get(arg2).get("id"));
				startActivity(intent);
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {

				new AlertDialog.Builder(context).setTitle("最近联系管理")
						.setItems(new String[] { "删除单条", "删除全部" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										switch (which) {
										case 0:
											// The database row is deleted by its localid first,
											// then the same position is removed from list_m and
											// the adapter is told to redraw.
											MessageListDB.delete(list_m.get(
													arg2).get("localid"));
											list_m.remove(arg2);
											netableSimpleAdapter
													.notifyDataSetChanged();
											// After the last entry is gone the hint text is made
											// visible again.
											if (list_m.size() == 0) {
												tx_recentinfo
														.setVisibility(View.VISIBLE);
											}
											break;
										case 1:
											// Clears the whole table and the in-memory list
											// together so the two stay in step.
											MessageListDB.deleteAll();
											list_m.clear();
											netableSimpleAdapter
													.notifyDataSetChanged();
											tx_recentinfo
													.setVisibility(View.VISIBLE);
											break;
										default:
											break;
										}

									}
								}).show();
				// Returning true consumes the long press.
				return true;
			}

		});

	}

	private void netRequest() {

		// Only icon, name and time are bound to views; id and localid stay in the map for the
		// click handlers.
		netableSimpleAdapter = new NetableSimpleAdapter(
				context,
				list_m,
				R.layout.recent_people_item,
				new String[] { "icon", "name", "time" },
				new int[] { R.id.itemImage, R.id.tx_recent_name,
						R.id.tx_recent_time });
		// Fires for taps on R.id.recent_bt_msg inside a row and opens the chat screen with that
		// row's partner id, icon and name.
		netableSimpleAdapter
				.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

					@Override
					public void onClick(View v, int position) {
						Map<String, String> map = list_m.get(position);
						Intent i = new Intent(context, MsgTalkActivity.class);
						i.putExtra("id", map.get("id"));
						i.putExtra("usericon", map.get("icon"));
						i.putExtra("name", map.get("name"));
						startActivity(i);

					}
				}, R.id.recent_bt_msg);
		listView.setAdapter(netableSimpleAdapter);
		// The adapter also receives scroll events from the list.
		listView.setOnScrollListener(netableSimpleAdapter);
	}

}
