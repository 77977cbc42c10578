/*
 * Runs a daily pyramid card game: seven rows of face-down cards, where row i holds i+1 cards, and
 * the player works from row 6 toward row 0, whose single card shows the treasure icon. On start it
 * fetches the saved state, replays the opened cards and unlocks the current row. Each click sends
 * one card choice to TreasureHouseControl and reacts to the type revealed: a pass unlocks the row
 * above and offers taking the award or going on, while a Kulou ends the game. Network results
 * reach the UI through handler, which onDestroy nulls so that late callbacks are dropped.
 */
package com.welsatix.yxdr.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.testframework.Test;
import com.welsatix.utils.ImageUtils;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.treasurehouse.PokerView;
import com.welsatix.yxdr.activity.treasurehouse.ScoreView;
import com.welsatix.yxdr.control.TreasureHouseControl;
import com.welsatix.yxdr.control.TreasureHouseControl.DrawInfo;
import com.welsatix.yxdr.control.TreasureHouseControl.PlayerInfo;
import com.welsatix.yxdr.control.TreasureHouseControl.PlayerInfo.OpenedCard;
import com.welsatix.yxdr.control.TreasureHouseControl.Poker;
import com.welsatix.yxdr.control.TreasureHouseControl.RequestCallback;
import com.welsatix.yxdr.dialog.WebViewDialog;
import com.welsatix.yxdr.tools.LoadingDialog;

