/*
 * Shows the user's installed games in a grid and lets them open a game's detail page or launch it.
 * Each refreshUI call runs netrequest, which reads stored game ids from two local databases, asks
 * PlayControl for the game list, and on success refills the list the grid adapter shows. Tapping a
 * cell opens a two-item QuickAction menu. The chosen item comes back through the QuickAction
 * onItemClick, which either opens a detail activity picked by is_internal_app or launches the app
 * and then signs in for it.
 */
package com.welsatix.yxdr.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.database.OriginGameDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.utils.LauncherUtil;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.activity.GameSearchActivity;
import com.welsatix.yxdr.activity.OriginalGameActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.PlayControl;
import com.welsatix.yxdr.tools.ActionItem;
import com.welsatix.yxdr.tools.QuickAction;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//我的游戏界面
public class PlayView extends BaseView implements AdapterView.OnItemClickListener,QuickAction.OnActionItemClickListener {

	/**
	 * Kept so the network callbacks can start activities and show toasts.
	 */
	private final Context context;
	private GridView playGrid;
	private TextView tx_info;
	private NetableSimpleAdapter<Map<String, String>> adapter;
	private Button bt_search;
	private String m_userid = "";
	private String m_gameid= "";
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place and never
	 * replaced, so the adapter always sees the current rows.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Set when a request starts and cleared only in onFailed or onSuccess. Refreshes made while it
	 * is set do nothing.
	 */
	private boolean isRequesting = false;
	private String game_yuanchuang_id;
	private Button bt_right;

	

		

	public PlayView(Context context, AttributeSet attrs) {
		
		super(context, attrs, R.layout.main_play);
		
	
		this.context = context;
		init();
	}

