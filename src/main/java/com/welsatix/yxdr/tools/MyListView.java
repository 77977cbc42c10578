/*
 * A plain ListView with only the XML constructor, so it cannot be built from a Context alone.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 布局里用的ListView
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
