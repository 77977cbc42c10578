/*
 * A plain GridView with only the XML constructor, so it cannot be built from a Context alone.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 布局里用的GridView
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
