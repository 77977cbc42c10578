/*
 * Play home screen with a search button, three entry buttons (my games, playground, treasure
 * house) and five task icons. refreshUI runs netrequest, which disables every button, fetches a
 * task map from PlayControl, loads each task's icon, attaches a click handler to each icon and
 * then enables the buttons again. A task click posts that task's map to YXDRActivity.mHandler. The
 * response map stays in hashMap and is read later by the treasure-house button. Users without a
 * current user or a set password get a RegistDialog instead of a task or treasure action.
 */
package com.welsatix.yxdr.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.activity.GameSearchActivity;
import com.welsatix.yxdr.activity.PlayActivity;
import com.welsatix.yxdr.activity.PlaygroundActivity;
import com.welsatix.yxdr.activity.TreasureHouseActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.PlayControl;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//play 界面修改后
public class PlayViewModify extends BaseView {

	private Context context; 
	/**
	 * Slot i shows the task at index i of task_list, in the order declared by the layout ids.
	 */
	private ImageView[] bt_task = new ImageView[5];
	private Button bt_search;
	private Button bt_mygame;
	private Button bt_youlechang;
	private Button bt_duobaowu;
	/**
	 * Created on the constructing thread. Download callbacks post icon updates through it so
	 * setImageURI runs on that thread.
	 */
	private Handler handler;
	/**
	 * Set only at the end of init. Until then bt_ispress ignores calls, because the button fields
	 * are still null.
	 */
	private boolean is_init;
	private boolean isRequesting = false;
	private String m_userid = "";
	/**
	 * Last task list received. Task click listeners read it by index when clicked, not when
	 * attached.
	 */
	List<HashMap<String, String>> m_list = new ArrayList<HashMap<String,String>>();
	/**
	 * Last response map. It is empty until the first success, so before then the treasure button
	 * shows the task reminder toast.
	 */
	HashMap<String, Object> hashMap = new HashMap<String, Object>();
	public PlayViewModify(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.main_play_new);
		this.context = context;
		handler = new Handler();

