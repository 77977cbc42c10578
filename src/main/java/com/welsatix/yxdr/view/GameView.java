/*
 * Builds the game screen on BaseTabView with three tabs: recommended, online games and topics.
 * Each tab's content is a sub view from the layout, and separate buttons open the sign-in and game
 * search activities. On every tab change the listener calls setTimer on the suggest and online sub
 * views unless their own tab was chosen. It then logs an analytics event, refreshes the current
 * tab, and recolors the titles through setColortab. setColortab matches by title text, so tab tags
 * and indicator texts must stay identical.
 */
package com.welsatix.yxdr.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.GameSearchActivity;
import com.welsatix.yxdr.activity.SignInActivity;
import com.welsatix.yxdr.view.base.BaseTabView;
import com.welsatix.yxdr.view.base.BaseView;
import com.welsatix.yxdr.view.subview.GameOnlineSubView;
import com.welsatix.yxdr.view.subview.GameSuggestSubView;
import com.welsatix.yxdr.view.subview.GameTopicSubView;

public class GameView extends BaseTabView {

	private final Context context;
	private View sub_tab_left_view, sub_tab_middle_view1, sub_tab_middle_view2,
			sub_tab_right_view;
	private Button bt_search;

	private GameTopicSubView topicSubView;
	public GameSuggestSubView gameSuggestSubView;
	public GameOnlineSubView gameOnlineSubView;
	public Button bt_signin;
	private ImageView count_iv;
	private final TextView[] textTab;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.main_game);
		this.context = context;
		// Sized for the three tabs; setColortab reads every slot, so all of them must be filled
		// before the tab listener can run.
		textTab = new TextView[3];
		init();
	}

	public void init() {

		bt_signin = (Button) findViewById(R.id.bt_top_signin);
		bt_signin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SignInActivity.class);
				context.startActivity(intent);
			}
		});

		bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GameSearchActivity.class);
				context.startActivity(intent);
			}
		});

		gameSuggestSubView = (GameSuggestSubView) findViewById(R.id.game_suggest_subview);
		gameOnlineSubView = (GameOnlineSubView) findViewById(R.id.game_online_subview);
		topicSubView = (GameTopicSubView) findViewById(R.id.game_top_subview);

		// All three indicators use the same left-select background drawable.
		sub_tab_left_view = getsubTabview(R.layout.tab_sub_view,
				R.drawable.sub_tab_left_select, "热门推荐");
		sub_tab_middle_view1 = getsubTabview(R.layout.tab_sub_view,
				R.drawable.sub_tab_left_select, "精品网游");
		sub_tab_middle_view2 = getsubTabview(R.layout.tab_sub_view,
				R.drawable.sub_tab_left_select, "游戏专题");

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("热门推荐")
				.setIndicator(sub_tab_left_view)
				.setContent(R.id.game_suggest_subview));
		tabHost.addTab(tabHost.newTabSpec("精品网游")
				.setIndicator(sub_tab_middle_view1)
				.setContent(R.id.game_online_subview));
		tabHost.addTab(tabHost.newTabSpec("游戏专题")
				.setIndicator(sub_tab_middle_view2)
				.setContent(R.id.game_top_subview));
		// Keeps the title views so setColortab can recolor them by comparing their text with the
		// tab tag.
		textTab[0] = (TextView) sub_tab_left_view.findViewById(R.id.textView1);
		textTab[1] = (TextView) sub_tab_middle_view1
				.findViewById(R.id.textView1);
		textTab[2] = (TextView) sub_tab_middle_view2
				.findViewById(R.id.textView1);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Each of the two sub views gets setTimer whenever another tab is chosen; for
				// example, choosing the topics tab calls it on both.
				if (!tabId.equals("热门推荐")) {
					gameSuggestSubView.setTimer();
				}
				if (!tabId.equals("精品网游")) {
					gameOnlineSubView.setTimer();
				}
				if ("热门推荐".equals(tabId)) {
					MobclickAgent.onEvent(getContext(), "game_recommend");
				} else if ("精品网游".equals(tabId)) {
					MobclickAgent.onEvent(getContext(),
							"exclusive_distribution_tab");
				} else if ("游戏专题".equals(tabId)) {
					MobclickAgent.onEvent(getContext(), "game_topic");
				}
				// Refreshes the newly current tab first, then colors its title black and the other
				// two grey.
				refreshUI(0);
				setColortab(tabId);
			}
		});
		((BaseView) tabHost.getCurrentView()).refreshUI(0);
		tabHost.setCurrentTab(0);
	}

	public void setColortab(String str) {
		for (int i = 0; i < textTab.length; i++) {
			// Matches only when the shown title equals the tag exactly, which holds because
			// getsubTabview sets each title to the tag string.
			if (textTab[i].getText().equals(str)) {
				textTab[i].setTextColor(Color.BLACK);
			} else {
				textTab[i].setTextColor(0xff9b9b9b);
			}
		}
	}

	public View getsubTabview(int layid, int drawableid, String name) {
		View view = LayoutInflater.from(activity)
				.inflate(layid, null, false);
		view.setBackgroundResource(drawableid);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		// The recommended title starts black because it is the first tab and is shown first.
		if (name.equals("热门推荐")) {
			textView.setTextColor(Color.BLACK);
		}
		textView.setText(name);
		return view;
	}

	public void addTab(String tag, View tabView, int id) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView)
				.setContent(id));
	}

	@Override
	public void refreshUI(int uiID) {

		((BaseView) tabHost.getCurrentView()).refreshUI(0);
	}

	public void onResume() {

	}

}
