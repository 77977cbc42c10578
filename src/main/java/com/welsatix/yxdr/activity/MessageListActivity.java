/*
 * Shows private and system messages as two tabs over BaseViews. A view is refreshed when its tab
 * becomes current, and unread counts are put into the tab labels.
 */
package com.welsatix.yxdr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.view.base.BaseView;
import com.welsatix.yxdr.view.subview.MessagePersonalSubView;

/**
 * 消息: 私信和系统消息两个标签
 */
public class MessageListActivity extends BaseActivity {

	private TabHost tabHost;
	private TextView personalTV, systemTV;
	private MessagePersonalSubView personalView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		findHeaderViews();
		titleTV.setText("消息");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		personalView = (MessagePersonalSubView) findViewById(R.id.personal_subview);
		View personalTab = getsubTabview(R.layout.tab_sub_view, R.drawable.sub_tab_left_select, "私信");
		View systemTab = getsubTabview(R.layout.tab_sub_view, R.drawable.sub_tab_right_select, "系统消息");
		personalTV = (TextView) personalTab.findViewById(R.id.textView1);
		systemTV = (TextView) systemTab.findViewById(R.id.textView1);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		// The first tab added becomes current before the change listener is set, so it is not
		// refreshed at this point.
		tabHost.addTab(tabHost.newTabSpec("personal").setIndicator(personalTab).setContent(R.id.personal_subview));
		tabHost.addTab(tabHost.newTabSpec("system").setIndicator(systemTab).setContent(R.id.system_subview));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				((BaseView) tabHost.getCurrentView()).refreshUI(0);
			}
		});
		// 通知打开时, 私信之外的通知显示系统消息
		String theType = getIntent().getStringExtra("the_type");
		// Switching to tab 1 fires the listener, which refreshes the system view. Staying on tab 0
		// fires nothing, hence the direct refresh of the private view.
		if (theType != null && !"instant_message".equals(theType)) {
			tabHost.setCurrentTab(1);
		} else {
			personalView.refreshUI(0);
		}
	}

	/**
	 * 刷新标签上的未读数
	 */
	public void updateCount() {
		// Counts are read from the application's unread fields on each call.
		personalTV.setText(label("私信", application.spaceUnRead_person));
		systemTV.setText(label("系统消息", application.spaceUnRead_system));
	}

	private String label(String name, int count) {
		// A count of 3 gives "私信(3)"; zero or below leaves the bare name.
		return count > 0 ? name + "(" + count + ")" : name;
	}

	@Override
	protected void onDestroy() {
		// 停止私信的轮询
		personalView.setTimer();
		super.onDestroy();
	}
}
