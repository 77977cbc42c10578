/*
 * Reports zero rows, so a list shows only its headers and footers; with a count of 0 the list does
 * not ask for rows, so the null returns are not reached.
 */
package com.welsatix.yxdr.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 没有数据行的适配器：列表先只显示头部，数据到了再换上真正的适配器
 */
public class HeaderAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
