/*
 * Runs the account settings screen: it loads the current user, shows the nickname, account name,
 * email, avatar, level progress, sex and the bind state of the two weibo types, and lets the user
 * edit these through numbered dialogs built in onCreateDialog. Every successful edit hides
 * contentLL and calls user.load(loadCB). When the load succeeds, loadCB runs refreshUI, which
 * reads the current user again, redraws the fields and shows contentLL. A new avatar goes from
 * camera or gallery to RotateImageActivity and then to an upload in onActivityResult, with
 * fileName carrying the image path between these steps. The screen also receives weibo bind
 * results, checks for updates, logs out and opens the level and about screens.
 */
package com.welsatix.yxdr.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.share.WeiBoType;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.ImageUtils;
import com.welsatix.utils.Validater;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NotificationControl;
import com.welsatix.yxdr.control.UpdateVersionsControl;
import com.welsatix.yxdr.control.UserInfoControl;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.view.SpaceView;

import java.io.File;
import java.util.HashMap;

public class AccountActivity extends BaseActivity implements View.OnClickListener, WeiboPoxy.AuthCallback {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog. They must stay distinct, because the
	 * Activity caches one dialog per id.
	 */
	private final int CHOOSE_IMAGE_DIALOG = 10;
	private final int UPDATE_NAME_DIALOG = 11;
	private final int UPDATE_LOCATION_DIALOG = 12;
	private final int UPDATE_PASSWORD_DIALOG = 14;
	private final int UPDATE_PHONE_DIALOG = 15;
	private final int UPDATE_EMAIL_DIALOG = 16;
	private final int UPDATE_USER_NAME_DIALOG_PASSWORD = 17;
	private final int UPDATE_USER_NAME_DIALOG = 18;

	/**
	 * Inclusive bounds on the new password in both password dialogs: 5 or 13 characters are
	 * rejected, and 6 through 12 pass.
	 */
	private final int PASSWORD_LENGTH_MIN = 6;
	private final int PASSWORD_LENGTH_MAX_PASS9 = 12;

	public static final int RESULT_LOGOUT = 100;
	private Button updateAvatarBtn;
	private ImageView avatarIV;
	private RadioButton maleRB;
	private RadioButton femaleRB;
	private RadioGroup sexGroup;
	private TextView nameTV;
	private TextView logoutTV;
	private TextView levelTV;
	private TextView viewLevelTV;
	private TextView phoneTV;
	private TextView emailTV;
	private TextView updatePasswordTV;
	private ProgressBar levelProgressBar;
	private TextView levelProgressTV;
	private TextView updateTV;
	private TextView aboutme;

	/**
	 * The logged-in user. It is read again in refreshUI and onActivityResult, and every refresh
	 * goes through user.load(loadCB).
	 */
	private User user;
	private LinearLayout contentLL;
	private TextView usernameTV;
	private ImageView usernameArrow;

