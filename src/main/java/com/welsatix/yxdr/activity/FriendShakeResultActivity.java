/*
 * Shows one user found by a shake search. A search runs once from onCreate and again on every
 * shake while the screen is resumed, and no flag stops requests from overlapping. From each
 * successful result, the first UserInfo sets the name, level, sign-in and game texts and starts
 * icon downloads, which are applied on the UI thread. userID is kept from the latest result; the
 * add-friend button's handler only logs it.
 */
package com.welsatix.yxdr.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.utils.sensor.AcceleratorSensor;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.model.UserInfo;

import java.util.ArrayList;

/**
 * 摇一摇
 *
 */
public class FriendShakeResultActivity extends BaseActivity {
	private ImageView imgaeView;
	private ImageView smallimageView;
	private TextView nameTv;
	private TextView levelTv;
	private TextView signTv;
	private TextView playGameTv;
	private Button addFriendBtn;
	/**
	 * Holds the user id from the latest successful search; only the add-friend handler reads it.
	 */
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_shake_result);
		init();
		// init must run first, because the search callbacks write to the views that init looks up.
		refreshControl();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every shake calls refreshControl directly, so several searches can be in flight and the
		// one that finishes last fills the views.
		AcceleratorSensor.getInstance().setSensorListener(
				new AcceleratorSensor.AccelerateListener() {

					public boolean onShake() {
						refreshControl();
						return false;
					}

				});
	}

	@Override
	protected void onPause() {
		// Removing the listener here means shakes are not handled while the screen is paused.
		AcceleratorSensor.getInstance().unRegisterListener();
		super.onPause();
	}

	private void refreshControl() {
		SearchFriendControl.getInstance().searchUserWithShake(
				new ModelCallback() {

					public void onSuccess(Object model) {
						// The model is cast to an ArrayList of UserInfo; an empty list leaves
						// every view as it was.
						ArrayList<UserInfo> user = (ArrayList<UserInfo>) model;
						if (user.size() > 0) {
							UserInfo u = user.get(0);
							final String userUrl = u.getIcon();
							userID = u.getUserId();
							final String levelUrl = u.getLevelicon();
							final String userName = u.getUserName();
							String level = u.getLevel();
							String signCount = u.getSigninCount();
							String gameCount = u.getGameCount();
							Log.e("cw", userUrl + " " + levelUrl + " "
									+ userName + " " + level + " " + signCount
									+ " " + gameCount);

							if (userUrl != null) {
								ImageLoader.downLoad(userUrl,
										new ImageLoader.DownloadCallback() {

											@Override
											public void onSuccess(
													final String filePath) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														imgaeView
																.setImageURI(Uri
																		.parse(filePath));
													}
												});

											}

											// A failed icon download clears the previous image.
											@Override
											public void onFailed(
													int responseCode,
													String errorMessage) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														imgaeView.setImageDrawable(null);
													}
												});
											}
										});
							}
							// A failed level-icon download is ignored and the old icon stays.
							if (levelUrl != null) {
								ImageLoader.downLoad(levelUrl,
										new ImageLoader.DownloadCallback() {

											@Override
											public void onSuccess(
													final String filepath) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														smallimageView
																.setImageURI(Uri
																		.parse(filepath));
													}
												});

											}

											@Override
											public void onFailed(
													int responseCode,
													String errorMessage) {
											}
										});
							}
							// A null field keeps the text of an earlier result.
							if (userName != null) {
								nameTv.setText(userName);
							}
							if (level != null) {
								levelTv.setText("LV " + level);
							}
							if (signCount != null) {
								// For example, a signCount of "7" is shown as "签到共7次".
								signTv.setText("签到共" + signCount + "次");
							}
							if (gameCount != null) {
								playGameTv.setText("共开通" + gameCount + "款游戏");
							}
						}
						Log.e("cw", " shake success");

					}

					// On failure only a toast with the message is shown; the views keep the
					// previous result.
					public void onFailed(BaseCallback.Status status, String message) {
						Log.e("cw", "shake fail" + message);
						Toast.makeText(FriendShakeResultActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

					// Cached results are only logged.
					public void cacheCall(Object cacheModel) {
						Log.e("cw", "shake cacheCall");

					}
				});
	}

	private void init() {
		imgaeView = (ImageView) findViewById(R.id.head_iv);
		smallimageView = (ImageView) findViewById(R.id.small_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		levelTv = (TextView) findViewById(R.id.level_tv);
		signTv = (TextView) findViewById(R.id.signup_tv);
		playGameTv = (TextView) findViewById(R.id.game_tv);
		addFriendBtn = (Button) findViewById(R.id.addfriend_btn);
		// The click only logs the current userID and sends no request.
		addFriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("cw", "userid:" + userID);

			}
		});
	}

}
