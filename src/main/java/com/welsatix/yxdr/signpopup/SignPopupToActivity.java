/*
 * Shows the sign-in form for the game in SignPopupToast.targeApp, with an optional comment and
 * checkboxes for sharing to Tencent and Sina weibo. At creation it asks WeiboPoxy for bind status,
 * and on success it checks the boxes of accounts already bound. Checking a box for an unbound
 * account unchecks it and offers a bind dialog; the bind result arrives through the AuthCallback
 * methods, which set the box. The button shows a loading dialog and sends the request through
 * GameSignInControl. On success or failure it opens SignPopupToActivity2 with a count extra and
 * finishes.
 */
package com.welsatix.yxdr.signpopup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.share.WeiBoType;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.model.ScanGameList;
import com.welsatix.yxdr.model.SignInResult;
import com.welsatix.yxdr.tools.LoadingDialog;

public class SignPopupToActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, WeiboPoxy.AuthCallback {

	private Button mBnOK; // 签到 button
	ScanGameList.TargeApp targeApp;
	private TextView tx; // 游戏名称
	public static long mAppId; // 游戏id
	/**
	 * Id as a string, taken from SignPopupToast.targeApp; stays null if that static is null.
	 */
	String gameid; // 游戏id

	String game_name; // 游戏名称
	private EditText ed_comments; // 自定义签到话

	private Context context;

	private LoadingDialog dialog;

