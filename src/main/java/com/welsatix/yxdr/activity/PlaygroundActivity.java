/*
 * Shows the playground layout, refreshes its game list subview, sets the title and writes a visit
 * entry to the user log.
 */
package com.welsatix.yxdr.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welsatix.testframework.Test;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.view.subview.InternalGameListSubView;

@Test("游乐场")
public class PlaygroundActivity extends BaseActivity {
	private InternalGameListSubView internalGameListSubView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playground);
		internalGameListSubView = (InternalGameListSubView) findViewById(R.id.internalGameListSubView);
		internalGameListSubView.refreshUI(0);
		((TextView)findViewById(R.id.title_tv)).setText("游乐场");
		UserLogs.writeToCsv(UserLogs.Act.浏览游乐场页);
	}

}
