/*
 * Shows an InternalGameListSubView as the activity's whole content, with no other setup, so the
 * view can be checked on its own.
 */
package com.welsatix.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welsatix.yxdr.view.subview.InternalGameListSubView;

public class InternalGameListViewTest extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View igl = new InternalGameListSubView(this);
		setContentView(igl);
	}
	
}
