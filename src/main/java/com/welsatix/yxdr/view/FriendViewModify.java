/*
 * Builds a two-tab friend screen inside a BaseView and binds each tab to a sub view from the
 * layout by id, with this class as the tab listener. Switching tabs sends an analytics event,
 * colors only the current tab's title black, and refreshes that tab's content. refreshUI writes a
 * user log entry and then does the same refresh. The right-hand button opens DaRenDynamicActivity.
 */
package com.welsatix.yxdr.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.DaRenDynamicActivity;
import com.welsatix.yxdr.view.base.BaseView;
import com.welsatix.yxdr.view.subview.MainFriendTab1SubView;
import com.welsatix.yxdr.view.subview.MainFriendTab2SubView;

public class FriendViewModify extends BaseView implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	private Button bt_right;
	private Context context;
	MainFriendTab1SubView mainFriendTab1SubView;
	MainFriendTab2SubView mainFriendTab2SubView;
	private Handler handler;

	public FriendViewModify(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.main_friend_modifyto);
		this.context = context;
		handler = new Handler();
		init();
	}

	public void init() {
		View viewtab1 = getTabview(R.drawable.sub_tab_left_select, "达人秀");
		View viewtab2 = getTabview(R.drawable.sub_tab_right_select, "找朋友");

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		// The tags equal the titles, and onTabChanged compares against these strings, so both must
		// change together.
		addTab("达人秀", viewtab1, R.id.main_friend_tab1);
		addTab("找朋友", viewtab2, R.id.main_friend_tab2);

		mainFriendTab1SubView = (MainFriendTab1SubView) findViewById(R.id.main_friend_tab1);
		mainFriendTab2SubView = (MainFriendTab2SubView) findViewById(R.id.main_friend_tab2);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DaRenDynamicActivity.class);
				context.startActivity(intent);
			}
		});

	}

	public View getTabview(int drawableid, String name) {
		View view = View.inflate(context, R.layout.tab_sub_view, null);
		view.setBackgroundResource(drawableid);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(name);
		// Neither title passed by init equals "TAB1", so the first colors come from the layout
		// until onTabChanged recolors them.
		if ("TAB1".equals(name)) {
			textView.setTextColor(Color.BLACK);
		}
		return view;
	}

	public void addTab(String tag, View tabView, int id) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView)
				.setContent(id));
	}

	@Override
	public void refreshUI(int uiID) {
		// uiID is ignored and 0 is always passed on. The current tab content must be a BaseView or
		// the cast throws ClassCastException.
		UserLogs.writeToCsv(UserLogs.Act.浏览朋友首页);
		((BaseView)tabHost.getCurrentView()).refreshUI(0);
	}

	@Override
	public void onTabChanged(String tabId) {

		if ("达人秀".equals(tabId)) {
			MobclickAgent.onEvent(getContext(), "friend_daren_tab");
			UserLogs.writeToCsv(UserLogs.Act.浏览达人秀页);
		} else if ("找朋友".equals(tabId)) {
			MobclickAgent.onEvent(getContext(), "friend_find_tab");
		}

		// highlight the title of the selected tab
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
			TextView titleTV = (TextView) tabView
					.findViewById(R.id.textView1);
			if (tabView == tabHost.getCurrentTabView()) {
				titleTV.setTextColor(Color.BLACK);
			} else {
				titleTV.setTextColor(0xff9b9b9b);
			}
		}
		((BaseView)tabHost.getCurrentView()).refreshUI(0);

	}
}
