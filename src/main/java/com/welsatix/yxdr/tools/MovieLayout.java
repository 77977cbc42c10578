/*
 * Turns every item of a BaseAdapter into a child view in one horizontal row, and reports clicks to
 * a listener together with the item's position.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class MovieLayout extends LinearLayout{

	OnSelectOnclickListener onSelectOnclickListener;
	private BaseAdapter adapter;
	private Context context ;
	public MovieLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
	}
	
	/**
	 * Builds all item views at once with no recycling and removes none, so a second call appends
	 * after the existing children. Each click reports its own index; for example, the third view
	 * reports 2.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View view = adapter.getView(i, null, null);
			view.setPadding(10, 0, 10, 0);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener must be set before any click, since a null listener throws
					// here.
					onSelectOnclickListener.OnSelectOnclic(v, position);
				}
			});
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnSelectOnclickListener(OnSelectOnclickListener onSelectOnclickListener) {
		this.onSelectOnclickListener = onSelectOnclickListener;
	}

	public interface OnSelectOnclickListener {
		public void OnSelectOnclic(View view, int position);
	}
}
