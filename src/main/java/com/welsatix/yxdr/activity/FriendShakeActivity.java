/*
 * Shake-to-find-a-user screen: while the screen is resumed, an accelerometer listener reacts to a
 * shake by animating the shake image, playing a sound and asking SearchFriendControl for a
 * matching user. The isRequest flag gates this, so shakes that arrive before the search callback
 * returns are only logged. On success the first UserInfo fills the result panel, and its avatar
 * and level icons are downloaded through ImageLoader and applied on the UI thread. The add-friend
 * button and a tap on the panel then act on the userID and userName kept from that result. The
 * listener is set in onResume and removed in onPause, so shakes are handled only while the screen
 * is in front.
 */
package com.welsatix.yxdr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.utils.MediaPlayer;
import com.welsatix.utils.UserLogs;
import com.welsatix.utils.sensor.AcceleratorSensor;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.model.UserInfo;
import com.welsatix.yxdr.tools.LoadingDialog;

import java.util.ArrayList;

/**
 * 摇一摇
 *
 */
public class FriendShakeActivity extends BaseActivity {
	/**
	 * Result panel; each new shake hides it, and the avatar step of a successful search shows it
	 * again.
	 */
	private LinearLayout resultLayOut;
	private ImageView imgaeView;
	private ImageView smallimageView;
	private ImageView imageShake;
	private TextView nameTv;
	private TextView levelTv;
	private TextView photoTv;
	private TextView blogTv;
	private TextView playGameTv;
	private TextView signTv;
	private LinearLayout layoutshake;
	private Button addFriendBtn;
	/**
	 * True from the start of a shake search until its onSuccess or onFailed runs; while it is
	 * true, onShake does nothing but log.
	 */
	private boolean isRequest;
	/**
	 * Taken from the most recent result and read by the click listeners only when clicked, so a
	 * newer shake changes which user they act on.
	 */
	private String userID;
	/**
	 * Loading dialog shown while an add-friend request runs; both request callbacks dismiss it.
	 */
	private Dialog dialog;
	private String userName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_shake);
		init();
		// Writes one visit record per creation of this screen.
		UserLogs.writeToCsv(UserLogs.Act.浏览摇一摇);

	}

	public void init() {
		resultLayOut = (LinearLayout) findViewById(R.id.shake_reslut_layout);
		imgaeView = (ImageView) findViewById(R.id.shake_user_icon);
		nameTv = (TextView) findViewById(R.id.shake_name_tv);
		levelTv = (TextView) findViewById(R.id.shake_lv);
		smallimageView = (ImageView) findViewById(R.id.shake_lv_icon);
		photoTv = (TextView) findViewById(R.id.shake_photo_tv);
		blogTv = (TextView) findViewById(R.id.shake_blog_tv);
		playGameTv = (TextView) findViewById(R.id.shake_play_tv);
		signTv = (TextView) findViewById(R.id.shake_sign_tv);
		progressBar = (ProgressBar) findViewById(R.id.progress_small);
		addFriendBtn = (Button) findViewById(R.id.shake_add_friend);
		imageShake = (ImageView) findViewById(R.id.imageshake);
		layoutshake = (LinearLayout) findViewById(R.id.layout_progress);
		// Sets up the sensor that onResume reads through getInstance, and onCreate always runs
		// before onResume.
		AcceleratorSensor.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is set on each resume and removed again in onPause.
		AcceleratorSensor.getInstance().setSensorListener(
				new AcceleratorSensor.AccelerateListener() {

					public boolean onShake() {
						// Shakes during a pending search are dropped rather than queued; both
						// branches return false.
						if (isRequest) {
							Log.e("cw", "shake quit");
						} else {
							// Hide the previous result before the new search. It becomes visible
							// again when the avatar download ends or there is no avatar.
							resultLayOut.setVisibility(View.INVISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									FriendShakeActivity.this, R.anim.anim_shake);
							imageShake.startAnimation(animation);
							MediaPlayer
									.getInstance(FriendShakeActivity.this)
									.playSound(R.raw.shake_sound, (float) (0.5),
											0);
							// Set before refreshControl so that a second shake during this request
							// reaches the guard above.
							isRequest = true;
							// The progress layout stays visible until the success path or onFailed
							// hides it.
							layoutshake.setVisibility(View.VISIBLE);
							refreshControl();

						}
						return false;
					}

				});
	}

	@Override
	protected void onPause() {
		AcceleratorSensor.getInstance().unRegisterListener();
		super.onPause();
	}

	/**
	 * Runs one shake search and turns its callback into UI state: the progress layout, the result
	 * panel, the isRequest flag and both click listeners.
	 */
	private void refreshControl() {
		SearchFriendControl.getInstance().searchUserWithShake(
				new ModelCallback() {

					public void onSuccess(Object model) {
						Log.i("cw", model.toString());
						// A result whose string form is "[]" counts as no match: progress is
						// hidden, the flag is cleared and a toast is shown. Any other result is
						// cast to an ArrayList of UserInfo.
						if ("[]".equals(model.toString())) {
							layoutshake.setVisibility(View.INVISIBLE);
							isRequest = false;
							Toast.makeText(FriendShakeActivity.this,
									"搜索失败 ...", Toast.LENGTH_SHORT).show();
						} else {
							// Cleared before the views are filled, so another shake can start
							// while the icons are still downloading.
							isRequest = false;
							ArrayList<UserInfo> user = (ArrayList<UserInfo>) model;
							if (user.size() > 0) {
								// Only the first user in the list is shown.
								UserInfo u = user.get(0);
								final String userUrl = u.getIcon();
								userID = u.getUserId();
								final String levelUrl = u.getLevelicon();
								userName = u.getUserName();
								String level = u.getLevel();
								String photoCount = u.getPhotoCount();
								String blogCount = u.getBlogCount();
								String signCount = u.getSigninCount();
								String gameCount = u.getGameCount();
								String status = u.getFirendStatus();
								// Only the status "friends" disables the button and shows the
								// already-friends background; any other value, null included,
								// enables it.
								if ("friends".equals(status)) {
									addFriendBtn.setEnabled(false);
									addFriendBtn
											.setBackgroundResource(R.drawable.friend_already);
								} else {
									addFriendBtn.setEnabled(true);
									addFriendBtn
											.setBackgroundResource(R.drawable.bt_add_friend);
								}
								Log.e("cw", userUrl + " " + levelUrl + " "
										+ userName + " " + level + " "
										+ signCount + " " + gameCount);

								// The result panel is made visible when this download succeeds or
								// fails, or at once when userUrl is null.
								if (userUrl != null) {
									// Both download callbacks apply their view changes through
									// runOnUiThread, and both end by showing the panel with the
									// enter animation, so a failed avatar still shows the user's
									// data with an empty image.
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
															Animation anim = AnimationUtils
																	.loadAnimation(
																			FriendShakeActivity.this,
																			R.anim.anim_layout_enter);
															resultLayOut
																	.startAnimation(anim);
															layoutshake
																	.setVisibility(View.INVISIBLE);
															resultLayOut
																	.setVisibility(View.VISIBLE);
														}
													});

												}

												@Override
												public void onFailed(
														int responseCode,
														String errorMessage) {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															imgaeView.setImageDrawable(null);
															Animation anim = AnimationUtils
																	.loadAnimation(
																			FriendShakeActivity.this,
																			R.anim.anim_layout_enter);
															resultLayOut
																	.startAnimation(anim);
															layoutshake
																	.setVisibility(View.INVISIBLE);
															resultLayOut
																	.setVisibility(View.VISIBLE);
														}
													});
												}
											});
								} else {
									imgaeView.setImageDrawable(null);
									layoutshake.setVisibility(View.INVISIBLE);
									resultLayOut.setVisibility(View.VISIBLE);
								}
								// A failed level-icon download leaves whatever level icon was
								// shown before.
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
								// A null field keeps the text from the previous result, so stale
								// values can stay on screen beside new ones.
								if (userName != null) {
									nameTv.setText(userName);
								}
								if (level != null) {
									// For example, a level of "12" is shown as "LV 12".
									levelTv.setText("LV " + level);
								}
								if (signCount != null) {
									signTv.setText("签到:(" + signCount + ")");
								}
								if (gameCount != null) {
									playGameTv.setText("开通游戏:(" + gameCount
											+ ")");
								}
								if (photoCount != null) {
									photoTv.setText("照片:(" + photoCount + ")");
								}
								if (signCount != null) {
									signTv.setText("签到:(" + signCount + ")");
								}
								if (blogCount != null) {
									blogTv.setText("日志:(" + blogCount + ")");
								}
							}
							// Replaced after each successful search; userID and userName are read
							// when the button is clicked, not when this listener is set.
							addFriendBtn
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog = LoadingDialog.showDialog(
													FriendShakeActivity.this,
													"请稍候...", true);
											Log.e("cw", "user" + userID);
											final Button b = (Button) v;
											// The button stays disabled for the whole request.
											// Only a failure enables it again; on success it keeps
											// the already-friends background.
											b.setEnabled(false);
											SearchFriendControl.getInstance()
													.reqAddFriend(
															userID,
															userName,
															new BaseCallback() {

																@Override
																public void onSuccess(
																		Object model) {
																	dialog.dismiss();
																	MobclickAgent
																			.onEvent(
																					FriendShakeActivity.this,
																					"friend_add");
																	// The model is read as a points string. "0" gives
																	// the plain success toast, and any other value, for
																	// example "5", adds "获得5积分" to it.
																	String str_ex = (String) model;
																	if (!str_ex
																			.equals("0"))
																		Toast.makeText(
																				FriendShakeActivity.this,
																				"添加好友成功，获得"
																						+ str_ex
																						+ "积分",
																				Toast.LENGTH_SHORT)
																				.show();
																	else
																		Toast.makeText(
																				FriendShakeActivity.this,
																				"添加好友成功",
																				Toast.LENGTH_SHORT)
																				.show();
																	b.setBackgroundResource(R.drawable.friend_already);
																}

																@Override
																public void onFailed(
																		BaseCallback.Status status,
																		String message) {
																	dialog.dismiss();
																	Toast.makeText(
																			FriendShakeActivity.this,
																			"添加失败",
																			Toast.LENGTH_SHORT)
																			.show();
																	b.setEnabled(true);
																}
															});

										}
									});
							Log.e("cw", " shake success");
							// Tapping the panel opens TaSpaceActivity for the latest userID,
							// passed in the "id" extra.
							resultLayOut.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(
											FriendShakeActivity.this,
											TaSpaceActivity.class);
									i.putExtra("id", userID);
									startActivity(i);
								}
							});
						}
					}

					// Clears the flag, shows the server message and hides progress; the result
					// panel stays hidden because onShake already hid it.
					public void onFailed(BaseCallback.Status status, String message) {
						Log.e("cw", "shake fail" + message);
						isRequest = false;

						Toast.makeText(FriendShakeActivity.this, message,
								Toast.LENGTH_SHORT).show();
						layoutshake.setVisibility(View.INVISIBLE);
					}

					// Cached results are only logged and never change the screen.
					public void cacheCall(Object cacheModel) {
						Log.e("cw", "shake cacheCall");

					}
				});
	}

}