	private CheckBox tweibo_CB;
	private CheckBox xweibo_CB;

	 
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_activity_to);
		context = this;
		init();
	}

	public void init() {
		tx = (TextView) findViewById(R.id.name_pop2);
		tweibo_CB = (CheckBox) findViewById(R.id.tweibo_cb);
		xweibo_CB = (CheckBox) findViewById(R.id.xweibo_cb);
		tweibo_CB.setOnCheckedChangeListener(this);
		xweibo_CB.setOnCheckedChangeListener(this);

		WeiboPoxy.getInstance().getBindStatus(new WeiboPoxy.WeiboStatusCallback() {
			
			@Override
			public void onSucess(String bindSina, String bindTencnt) {
				isBindsWeibo();
			}
			
			@Override
			public void onFaile(String msg) {
				
			}
		});

		
		ed_comments = (EditText) findViewById(R.id.ed_pop2);
		mBnOK = (Button) findViewById(R.id.bt_pop2);
		// Reads the static set by the latest SignPopupToast constructor, so the form refers to the
		// game of the most recent popup.
		if (SignPopupToast.targeApp != null)
			gameid = String.valueOf(SignPopupToast.targeApp.getId());

		if (SignPopupToast.targeApp != null)
			game_name = String.valueOf(SignPopupToast.targeApp.getGameName());
		tx.setText(game_name);

		mBnOK.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {

				dialog = new LoadingDialog(context, "签到中,请稍候...");
				// Cancelable, so the user can dismiss the dialog while the request is pending;
				// both callbacks still call cancel.
				dialog.setCancelable(true);
				dialog.show();

				String content = "";
				// A non-empty comment is prefixed with the game name as a hashtag: game X and
				// comment hi give #X#hi. An empty field sends an empty string.
				if (ed_comments.getText().toString().length() != 0)
					content = "#" + game_name + "#"
							+ ed_comments.getText().toString();

				GameSignInControl.getInstance().reqSignIn(
						gameid,
						content,
						new BaseCallback() {

							public void onSuccess(Object model) {
								UserLogs.writeToCsv(UserLogs.Act.签到游戏);	
								
								SignInResult signInResult = (SignInResult) model;
								Intent intent = new Intent();
								intent.setClass(context,
										SignPopupToActivity2.class);
								// Server count of users signed in for this app; the failure path
								// sends 0 instead, which the result screen reads as failure.
								intent.putExtra("count",
										signInResult
												.getApp_total_signed_users_count());

								// NO_HISTORY keeps the result screen off the back stack once the
								// user leaves it.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								SignPopupToActivity.this.startActivity(intent);
								SignPopupToActivity.this.finish();

								dialog.cancel();
							}

							@Override
							public void onFailed(BaseCallback.Status status, String message) {
								Intent intent = new Intent();
								intent.setClass(context,
										SignPopupToActivity2.class);
								intent.putExtra("count", 0);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								SignPopupToActivity.this.startActivity(intent);
								SignPopupToActivity.this.finish();

								dialog.cancel();
							}
						}, xweibo_CB.isChecked(), tweibo_CB.isChecked());
			}
		});
	}

	private void isBindsWeibo() {

		
		
		if (WeiboPoxy.getInstance().isBindTencnt()) {
			// Only the bound case calls setClickable; the unbound case leaves clickability as the
			// layout set it.
			tweibo_CB.setClickable(true);
			tweibo_CB.setChecked(true);
			tweibo_CB.setTextColor(getResources().getColor(R.color.color_black));
		} else {
			tweibo_CB.setChecked(false);
			tweibo_CB.setTextColor(getResources().getColor(R.color.gray));
		}

		if (WeiboPoxy.getInstance().isBindSina()) {
			xweibo_CB.setClickable(true);
			xweibo_CB.setChecked(true);
			xweibo_CB.setTextColor(getResources().getColor(R.color.color_black));
		} else {
			xweibo_CB.setChecked(false);
			xweibo_CB.setTextColor(getResources().getColor(R.color.gray));
			
		}

	}

	 
	/**
	 * Runs for user taps and for setChecked calls; setting false re-enters with isChecked false,
	 * which does nothing.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.xweibo_cb:
			if (isChecked && !WeiboPoxy.getInstance().isBindSina()) {
				// The box stays unchecked unless onSucess later reports a successful bind.
				xweibo_CB.setChecked(false);
				DialogCreator.createShowDialog(this, "温馨提示", "是否绑定新浪微博",
						new DialogInterface.OnClickListener() {

							 
							public void onClick(DialogInterface arg0, int arg1) {
								// -1 and -2 are DialogInterface.BUTTON_POSITIVE and
								// BUTTON_NEGATIVE.
								if (arg1 == -1) {
									WeiboPoxy.getInstance().bind(
											SignPopupToActivity.this,
											WeiBoType.Sina);
								} else if (arg1 == -2) {
									xweibo_CB.setChecked(false);
								}

							}
						}).show();

			}
			
			break;
		case R.id.tweibo_cb:
			if (isChecked && !WeiboPoxy.getInstance().isBindTencnt()) {
				tweibo_CB.setChecked(false);
				// 绑定腾讯微博
				DialogCreator.createShowDialog(this, "温馨提示", "是否绑定腾讯微博",
						new DialogInterface.OnClickListener() {

							 
							public void onClick(DialogInterface arg0, int arg1) {
								if (arg1 == -1) {
									WeiboPoxy.getInstance().bind(
											SignPopupToActivity.this,
											WeiBoType.Tencent);
								} else if (arg1 == -2) {
									tweibo_CB.setChecked(false);
								}

							}
						}).show();

			}
			
			break;
		}

	}

	 
	/**
	 * Result of WeiboPoxy.bind, which receives this activity; any type other than Tencent is
	 * treated as Sina.
	 */
	public void onSucess(WeiBoType type) {

		if (type == WeiBoType.Tencent) {
			tweibo_CB.setChecked(true);
			showToast("绑定腾讯微博成功");
		} else {
			showToast("绑定新浪微博成功");
			xweibo_CB.setChecked(true);
		}

	}

	 
	/**
	 * Failure and cancel both leave the matching box unchecked.
	 */
	public void onFaile(WeiBoType type) {
		if (type == WeiBoType.Tencent) {
			tweibo_CB.setChecked(false);
		} else {
			xweibo_CB.setChecked(false);
		}
	}

	 
	public void onCancel(WeiBoType type) {
		if (type == WeiBoType.Tencent) {
			tweibo_CB.setChecked(false);
		} else {
			xweibo_CB.setChecked(false);
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
