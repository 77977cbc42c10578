/*
 * Shows the play layout, refreshes its PlayView, records the visit in the user log and sets the
 * title.
 */
package com.welsatix.yxdr.activity;

import android.os.Bundle;

import com.welsatix.testframework.Test;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.view.PlayView;

@Test("Play页")
public class PlayActivity extends BaseActivity {
	private PlayView playView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		playView = (PlayView) findViewById(R.id.playView);
		playView.refreshUI(0);
		UserLogs.writeToCsv(UserLogs.Act.浏览play页);
		// Must run before titleTV is used, since that field is looked up here.
		findHeaderViews();
		titleTV.setText("游戏直通车");
	}

}
