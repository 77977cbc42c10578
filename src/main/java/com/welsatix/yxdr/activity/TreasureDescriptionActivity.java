/*
 * Shows the treasure rules layout and sets the header title after findHeaderViews.
 */
package com.welsatix.yxdr.activity;

import android.os.Bundle;

import com.welsatix.yxdr.R;

public class TreasureDescriptionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treasure_description);
		findHeaderViews();
		titleTV.setText("夺宝规则");
	}
}
