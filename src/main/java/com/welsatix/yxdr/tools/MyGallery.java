/*
 * A plain Gallery with only the XML constructor, so it cannot be built from a Context alone.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 布局里用的Gallery
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
