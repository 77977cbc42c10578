/*
 * Lists every app returned by MonitorAppDB.queryALL as a two-line row, with the id on the first
 * line and the package name on the second.
 */
package com.welsatix.test;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.welsatix.database.MonitorAppDB;
import com.welsatix.testframework.Test;
import com.welsatix.yxdr.model.ScanGameList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Test("游戏列表（所有）")
public class MonitorListTest extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<ScanGameList.TargeApp> appList = MonitorAppDB.queryALL();
		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		// The adapter binds key1 and key2 to text1 and text2 in array order and shows each value
		// through its text form, so rows keep the order in which queryALL returned them.
		for (ScanGameList.TargeApp app : appList) {
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("key1", app.getId());
			data.put("key2", app.getPacketName());
			datas.add(data);
		}
		
		SimpleAdapter adpter = new SimpleAdapter(this,datas,android.R.layout.simple_list_item_2,
				new String[] { "key1","key2" }, new int[]{android.R.id.text1,android.R.id.text2 });
		this.setListAdapter(adpter);
	}
}