@Test("宝藏")
public class TreasureHouseActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set to null in onDestroy, and every network callback checks it first, so results that arrive
	 * after the screen is gone are ignored.
	 */
	private Handler handler;
	private LoadingDialog loadingDialog;
	/**
	 * Only one dialog is referenced at a time: each show method dismisses the previous one before
	 * replacing it, and onKeyDown checks it to decide what Back does.
	 */
	private WebViewDialog dialog;
	
	private Button btnDescription;
	private TextView tvToday;
	private ScoreView scoreView;
	
	private ImageView icon;
	private TextView tvName;
	private TextView tvInfo;
	/**
	 * Id of the winner whose picture is shown in icon, stored as a string for the profile screen
	 * opened when icon is tapped.
	 */
	private String playerUserId;
	
	/**
	 * Jagged pyramid indexed by row and then column: pokerViews[6] has seven cards and
	 * pokerViews[0] has one.
	 */
	private PokerView[][] pokerViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treasure_house);
		((TextView)findViewById(R.id.title_tv)).setText("夺宝屋");
		
		handler = new Handler();
		
        findViews();
        requestState();
	}

	private void findViews(){
		btnDescription = (Button)findViewById(R.id.right_btn);
		btnDescription.setVisibility(View.VISIBLE);
		btnDescription.setBackgroundResource(R.drawable.btn_rule_bg);
		btnDescription.setOnClickListener(this);
		
		tvToday = (TextView)findViewById(R.id.tvToday);
		
		scoreView = (ScoreView)findViewById(R.id.scoreView);
		
		icon = (ImageView)findViewById(R.id.icon);
		icon.setOnClickListener(this);
		// Stays unclickable until the player info loads, because playerUserId is unset before
		// then.
		icon.setClickable(false);
		
		tvName = (TextView)findViewById(R.id.tvName);
		tvInfo = (TextView)findViewById(R.id.tvInfo);
		
		pokerViews = new PokerView[7][];
		for(int i = 0; i < 7; i++){
			pokerViews[i] = new PokerView[i+1];
			for(int j = 0; j <= i; j++){
				pokerViews[i][j] = findPoker(i, j);
				pokerViews[i][j].setOnClickListener(this);
				pokerViews[i][j].setPosition(i, j);
				// All cards start disabled; requestState enables only the current row once the
				// server state is known.
				pokerViews[i][j].setClickable(false);
			}
		}
	}
	
	private PokerView findPoker(int i, int j){
		// Ids are pv followed by the row and the column, so row 6, column 3 gives pv63;
		// single-digit indices keep each name unambiguous.
		int id = getResources().getIdentifier("@id/pv"+i+j, null, getPackageName());
		return (PokerView)findViewById(id);
	}
	
	private void requestState(){
		showLoadingdialog();
		TreasureHouseControl.requestPlayerInfo(new RequestCallback<TreasureHouseControl.PlayerInfo>() {
			
			@Override
			public void onSuccess(final PlayerInfo playerInfo) {
				// Returns early if onDestroy already ran.
				if(handler == null)return;
				ImageUtils.setImageView(pokerViews[0][0], playerInfo.getTreasure().getIcon(), TreasureHouseActivity.this);
				ImageUtils.setImageView(icon, playerInfo.getWinner().getProfile_picture_url(), TreasureHouseActivity.this);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dismissLoadingDialog();
						icon.setClickable(true);
						playerUserId = "" + playerInfo.getWinner().getId();
						tvToday.setText("今日宝物："+playerInfo.getTreasure().getName());
						tvName.setText(playerInfo.getWinner().getName());
						tvInfo.setText(playerInfo.getWinner().getDesc());
						scoreView.setScore(playerInfo.getAward(), true);
						// luckyCardLevel ends as the smallest row index among the opened cards,
						// which is the furthest row reached, and stays 6 when nothing is opened;
						// kulouCard keeps the GuoGuan card with the smallest row.
						int luckyCardLevel = 6;
						boolean isOver = false;
						OpenedCard kulouCard = null;
						for(OpenedCard card : playerInfo.getOpenedCards()){
							// Calling start and then stop replays each opened card straight to its
							// revealed face.
							pokerViews[card.getY()][card.getX()].start();
							pokerViews[card.getY()][card.getX()].stop(card.getType(), card.getValue());
							if(luckyCardLevel > card.getY()){
								luckyCardLevel = card.getY();
							}
							if(card.getType() == PokerView.Type.Kulou){
								isOver = true;
							}
							if(card.getType() == PokerView.Type.GuoGuan){
								if(kulouCard == null || kulouCard.getY() > card.getY()){
									kulouCard = card;
								}
							}
						}
						//游戏结束
						if(isOver){
							// Any Kulou among the opened cards means today's game is lost, so only
							// the exit dialog is offered.
							showExitDialog("提示", "您今天已经闯关失败了，请明天再来吧！");
						}else{
							// The reached row counts as passed when the top GuoGuan card lies on
							// it. For example, GuoGuan cards on rows 6 and 5 give level 5 and
							// kulouCard on row 5, so the level drops to 4, the pass dialog shows
							// and row 4 is unlocked. If row 4 also held an opened non-GuoGuan
							// card, the level would be 4 and no dialog would appear.
							if(kulouCard != null && kulouCard.getY() == luckyCardLevel){
								// When the server reports the game as over, a passed row offers no
								// further play and the screen exits.
								if(playerInfo.isGameOver()){
									showExitDialog("提示", "您之前已经悬崖勒马，选择领取积分了，明天再来挑战吧！");
								}else{
									luckyCardLevel--;
									showCompleteDialog();
								}
							}
							//最顶层已过关时没有可选的下一层
							if(luckyCardLevel >= 0){
								// After row 0 is passed the level is -1, which is why the guard
								// above is needed. The unselected cards of the row get a card back
								// and become clickable.
								PokerView pvs[] = pokerViews[luckyCardLevel];
								//当前层卡牌还可选择
								for(PokerView pv : pvs){
									if(!pv.isSelected()){
										pv.setClickable(true);
										pv.setImageResource(R.drawable.treasure_zhipai_back);
									}
								}
							}
						}
					}
				});
			}
			
			@Override
			public void onFailed(int responseCode, final String errMsg) {
				if(handler == null)return;
				dismissLoadingDialog();
				showToast(errMsg);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v instanceof PokerView){
			PokerView pv = (PokerView)v;
			// Passes back the position stored by setPosition in findViews as row and column.
			selectPoker(pv.getPosition().x, pv.getPosition().y);
		}else if(v == btnDescription){
			//玩法描述界面
			Intent intent = new Intent(this, TreasureDescriptionActivity.class);
			startActivity(intent);
		}else if(v == icon){
			//跳转到用户空间
			Intent intent = new Intent(this, TaSpaceActivity.class);
			intent.putExtra("id", playerUserId);
			startActivity(intent);
		}
	}
	
	//点击poker动作
	private void selectPoker(final int i, final int j){
		//请求数据慢的时候，强制阻止在请求结束之前的点击事件
		for(PokerView pv : pokerViews[i]){
			// The whole row is disabled while the request is in flight, so a slow response cannot
			// let a second card in the same row be chosen.
			pv.setClickable(false);
		}
		// Every result path below ends this with stop.
		pokerViews[i][j].start();
		TreasureHouseControl.selectPoker(i, j, new RequestCallback<TreasureHouseControl.Poker>() {
			
			@Override
			public void onSuccess(final Poker poker) {
				if(handler == null)return;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						pokerViews[i][j].stop(poker.getType(), poker.getValue());
						//过关
						if(poker.getType() == PokerView.Type.GuoGuan){
							//过关，设置新一层
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									//开放上一层
									if(i > 0){
										// Row i-1 is the next row up. After row 0 is passed there
										// is none, so only the pass dialog appears.
										for(PokerView pv : pokerViews[i-1]){
											pv.setClickable(true);
											pv.setImageResource(R.drawable.treasure_zhipai_back);
										}
									}
									//其他未翻开的禁用
									for(PokerView pv : pokerViews[i]){
										if(!pv.isSelected()){
											// Unopened cards of the passed row get the inactive
											// face and stay disabled.
											pv.setImageResource(R.drawable.treasure_zhipai_non);
										}
									}
									// The 1000 ms delay lets the revealed face be seen before the
									// dialog covers it.
									showCompleteDialog();
								}
							}, 1000);
							
						}else{
							//Kulou则延迟后退出
							if(poker.getType() == PokerView.Type.Kulou){
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// Row 6 is the first row, so losing there gets a different
										// message from losing after passing at least one row.
										if(i == 6){
											showExitDialog("提 示", "RP不够啊，多扶老太太过马路吧！");
										}else{
											showExitDialog("提 示", "贪心贪心贪心，叫你见好就收吧~");
										}
									}
								}, 1000);
								// Returns so that the row stays disabled and the score is not
								// updated while the exit dialog is pending.
								return;
							}
							//其他未翻开的恢复
							for(PokerView pv : pokerViews[i]){
								if(!pv.isSelected()){
									pv.setClickable(true);
								}
							}
							// Any other type keeps the player on the same row: the remaining cards
							// reopen and the score shows the server's updated award.
							scoreView.setScore(poker.getAward(), true);
						}
					}
				});
			}
			
			@Override
			public void onFailed(int responseCode, String errMsg) {
				if(handler == null)return;
				// After the same one-second delay, the card is stopped as Fail and the row reopens
				// so the player can pick again.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pokerViews[i][j].stop(PokerView.Type.Fail, 400);
						//其他未翻开的恢复
						for(PokerView pv : pokerViews[i]){
							if(!pv.isSelected()){
								pv.setClickable(true);
							}
						}
						showToast("请求数据失败，请确认网络连接可用。");
					}
				}, 1000);
			}
		});
	}
	
	//显示过关Dialog
	private void showCompleteDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = new WebViewDialog(this);
		dialog.setTitle("恭喜你，闯关成功！");
		dialog.setMessage("你可以选择拿分闪人或继续挑战~挑战失败的话就前功尽弃了哟！");
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Continuing only closes the dialog, because the row above was already unlocked
				// before this dialog was shown.
				if(which==DialogInterface.BUTTON_POSITIVE){
					dialog.dismiss();
				}else{
					dialog.dismiss();
					showLoadingdialog();
					// Cancelling the loading dialog while the award request runs leaves the screen
					// instead of returning to the game.
					loadingDialog.setOnCancelListener(new OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							loadingDialog.dismiss();
							finish();
						}
					});
					// Both results end in the exit dialog, so taking the award always closes the
					// screen once it is confirmed.
					TreasureHouseControl.requestAward(new RequestCallback<TreasureHouseControl.DrawInfo>() {
						
						@Override
						public void onSuccess(DrawInfo t) {
							if(handler == null)return;
							loadingDialog.dismiss();
							showExitDialog("提示", t.getMessage());
						}
						
						@Override
						public void onFailed(int responseCode, String errMsg) {
							if(handler == null)return;
							loadingDialog.dismiss();
							showExitDialog("提示", "很遗憾，领取积分失败。\n消息："+errMsg);
						}
					});
				}
			}
		};
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "继续挑战", ocl);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "拿分闪人", ocl);
		// Not cancelable, so the player must choose one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	//显示退出时信息的Dialog
	private void showExitDialog(String title, String message){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = new WebViewDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The only button finishes the activity, and the dialog cannot be cancelled.
				finish();
			}
		};
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", ocl);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if(handler != null){
			// Drops pending runnables such as the one-second reveal steps, and nulling handler
			// makes later callbacks return early.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(dialog!=null && dialog.isShowing()){
				// With a dialog already open, Back gets the default handling instead of stacking a
				// confirmation.
				return super.onKeyDown(keyCode, event);
			}else{
				dialog = new WebViewDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("要退出夺宝屋吗？\n你可以稍后回来继续夺宝。");
				DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE){
							dialog.dismiss();
							finish();
						}else{
							dialog.dismiss();
						}
					}
				};
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", ocl);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", ocl);
				dialog.setCancelable(false);
				dialog.show();
				// Consumes the key, so the activity stays open until the user confirms.
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showLoadingdialog(){
		Runnable runnable = new Runnable() {
			public void run() {
				// Dismisses any earlier loading dialog first, so repeated calls leave only one on
				// screen.
				if(null!=loadingDialog&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				loadingDialog = new LoadingDialog(TreasureHouseActivity.this,"请稍候...");
				loadingDialog.show();
			}
		};
		// Thread id 1 is treated as the main thread; on any other thread the work is posted
		// through handler.
		if(Thread.currentThread().getId()==1)
		{
			runnable.run();
		}
		else
		{
			this.handler.post(runnable);
		}
	}
	
	private void dismissLoadingDialog(){
		Runnable runnable = new Runnable() {
			public void run() {
				if(null!=loadingDialog&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
		};
		if(Thread.currentThread().getId()==1)
		{
			runnable.run();
		}
		else
		{
			this.handler.post(runnable);
		}
	}
}
