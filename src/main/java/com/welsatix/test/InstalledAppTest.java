/*
 * Lists each string returned by ExistMonitorAppDB.getqueryGameIdTo as a two-line row. Through the
 * SimpleAdapter keys key1 and key2, bound to the standard text1 and text2 views, the string fills
 * the first line and an empty string the second.
 */
package com.welsatix.test;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.testframework.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Test("监控列表测试")
public class InstalledAppTest extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> appList = ExistMonitorAppDB.getqueryGameIdTo();

		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		for (String packetname : appList) 
		{
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("key1", packetname);
			data.put("key2", "");
			datas.add(data);
		}
		
		SimpleAdapter adpter = new SimpleAdapter(this,datas,android.R.layout.simple_list_item_2,
				new String[] { "key1","key2" }, new int[]{android.R.id.text1,android.R.id.text2 });
		this.setListAdapter(adpter);

	}
}
