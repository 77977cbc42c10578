/*
 * Hosts the main screen as five tabs, each backed by a BaseView that is refreshed whenever it
 * becomes current. It also publishes a static handler that turns daily-task messages into dialogs.
 * Launch and re-launch intents go through handleIntent, and successful activity results are
 * forwarded to the space and square views.
 */
package com.welsatix.yxdr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welsatix.utils.DialogCreator;
import com.welsatix.yxdr.activity.BaseActivity;
import com.welsatix.yxdr.activity.MessageListActivity;
import com.welsatix.yxdr.activity.StartingSelectActivity;
import com.welsatix.yxdr.control.NotificationControl;
import com.welsatix.yxdr.view.GameView;
import com.welsatix.yxdr.view.SpaceView;
import com.welsatix.yxdr.view.SquareView;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.HashMap;

/**
 * 主界面: play, 游戏, 朋友, 空间, 广场五个标签
 */
public class YXDRActivity extends BaseActivity implements DialogCreator.onPushScreen {

	/** 每日任务: msg.obj 为任务的HashMap */
	public static Handler mHandler;

	/**
	 * Tab tags; index i pairs with TAB_LAYOUTS[i] and TAB_VIEWS[i], and that index is the tab
	 * number, so play is tab 0 and square is tab 4.
	 */
	private static final String[] TABS = { "play", "game", "friend", "space", "square" };
	private static final int[] TAB_LAYOUTS = { R.layout.tab_main_view_play, R.layout.tab_main_view2,
			R.layout.tab_main_view3, R.layout.tab_main_view4, R.layout.tab_main_view5 };
	private static final int[] TAB_VIEWS = { R.id.activity_view, R.id.game_view, R.id.friend_view,
			R.id.space_view, R.id.square_view };

	private TabHost tabHost;
	/**
	 * Unread-count labels from each tab's indicator, indexed the same way as TABS.
	 */
	private final TextView[] countTV = new TextView[TABS.length];
	private GameView gameView;
	private SpaceView spaceView;
	private SquareView squareView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		gameView = (GameView) findViewById(R.id.game_view);
		spaceView = (SpaceView) findViewById(R.id.space_view);
		squareView = (SquareView) findViewById(R.id.square_view);

		// Replaced on every onCreate; a message's obj must be a HashMap<String, String> or the
		// cast fails.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DialogCreator.creatNewTaskDialog(this, (HashMap<String, String>) msg.obj, YXDRActivity.this,
						YXDRActivity.this);
			}
		};

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		for (int i = 0; i < TABS.length; i++) {
			View indicator = LayoutInflater.from(this).inflate(TAB_LAYOUTS[i], null, false);
			countTV[i] = (TextView) indicator.findViewById(R.id.count_iv);
			tabHost.addTab(tabHost.newTabSpec(TABS[i]).setIndicator(indicator).setContent(TAB_VIEWS[i]));
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// 离开游戏标签时停止其轮播
				if (!"game".equals(tabId)) {
					gameView.gameSuggestSubView.setTimer();
					gameView.gameOnlineSubView.setTimer();
				}
				((BaseView) tabHost.getCurrentView()).refreshUI(0);
			}
		});
		((BaseView) tabHost.getCurrentView()).refreshUI(0);
		// Runs after the tabs exist because flag 3 switches tabs.
		handleIntent(getIntent());
		// 检查新版本, 有则提示下载
		NotificationControl.getInstance().updateApp(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see this intent.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * flag: 1 退出, 2 注销后回到启动页, 3 返回首页; notification: 打开消息列表
	 */
	private void handleIntent(Intent intent) {
		// A missing flag reads as 0, so only the notification check runs. Flags 1 and 2 return
		// first, so their notification extras are ignored.
		switch (intent.getIntExtra("flag", 0)) {
		case 1:
			finish();
			return;
		case 2:
			startActivity(new Intent(this, StartingSelectActivity.class));
			finish();
			return;
		case 3:
			tabHost.setCurrentTab(0);
			break;
		}
		if (intent.getStringExtra("notification") != null) {
			Intent i = new Intent(this, MessageListActivity.class);
			i.putExtra("notification", "notification");
			i.putExtra("the_type", intent.getStringExtra("the_type"));
			startActivity(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置页(请求码0)不返回RESULT_OK
		if (resultCode == RESULT_OK) {
			// Both views get every OK result, whatever the request code.
			spaceView.onActivityResult(requestCode, resultCode, data);
			squareView.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 1: 广场标签的未读数 */
	public TextView getMessageCountTV(int index) {
		// Index 1 gives the square tab's label (countTV[4]); any other index gives the space tab's
		// (countTV[3]).
		return index == 1 ? countTV[4] : countTV[3];
	}

	public boolean isSquareTab() {
		return "square".equals(tabHost.getCurrentTabTag());
	}

	/** 每日任务"现在就去": 按任务的目标类型打开页面 */
	@Override
	public void pushscreen(String mission_type, String target_id) {
		// Passes target_id in both id positions and empty strings for the last two arguments.
		clickDynamicItem(this, mission_type, target_id, target_id, "", "");
	}
}
