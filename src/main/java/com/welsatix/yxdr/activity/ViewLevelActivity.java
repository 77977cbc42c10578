/*
 * Shows a static help screen from the view_level layout. findHeaderViews must run before titleTV
 * is given its text.
 */
package com.welsatix.yxdr.activity;

import android.os.Bundle;

import com.welsatix.yxdr.R;

public class ViewLevelActivity extends BaseActivity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_level);
		findViews();
	}
	
	private void findViews(){
		findHeaderViews();
		titleTV.setText("积分及等级说明");
	}
	
}