		init();
	}

	public void init(){
		bt_search = (Button) findViewById(R.id.left_btn);
		bt_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context,GameSearchActivity.class);
				context.startActivity(intent);
			}
		});
		bt_mygame = (Button) findViewById(R.id.main_play_new_bt1);
		bt_youlechang = (Button) findViewById(R.id.main_play_new_bt2);
		bt_duobaowu = (Button) findViewById(R.id.main_play_new_bt3);
		bt_mygame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("cxs", "wodeyouxi");
				MobclickAgent.onEvent(getContext(), "play_zhitongche");
				Intent intent = new Intent(context,PlayActivity.class);
				context.startActivity(intent);
			}
		});
		bt_youlechang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("cxs", "youlechang");
				MobclickAgent.onEvent(getContext(), "play_youlechang");
				Intent intent = new Intent(context,PlaygroundActivity.class);
				context.startActivity(intent);
			}
		});
		bt_duobaowu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: the password first, then all_mission_completed, then
				// is_game_over_today. Only "true" for both of the last two leads to the treasure
				// activity.
				if (OFHttpProxy.getInstance().getCurrentUser() == null || !OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()){
					// 未设置密码, 强制设置密码
					updateAccount();		
				}else{
					if("true".equals(hashMap.get("all_mission_completed"))){
					Log.e("cxs", "跳转多宝屋");
					if("true".equals(hashMap.get("is_game_over_today"))){
						Toast.makeText(activity, "今天你已经夺过宝了哦~", Toast.LENGTH_SHORT).show();
					}else{
					MobclickAgent.onEvent(getContext(), "play_choujiang");
					Intent intent = new Intent(context,TreasureHouseActivity.class);
					context.startActivity(intent);}}else{
						Toast.makeText(activity, "请点击屏幕上方灰色图标完成任务！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});		
		bt_task[0] = (ImageView) findViewById(R.id.main_play_task_bt1);
		bt_task[1] = (ImageView) findViewById(R.id.main_play_task_bt2);
		bt_task[2] = (ImageView) findViewById(R.id.main_play_task_bt3);
		bt_task[3] = (ImageView) findViewById(R.id.main_play_task_bt4);
		bt_task[4] = (ImageView) findViewById(R.id.main_play_task_bt5);
		
		is_init = true;
		
	}
	private void updateAccount(){
		// Repeats the caller's check, so it does nothing when a password is already set. The
		// dialog's listener methods are empty, so closing it triggers nothing here.
		if (OFHttpProxy.getInstance().getCurrentUser() == null || !OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()){
			//未设置密码，强制设置密码
			RegistDialog rd = new RegistDialog(context,new RegistDialog.LoginListener() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onFailed() {
					
				}
			});
			rd.show();
		}
	}
	/**
	 * Turns clicks on every button on or off. netrequest turns them off before the request, and
	 * onSuccess or onFailed turns them back on.
	 */
	public void bt_ispress(boolean ispress){
		if(is_init){
			bt_search.setClickable(ispress);
			bt_mygame.setClickable(ispress);
			bt_youlechang.setClickable(ispress);
			bt_duobaowu.setClickable(ispress);
			for(int i =0;i<bt_task.length;i++){
				bt_task[i].setClickable(ispress);
			}
		}
	}
	private void netrequest() {
		if(isRequesting == false){
			isRequesting = true;
			// Buttons stay unclickable until the request ends, whether it succeeds or fails.
			bt_ispress(false);

			if (OFHttpProxy.getInstance().getCurrentUser() != null) {
				// 已登录
				m_userid = OFHttpProxy.getInstance().getCurrentUser().userID();
			}

			// m_userid stays empty when no user has logged in and keeps the last user id
			// otherwise.
			PlayControl.getInstance().reqTask(m_userid,new ModelCallback() {

				@Override
				public void onFailed(BaseCallback.Status status, String errorMessage) {
					isRequesting = false;
					bt_ispress(true);
					Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
					Log.e("cxs", "请求失败 "+errorMessage);

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object model) {
					// The whole response replaces hashMap, which the treasure button reads.
					hashMap = (HashMap<String, Object>) model;
					List<HashMap<String, String>> list = (List<HashMap<String, String>>) hashMap.get("task_list");
					setdate(list);
					m_list = list;
					isRequesting = false;
					Log.e("cxs", "请求成功");
					// Each listener captures its own index, for example i=2 on the third icon, and
					// looks up m_list only when clicked.
					for(int i=0;i<m_list.size();i++){
						final int index = i;
						bt_task[i].setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//任务
								if (OFHttpProxy.getInstance().getCurrentUser() == null || !OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()){
									// 未设置密码, 强制设置密码
									updateAccount();		
								}else{
									// Stops a click when a later response left a shorter list than
									// the one this listener was attached for.
									if (index >= m_list.size()) return;
									HashMap<String, String> hashMap = m_list.get(index);
									MobclickAgent.onEvent(context, "newday_task");
									UserLogs.writeToCsv(UserLogs.Act.浏览每日任务页);
									// The message carries only the task's map in obj. Its what
									// field keeps the default.
									Message msg = new Message();
									msg.obj = hashMap;
									YXDRActivity.mHandler.sendMessage(msg);
									Log.e("cxs", "任务="+index);
								}
							}
						});
					}
					// Re-enabled only after every task listener is attached.
					bt_ispress(true);

				}

				@Override
				public void cacheCall(Object model) {

				}
			});
		}

	}
	/**
	 * Picks icon when complete equals "true" and icon_dark otherwise. For example,
	 * {complete:"false", icon_dark:"a.png"} downloads a.png for slot i. Downloads finish
	 * asynchronously, and a failed one leaves the slot's current image unchanged.
	 */
	public void setdate(List<HashMap<String, String>> list){
		for(int i=0;i<list.size();i++){
			final int index = i;
			HashMap<String, String> hashMap = list.get(i);
			final String filePath ;
			if(hashMap.get("complete").equals("true")){
				filePath=hashMap.get("icon");
			}else{
				filePath=hashMap.get("icon_dark");
			}
			ImageLoader.downLoad(filePath, new ImageLoader.DownloadCallback() {

				@Override
				public void onSuccess(final String path) {
					final String filePath = path ;
					handler.post(new Runnable() {

						@Override
						public void run() {
							bt_task[index].setImageURI(Uri.parse(filePath));
						}
					});

				}

				@Override
				public void onFailed(int statusCode, String errorMessage) {

				}
			});
		}
	}
	@Override
	public void refreshUI(int uiid) {
		netrequest();
		UserLogs.writeToCsv(UserLogs.Act.浏览play页);
	}

}