	public void init() {

		playGrid = (GridView)findViewById(R.id.play_grid);
		bt_search = (Button) findViewById(R.id.bt_search_play);
		bt_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context,GameSearchActivity.class);
				context.startActivity(intent);
			}
		});

		bt_right = (Button) findViewById(R.id.bt_right);
		playGrid.setOnItemClickListener(this);

		tx_info = (TextView) findViewById(R.id.play_info);

		// Keys icon, name and size fill the item views itemImage, itemName and game_size_tv, in
		// that order.
		adapter = new NetableSimpleAdapter<Map<String,String>>(getContext(), list,
				R.layout.play_gridview_item, new String[] {
				"icon", "name" ,"size"}, new int[] {
				R.id.itemImage, R.id.itemName,R.id.game_size_tv });
		// The adapter is also the grid's scroll listener, so it implements
		// AbsListView.OnScrollListener.
		playGrid.setOnScrollListener(adapter);
		playGrid.setAdapter(adapter);

	}

	private void netrequest() {
		if(isRequesting == false){
			isRequesting = true;

			if (OFHttpProxy.getInstance().getCurrentUser() != null) {
				// 已登录
				m_userid = OFHttpProxy.getInstance().getCurrentUser().userID();
			}
			


			// Both ids are read fresh on every request, so changes in the local databases show up
			// on the next refresh.
			m_gameid = ExistMonitorAppDB.queryGameId();
			Log.e("cxs", "精彩游戏="+m_gameid);
			game_yuanchuang_id=OriginGameDB.queryGameId();
			Log.e("cxs", "原创游戏="+game_yuanchuang_id);
			// The original-game id goes first and the monitored-app id second.
			PlayControl.getInstance().reqMyGameList(game_yuanchuang_id,m_gameid,new ModelCallback() {

				@Override
				public void onFailed(BaseCallback.Status status, String errorMessage) {
					Toast.makeText(context, errorMessage.toString(), Toast.LENGTH_SHORT).show();
					isRequesting = false;

				}

				@Override
				public void onSuccess(Object model) {

					@SuppressWarnings("unchecked")
					List<Map<String, String>>  list = (List<Map<String, String>>) model;
					// An empty result shows the no-games message. Any other result hides it.
					if(list.size() == 0){
						tx_info.setText("你最近似乎没有安装游戏啊，太不给力了。");
						tx_info.setVisibility(View.VISIBLE);
					}else{
						tx_info.setVisibility(View.GONE);
					}
					// Clearing and adding into the same instance, then notifying, keeps the
					// adapter bound to this list.
					PlayView.this.list.clear();
					PlayView.this.list.addAll(list);
					PlayView.this.adapter.notifyDataSetChanged();
					isRequesting = false;

				}

				@Override
				public void cacheCall(Object model) {

				}
			});

		}

	}

	@Override
	public void refreshUI(int uiid) {
		netrequest();
		UserLogs.writeToCsv(UserLogs.Act.浏览play页);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			final long id) {
		Log.d("zqt", "view: " + view);
		view.requestFocus();
		// Both items carry the grid position, so the action listener later knows which row was
		// tapped. The menu is anchored to menu_position_view inside the tapped cell.
		QuickAction q = new QuickAction(getContext());
		ActionItem info_item = new ActionItem(position,"查看详情",getResources().getDrawable(R.drawable.play_view_detail));
		ActionItem start_item = new ActionItem(position,"立即启动",getResources().getDrawable(R.drawable.play_start_game));
		q.addActionItem(info_item);
		q.addActionItem(start_item);
		q.show(view.findViewById(R.id.menu_position_view));
		q.setOnActionItemClickListener(this);
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int position) {//0 查看详情 1 立即启动
		// pos is the index of the chosen action in the order it was added: 0 is 查看详情 and 1 is
		// 立即启动. position is the grid row stored in the ActionItem.
		Map<String, String> map = list.get(position);
		switch (pos) {
		case 0:
			//查看详情
			MobclickAgent.onEvent(getContext(), "play_game_detail");
			Intent intent=new Intent();
			Log.d("zqt", map.get("is_internal_app"));
			// Only the exact string "true" counts as internal. Any other value, including a
			// missing key, opens GameDetailActivity. Both activities get the row's id as game_id.
			if("true".equals(map.get("is_internal_app"))){
				intent.setClass(getContext(), OriginalGameActivity.class);
				intent.putExtra("game_id",map.get("id"));
				getContext().startActivity(intent);
			}else{
				intent.setClass(getContext(), GameDetailActivity.class);
				intent.putExtra("game_id",map.get("id"));
				getContext().startActivity(intent);
			}

			break;
		case 1:
			MobclickAgent.onEvent(getContext(), "play_gamestart");
			try {
				if("true".equals(map.get("is_internal_app"))){
					// For internal games a launch request is sent before starting the app. Its
					// result is only shown when it fails.
					PlayControl.getInstance().reqGame(map.get("id"), "launch", new ModelCallback() {

						@Override
						public void onSuccess(Object model) {

						}

						@Override
						public void onFailed(BaseCallback.Status status, String errorMessage) {
							Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

						}

						@Override
						public void cacheCall(Object model) {

						}
					});
				}

				// Any exception thrown in this try block shows the 游戏未安装 toast. If launchApp
				// throws, signIn and the log below are skipped.
				LauncherUtil.launchApp(context, map.get("package_identifier"));
				// Internal games sign in and log under monitor_application_id, and other games
				// under id. For example, {is_internal_app:"true", monitor_application_id:"7"}
				// signs in with "7".
				if("true".equals(map.get("is_internal_app"))){
					signIn(map.get("monitor_application_id"), map.get("package_identifier"));
					UserLogs.writeToCsv(UserLogs.Act.启动游戏,map.get("monitor_application_id"));
					Log.i("ych", "原创游戏签到  id: "+map.get("monitor_application_id"));
				}else{
					signIn(map.get("id"), map.get("package_identifier"));
					UserLogs.writeToCsv(UserLogs.Act.启动游戏,map.get("id"));
				}

			} catch (Exception e) {
				Toast.makeText(getContext(), "游戏未安装", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	
		
	}
	/**
	 * Sends the sign-in with an empty second argument and false for both flags. On success it
	 * records packageName in YXDRApplication.lastSignAndStartPackage and reports the sign-in. On
	 * failure it only shows the error toast.
	 */
	private void signIn(String gameID,final String packageName){
		boolean is_nocallback = false;
		GameSignInControl.getInstance().reqSignIn(gameID, "",new BaseCallback() {
			
			@Override
			public void onSuccess(Object model) {
				MobclickAgent.onEvent(context, "sign_up");
				UserLogs.writeToCsv(UserLogs.Act.签到游戏);
				MobclickAgent.onEvent(context, "gamedetail_start");
				
				YXDRApplication.lastSignAndStartPackage = packageName;			
				Toast.makeText(context, "已帮您自动签到", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailed(Status status, String errorMessage) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				
			}
		}, false, is_nocallback);
	}

}