	private LinearLayout emailLL;
	private LinearLayout passwordLL;
	/**
	 * Image path for the avatar flow. It is first set to the camera cache file when the chooser
	 * dialog is created, then replaced by the rotated image's path just before upload.
	 */
	private String fileName;
	private View nameLineView;
	private LinearLayout tweiboLL;
	private TextView tweiboTV;
	private LinearLayout xweiboLL;
	private TextView xweiboTV;
	private ImageView tweiboIV;
	private ImageView xweiboIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settings);
		this.findViews();
		// Content stays hidden until the first load succeeds, so empty fields are never shown;
		// refreshUI makes it visible.
		user = OFHttpProxy.getInstance().getCurrentUser();
		if (user != null) {
			contentLL.setVisibility(View.GONE);
			user.load(loadCB);
		}
		// Called even when user is null; in that case, or when a password is already set, it does
		// nothing.
		updateAccount();

	}

	/**
	 * 用于用户游客登录，设置密码
	 *
	 */
	private void updateAccount() {
		// A guest account without a password is sent through RegistDialog. Success redraws the
		// screen, and failure finishes this activity.
		if (user != null && !user.hasSetPassWord()) {
			RegistDialog rd = new RegistDialog(this, new RegistDialog.LoginListener() {

				@Override
				public void onSuccess() {
					refreshUI();
				}

				@Override
				public void onFailed() {
					finish();
				}
			});
			rd.show();

		}
	}

	private void refreshUI() {
		// Reads the current user again so the fields reflect the latest load. With no user nothing
		// is drawn, and contentLL keeps whatever visibility it had.
		user = OpenFeintInternal.getInstance().getCurrentUser();
		if(user != null){
		// A non-empty account name means the account is activated, so the row becomes plain text
		// with no click, selector or arrow, and the email and password rows appear. Otherwise the
		// row reads "Activate account" and is clickable, which opens a username dialog from
		// onClick.
		if (!TextUtils.isEmpty(user.accountName())) {
			usernameTV.setText("用户名：" + user.accountName());
			usernameTV.setOnClickListener(null);
			usernameTV.setBackgroundResource(0);
			usernameArrow.setVisibility(View.GONE);
			emailLL.setVisibility(View.VISIBLE);
			passwordLL.setVisibility(View.VISIBLE);
			nameLineView.setVisibility(View.VISIBLE);
		} else {
			usernameTV.setText("激活账号");
			usernameTV.setBackgroundResource(R.drawable.setting_list_selector);
			usernameArrow.setVisibility(View.VISIBLE);
			usernameTV.setOnClickListener(this);
			emailLL.setVisibility(View.GONE);
			passwordLL.setVisibility(View.GONE);
			nameLineView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(user.email())) {
			emailTV.setText("邮箱：" + user.email());
		} else {
			emailTV.setText("邮箱");
		}
		avatarIV.setImageURI(Uri.parse(user.profilePictureUrl));
		nameTV.setText("昵称：" + user.name);
		// The max is the experience needed for the next level. The label reads both values back
		// from the bar, and ProgressBar clamps progress to max, so 120 experience against a max of
		// 100 shows "100/100".
		levelProgressBar.setMax(user.experience_next_level());
		levelProgressBar.setProgress(user.experience());
		levelProgressTV.setText(levelProgressBar.getProgress() + "/" + levelProgressBar.getMax());

		Log.d("tagA", user.sex() + "----");

		// Sex code 0 checks female and 1 checks male; any other value leaves both buttons
		// unchecked. On the first call no listener is attached yet, so restoring the stored value
		// sends no update. On later calls the previous listener is still attached, but it fires
		// only if the checked button actually changes.
		if (user.sex() == 0) {
			femaleRB.setChecked(true);
		} else if (user.sex() == 1) {
			maleRB.setChecked(true);
		}
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button back to the same codes read above: male_rb sends "1" and
				// female_rb sends "0".
				switch (checkedId) {
				case R.id.male_rb:
					updateSex("1");
					break;

				case R.id.female_rb:
					updateSex("0");
					break;

				default:
					break;
				}
			}
		});

		levelTV.setText("Lv. " + user.level());
		Log.d("tagA", user.profilePictureUrl);
		ImageUtils.setImageView(avatarIV, user.profilePictureUrl, this);

		contentLL.setVisibility(View.VISIBLE);
		} 
	}

	/**
	 * Must run after setContentView. findHeaderViews comes first because it supplies titleTV,
	 * which is used below. All clickable rows route to this activity's onClick.
	 */
	private void findViews() {
		findHeaderViews();
		
		tweiboLL = (LinearLayout) findViewById(R.id.tweibo_ll);
		tweiboTV = (TextView) findViewById(R.id.tweibo_tv);
		
		xweiboLL = (LinearLayout) findViewById(R.id.xweibo_ll);
		xweiboTV = (TextView) findViewById(R.id.xweibo_tv);
		
		tweiboIV = (ImageView) findViewById(R.id.tweibo_check);
		xweiboIV = (ImageView) findViewById(R.id.xweibo_check);
		avatarIV = (ImageView) findViewById(R.id.avatar_iv);
		usernameArrow = (ImageView) findViewById(R.id.username_arrow);
		updateAvatarBtn = (Button) findViewById(R.id.update_avatar_btn);
		levelTV = (TextView) findViewById(R.id.level_tv);
		levelProgressBar = (ProgressBar) findViewById(R.id.level_progress);
		levelProgressTV = (TextView) findViewById(R.id.level_progress_tv);
		maleRB = (RadioButton) findViewById(R.id.male_rb);
		femaleRB = (RadioButton) findViewById(R.id.female_rb);

		nameTV = (TextView) findViewById(R.id.name_tv);
		usernameTV = (TextView) findViewById(R.id.username_tv);

		contentLL = (LinearLayout) findViewById(R.id.content_ll);

		updatePasswordTV = (TextView) findViewById(R.id.update_password_tv);
		phoneTV = (TextView) findViewById(R.id.phone_tv);
		emailTV = (TextView) findViewById(R.id.email_tv);
		logoutTV = (TextView) findViewById(R.id.logout_tv);
		viewLevelTV = (TextView) findViewById(R.id.view_level_tv);
		sexGroup = (RadioGroup) findViewById(R.id.sex_rg);

		emailLL = (LinearLayout) findViewById(R.id.email_ll);
		passwordLL = (LinearLayout) findViewById(R.id.password_ll);

		updateTV = (TextView) findViewById(R.id.view_update_tv);
		aboutme = (TextView) findViewById(R.id.about_tv);

		nameLineView = findViewById(R.id.name_line);
		updateTV.setOnClickListener(this);
		aboutme.setOnClickListener(this);

		updateAvatarBtn.setOnClickListener(this);
		tweiboLL.setOnClickListener(this);
		xweiboLL.setOnClickListener(this);
		avatarIV.setOnClickListener(this);
		phoneTV.setOnClickListener(this);
		nameTV.setOnClickListener(this);
		updatePasswordTV.setOnClickListener(this);
		emailTV.setOnClickListener(this);
		viewLevelTV.setOnClickListener(this);
		logoutTV.setOnClickListener(this);

		titleTV.setText("设置");

		// Asks for the bind state asynchronously. For each type a null URL is drawn as bound with
		// the check icon, and a non-null URL as unbound. On failure only a toast appears, and the
		// rows keep their layout defaults.
		WeiboPoxy.getInstance().getBindStatus(new WeiboPoxy.WeiboStatusCallback() {

			@Override
			public void onSucess(String sinaUrl, String txUrl) {
				if(txUrl==null){
					tweiboTV.setText("已绑定 ");
					tweiboIV.setImageResource(R.drawable.weibocheck);
				}else{
					tweiboTV.setText("未绑定");
					tweiboIV.setImageResource(R.drawable.weibuncheck);
				}
				if(sinaUrl==null){
					xweiboIV.setImageResource(R.drawable.weibocheck);
					xweiboTV.setText("已绑定");
					
				}else{
					xweiboIV.setImageResource(R.drawable.weibuncheck);
					xweiboTV.setText("未绑定");
					
				}
			}

			@Override
			public void onFaile(String sinaUrl) {
				showToast("获取微博绑定状态失败！");
		}
		});

	}

	/**
	 * 设置性别
	 */
	private void updateSex(String sex) {
		// Sends the sex code to the server. On success it reloads the user, hiding content until
		// refreshUI redraws it. On failure it only shows the server message, and the radio
		// selection stays as the user left it.
		Log.d("tagA", "updateSex:" + sex);
		UserInfoControl.getInstance().reqSetSex(sex, new BaseCallback() {

			@Override
			public void onSuccess(Object model) {
				showToast("性别修改成功");
				contentLL.setVisibility(View.GONE);
				user.load(loadCB);
			}

			@Override
			public void onFailed(BaseCallback.Status status, String message) {
				showServerToast(status, message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dialogs open through showDialog, so the Activity builds each id's dialog once in
		// onCreateDialog and reuses that instance afterwards.
		switch (v.getId()) {
		case R.id.avatar_iv:
		case R.id.update_avatar_btn:
			showDialog(CHOOSE_IMAGE_DIALOG);
			break;
		case R.id.username_tv:
			// username_tv only has a listener while the account name is empty. A user who already
			// has a password gets the variant that also asks for the old password.
			if (user.hasSetPassWord()) {
				showDialog(UPDATE_USER_NAME_DIALOG_PASSWORD);
			} else {
				showDialog(UPDATE_USER_NAME_DIALOG);
			}
			break;
		case R.id.name_tv:
            showDialog(UPDATE_NAME_DIALOG);
            break;
		case R.id.location_tv:
			showDialog(UPDATE_LOCATION_DIALOG);
			break;
		case R.id.update_password_tv:
			showDialog(UPDATE_PASSWORD_DIALOG);
			break;
		case R.id.phone_tv:
			showDialog(UPDATE_PHONE_DIALOG);
			break;
		case R.id.email_tv:
			showDialog(UPDATE_EMAIL_DIALOG);
			break;
		case R.id.xweibo_ll:
			// If Sina is bound, the user confirms and then it is unbound; on success the weibo
			// session is also logged out before the row is reset. If it is not bound, bind starts
			// with this activity as the AuthCallback, so the result arrives in onSucess, onFaile
			// or onCancel below.
			if(WeiboPoxy.getInstance().isBindSina()){
				DialogCreator.createAlertDialog(AccountActivity.this, "温馨提示", "是否解除微博绑定",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which==Dialog.BUTTON_POSITIVE){
									WeiboPoxy.getInstance().unbind(WeiBoType.Sina, new WeiboPoxy.UnbindCallback() {
										
										@Override
										public void onSucess(WeiBoType type) {
											WeiboPoxy.getInstance().logout();
											xweiboTV.setText("未绑定");
											xweiboIV.setImageResource(R.drawable.weibuncheck);
											showToast("解绑微博成功");
										}
										
										@Override
										public void onFaile(WeiBoType type) {
											showToast("解绑微博失败");
										}
									});
								}
							}
						}).show();
			}else{
				WeiboPoxy.getInstance().bind(this, WeiBoType.Sina);
				
			}
			
			break;
		case R.id.tweibo_ll:
			// Same flow for Tencent, except that a successful unbind does not call
			// WeiboPoxy.logout.
			if(WeiboPoxy.getInstance().isBindTencnt()){
				DialogCreator.createAlertDialog(AccountActivity.this, "温馨提示", "是否解除微博绑定",
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==Dialog.BUTTON_POSITIVE){
							WeiboPoxy.getInstance().unbind(WeiBoType.Tencent, new WeiboPoxy.UnbindCallback() {
								
								@Override
								public void onSucess(WeiBoType type) {
									
									tweiboTV.setText("未绑定");
									tweiboIV.setImageResource(R.drawable.weibuncheck);
									showToast("解绑微博成功");
								}
								
								@Override
								public void onFaile(WeiBoType type) {
									showToast("解绑微博失败");
								}
							});
						}
					}
				}).show();
			}else{
				WeiboPoxy.getInstance().bind(this, WeiBoType.Tencent);
					}
			break;
		case R.id.view_level_tv:
			Log.d("tagA", "asas");
			Intent intent = new Intent(this, ViewLevelActivity.class);
			startActivity(intent);
			break;

		case R.id.view_update_tv:
			// Not focusable while the version request is outstanding; both callbacks make it
			// focusable again.
			updateTV.setFocusable(false);
			UpdateVersionsControl.getInstance().reqVersions(new ModelCallback() {
				
				@Override
				public void onSuccess(Object model) {
					HashMap<String, String> hashMap = (HashMap<String, String>) model;
					String versionsName = hashMap.get("version_name");
					// Integer.valueOf throws NumberFormatException if version_code is missing or
					// not numeric. updateApp receives the name and derives its own code through
					// NotificationControl.versionCode.
					int versionsCode = Integer.valueOf(hashMap.get("version_code"));
					
					// No dialog is shown if the activity is already finishing, but focus is
					// restored either way.
					if (!isFinishing()) {							
						updateApp(versionsName, versionsCode);
					}
					updateTV.setFocusable(true);
				}
				
				@Override
				public void onFailed(BaseCallback.Status status, String message) {
					updateTV.setFocusable(true);
					if (message == null) {
						message = "检查更新失败";
					}
					showToast(message);
				}

				@Override
				public void cacheCall(Object cacheModel) {
				}
			});
			break;
		case R.id.logout_tv:
			// The confirm listener sends the logout request. On success the weibo session is
			// cleared and exit(2), inherited from the base activity, is called; on failure only
			// the server message is shown.
			DialogCreator.createAlertDialog(AccountActivity.this, "注销", "您确定要注销吗？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UserInfoControl.getInstance().reqLogout(new BaseCallback() {
								@Override
								public void onSuccess(Object model) {
									WeiboPoxy.getInstance().logout();
									exit(2);
								}

								@Override
								public void onFailed(BaseCallback.Status status, String message) {
									showServerToast(status, message);
								}
							});
						}
					}).show();
			break;

		case R.id.about_tv:
			startActivity(new Intent(this, AboutActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 更新App
	 */
	private void updateApp(String versionsName, int versionsCode) {
		// Compares the installed package's versionCode with the code derived from the server's
		// version name. Equal or higher shows "already up to date"; lower offers a download. For
		// example, installed 12 against a server name that maps to 13 offers the download.
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = this.getApplicationContext().getPackageManager().getPackageInfo("com.welsatix.yxdr", PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int n_newVerCode = NotificationControl.versionCode(versionsName);
		if (pkgInfo.versionCode >= n_newVerCode) {
			AlertDialog.Builder b = new AlertDialog.Builder(AccountActivity.this);
			b.setTitle("版本更新");
			b.setMessage("您的示例应用已是最新版本");
			b.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			b.show();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(AccountActivity.this);
			b.setTitle("版本更新");
			b.setMessage("示例应用客户端升级到V." + versionsName
					+ "，快去体验吧");
			b.setNegativeButton("取消", null);
			b.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
								Log.e("tagB","下载地址＝"+getDownloadString(versionsName));
								downloadApk(getDownloadString(versionsName),AccountActivity.this);
						}
					});
			b.show();
			}
	}
	
	
	/**
	 * Joins the base URL from NotificationControl, "gamemaster_V", the version name, "_", the app
	 * store string and ".apk". For name "1.2" and store "s" this gives base +
	 * "gamemaster_V1.2_s.apk". No separator is inserted, so the base must end with one.
	 */
	public String getDownloadString(String newVerName){
		String loacalDownStr = NotificationControl.getDownloadUrl();
		return loacalDownStr +"gamemaster_V"+newVerName+"_"+OFHttpProxy.getInstance().getAppStore()+".apk";
	}

	/**
	 * Hands the URL to an ACTION_VIEW intent and lets whichever app handles it do the download.
	 * Any exception, such as ActivityNotFoundException when no handler exists, shows an "update
	 * failed" toast. A null context does nothing.
	 */
	public void downloadApk(String uriString,Context context){
		try{
			Intent i = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse(uriString);
			i.setData(uri);
			Log.e("tagC","uri "+uri);
			if(context!=null){
				context.startActivity(i);
			}
		}catch(Exception e){
			Toast.makeText(AccountActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "返回首页").setIcon(R.drawable.menu_home);
		menu.add(0, 3, 0, "退出").setIcon(R.drawable.menu_exit);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == CHOOSE_IMAGE_DIALOG) {
			// fileName is recorded here as the path the camera is given to write to.
			// onActivityResult's TAKE_PICTURE case reads it back.
			File file = new File(Const.getPhotoCacheName());
			fileName = file.getAbsolutePath();
			dialog = DialogCreator.chooseAvatar(this, file, "上传头像");
		} else {
			dialog = new Dialog(this, R.style.dialog);
		}
		switch (id) {
		case UPDATE_NAME_DIALOG:
			dialog.setContentView(R.layout.account_update_name);
			DialogCreator.setDimAmount(dialog, 0.5f);
			// Views are final locals so the anonymous listeners can capture them. dialog1 through
			// dialog4 exist for the same reason, because dialog itself is reassigned.
			final EditText nameET = (EditText) dialog.findViewById(R.id.name_et);
			Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
			final Dialog dialog1 = dialog;
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = nameET.getText().toString();
					if (TextUtils.isEmpty(name)) {
						showToast("请输入昵称");
					} else {
						UserInfoControl.getInstance().reqSetName(name, new BaseCallback() {
							@Override
							public void onSuccess(Object model) {
								// The model is the number of points awarded, as a string. "0"
								// gives a plain success toast, while "5" gives "nickname changed,
								// earned 5 points".
								String str_ex = (String) model;
								if (!str_ex.equals("0")) {
									showToast("昵称修改成功，获得" + str_ex + "积分");
								} else {
									showToast("昵称修改成功");
								}
								dialog1.dismiss();
								contentLL.setVisibility(View.GONE);
								user.load(loadCB);
							}

							@Override
							public void onFailed(BaseCallback.Status status, String message) {
								showServerToast(status, message);
							}
						});
					}
				}
			});
			dialogCancelListener(dialog);
			// The cached dialog is reused on the next showDialog, so its input is cleared on every
			// dismissal.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					nameET.setText("");
				}
			});
			break;
		case UPDATE_LOCATION_DIALOG:
			break;
		case UPDATE_PASSWORD_DIALOG:
			dialog.setContentView(R.layout.account_update_password);
			DialogCreator.setDimAmount(dialog, 0.5f);
			final EditText oldPasswordET = (EditText) dialog.findViewById(R.id.old_password_et);
			final EditText newPasswordET = (EditText) dialog.findViewById(R.id.new_password_et);
			final EditText confirmPasswordET = (EditText) dialog.findViewById(R.id.confirm_password_et);
			okBtn = (Button) dialog.findViewById(R.id.ok_btn);
			final Dialog dialog2 = dialog;
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String oldPassword = oldPasswordET.getText().toString();
					String newPassword = newPasswordET.getText().toString();
					String confirmPassword = confirmPasswordET.getText().toString();
					// Checks run in order and the first failure wins: missing fields, length
					// outside 6–12, a space, then a confirmation mismatch. A mismatch clears both
					// new-password fields but keeps the old password.
					if (TextUtils.isEmpty(oldPassword)) {
						showToast("请填写所有信息，以更改您的密码");
					} else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
						showToast("请填写所有信息，以更改您的密码");
					} else if (newPassword.length() < PASSWORD_LENGTH_MIN || newPassword.length() > PASSWORD_LENGTH_MAX_PASS9) {
						showToast("您输入的密码应为" + PASSWORD_LENGTH_MIN + "—" + PASSWORD_LENGTH_MAX_PASS9 + "位，" + "请重新输入");
					} else if (newPassword.contains(" ")) {
						showToast("您输入的密码中不能含有空格");
					} else if (!newPassword.equals(confirmPassword)) {
						showToast("您的确认密码错误，请重新输入");
						newPasswordET.setText("");
						confirmPasswordET.setText("");
					} else {
						UserInfoControl.getInstance().reqSetPassWord(oldPassword, newPassword, new BaseCallback() {
							@Override
							public void onSuccess(Object model) {
								showToast("密码修改成功");
								contentLL.setVisibility(View.GONE);
								user.load(loadCB);
								// Dismissing also clears all three fields through the dismiss
								// listener below.
								dialog2.dismiss();
							}

							@Override
							public void onFailed(BaseCallback.Status status, String message) {
								showServerToast(status, message);
							}
						});
					}
				}
			});
			dialogCancelListener(dialog);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					oldPasswordET.setText("");
					newPasswordET.setText("");
					confirmPasswordET.setText("");
				}
			});
			break;
		case UPDATE_PHONE_DIALOG:
			break;
		case UPDATE_EMAIL_DIALOG:
			dialog.setContentView(R.layout.account_update_email);
			DialogCreator.setDimAmount(dialog, 0.5f);
			final EditText passwordET = (EditText) dialog.findViewById(R.id.password_et);
			final EditText emailET = (EditText) dialog.findViewById(R.id.email_et);
			okBtn = (Button) dialog.findViewById(R.id.ok_btn);
			final Dialog dialog3 = dialog;
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String password = passwordET.getText().toString();
					String email = emailET.getText().toString();

					if (TextUtils.isEmpty(password)) {
						showToast("请输入当前密码");
					} else if (TextUtils.isEmpty(email)) {
						showToast("请输入邮箱");
					} else {
						// Validater.validateEMail returns an error message for a bad address;
						// empty means valid.
						String result = Validater.validateEMail(email);
						if (!TextUtils.isEmpty(result)) {
							showToast(result);
						} else {
							UserInfoControl.getInstance().reqSetEmail(password, email, new BaseCallback() {
								@Override
								public void onSuccess(Object model) {
									showToast("邮箱修改成功");
									contentLL.setVisibility(View.GONE);
									user.load(loadCB);
									// The fields are set to null before dismissal; the dismiss
									// listener then sets them to "" anyway.
									passwordET.setText(null);
									emailET.setText(null);
									dialog3.dismiss();
								}

								@Override
								public void onFailed(BaseCallback.Status status, String message) {
									showServerToast(status, message);
								}
							});
						}
					}
				}
			});
			dialogCancelListener(dialog);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					passwordET.setText("");
					emailET.setText("");
				}
			});
			break;
		
		case UPDATE_USER_NAME_DIALOG:
		case UPDATE_USER_NAME_DIALOG_PASSWORD:
			dialog.setContentView(R.layout.account_update_username);
			DialogCreator.setDimAmount(dialog, 0.5f);
			final EditText usernameET = (EditText) dialog.findViewById(R.id.username_et);
			final EditText userOldPasswordET = (EditText) dialog.findViewById(R.id.old_password_et);
			final EditText userNewPasswordET = (EditText) dialog.findViewById(R.id.new_password_et);
			final EditText userConfirmPasswordET = (EditText) dialog.findViewById(R.id.confirm_password_et);
			// In the variant without a password, the password label and old-password field are
			// hidden, so oldPassword is read as empty text.
			if (id == UPDATE_USER_NAME_DIALOG) {
				TextView passwordTV = (TextView) dialog.findViewById(R.id.password_tv);
				passwordTV.setVisibility(View.GONE);
				userOldPasswordET.setVisibility(View.GONE);
			}
			okBtn = (Button) dialog.findViewById(R.id.ok_btn);
			final Dialog dialog4 = dialog;
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String oldPassword = userOldPasswordET.getText().toString();
					String newPassword = userNewPasswordET.getText().toString();
					String confirmPassword = userConfirmPasswordET.getText().toString();

					// An empty old password is rejected only in the PASSWORD variant. Otherwise
					// the checks match the change-password dialog.
					if (TextUtils.isEmpty(oldPassword) && id == UPDATE_USER_NAME_DIALOG_PASSWORD) {
						showToast("请填写所有信息，以激活你的账号");
					} else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
						showToast("请填写所有信息，以激活你的账号");
					} else if (newPassword.length() < PASSWORD_LENGTH_MIN || newPassword.length() > PASSWORD_LENGTH_MAX_PASS9) {
						showToast("您输入的新密码应为" + PASSWORD_LENGTH_MIN + "—" + PASSWORD_LENGTH_MAX_PASS9 + "位，" + "请重新输入");
					} else if (newPassword.contains(" ")) {
						showToast("您输入的密码中不能含有空格");
					} else if (!newPassword.equals(confirmPassword)) {
						showToast("您的确认密码错误，请重新输入");
						userNewPasswordET.setText("");
						userConfirmPasswordET.setText("");
					} else {
						String name = usernameET.getText().toString();
						// The account name is checked only after the passwords pass. Bounds 6 and
						// 20 go to Validater, and a non-empty result is shown as a long toast.
						String result = Validater.validatAccount(name, 6, 20);

						if (!TextUtils.isEmpty(result)) {
							showLongToast(result);
						} else {
							// Sends the account name, the old password (empty in the guest
							// variant), null for the third argument and the new password.
							UserInfoControl.getInstance().activationAccout(name, oldPassword, null, newPassword, new BaseCallback() {

								@Override
								public void onSuccess(Object model) {
									showToast("账号激活成功");
									contentLL.setVisibility(View.GONE);
									dialog4.dismiss();
									user.load(loadCB);
								}

								@Override
								public void onFailed(BaseCallback.Status status, String message) {
									showServerToast(status, message);
								}
							});

						}
					}
				}
			});
			dialogCancelListener(dialog);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only the password fields are cleared on dismiss; usernameET keeps its text
					// for the next time this cached dialog is shown.
					userOldPasswordET.setText("");
					userNewPasswordET.setText("");
					userConfirmPasswordET.setText("");
				}
			});
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Every custom dialog layout must contain cancel_btn. Otherwise findViewById returns null and
	 * setting the listener throws a NullPointerException.
	 */
	private void dialogCancelListener(Dialog dialog) {
		Button cancelBtn;
		cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		final Dialog dialog1 = dialog;
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so cancelling any step ends the avatar flow. TAKE_PICTURE and
		// GET_IMAGE both start RotateImageActivity with ROTATE_IMAGE. Its result carries the final
		// path in the "fileName" extra.
		if (resultCode == RESULT_OK) {
			Intent intent;
			switch (requestCode) {
			// photo taken with the camera
			case DialogCreator.TAKE_PICTURE:
				intent = new Intent(this, RotateImageActivity.class);
				intent.putExtra("fileName", fileName);
				startActivityForResult(intent, DialogCreator.ROTATE_IMAGE);
				break;

			// picture picked from the gallery
			case DialogCreator.GET_IMAGE:
				intent = new Intent(this, RotateImageActivity.class);
				// A gallery pick arrives as a content URI, which SpaceView converts to a file path
				// for the rotate screen.
				intent.putExtra("fileName", SpaceView.getFilePathFromUri(data.getData(), this));
				startActivityForResult(intent, DialogCreator.ROTATE_IMAGE);
				break;

			// rotated image ready for upload
			case DialogCreator.ROTATE_IMAGE:
				final String filePath = data.getExtras().getString("fileName");
				fileName = filePath;
				// progressBar comes from the base activity. It is hidden again in both upload
				// callbacks.
				progressBar.setVisibility(View.VISIBLE);
				user = OFHttpProxy.getInstance().getCurrentUser();
				if (user != null) {

					UserInfoControl.getInstance().reqSetIcon(fileName, new BaseCallback() {
						@Override
						public void onSuccess(Object model) {
							// Same convention as the nickname change: "0" means no points were
							// awarded, and any other value is shown as points earned.
							String str_ex = (String) model;
							progressBar.setVisibility(View.GONE);
							if (!str_ex.equals("0")) {
								showToast("上传成功，获得" + str_ex + "积分");
							} else {
								showToast("上传成功");
							}
							user.load(loadCB);
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							progressBar.setVisibility(View.GONE);
							showServerToast(status, message);
						}
					});
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The shared reload callback. Every edit path hides contentLL before loading, so refreshUI run
	 * from here is what shows the content again.
	 */
	private final User.LoadCB loadCB = new User.LoadCB() {
		@Override
		public void onSuccess() {
			refreshUI();
		}
	};

	@Override
	public void onSucess(WeiBoType type) {
		if(type==WeiBoType.Sina){
			MobclickAgent.onEvent(this, "account_bind_xweibo");
			Toast.makeText(this, "绑定新浪微博成功", Toast.LENGTH_SHORT).show();
			xweiboTV.setText("已绑定");
			xweiboIV.setImageResource(R.drawable.weibocheck);
		}else{
			MobclickAgent.onEvent(this, "account_bind_tweibo");
			Toast.makeText(this, "绑定腾讯微博成功", Toast.LENGTH_SHORT).show();
			tweiboTV.setText("已绑定 ");
			tweiboIV.setImageResource(R.drawable.weibocheck);
		}
	}

	@Override
	public void onFaile(WeiBoType type) {
		Toast.makeText(this, "绑定微博失败", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onCancel(WeiBoType type) {
		showToast("取消了绑定操作");
		
	}

}
