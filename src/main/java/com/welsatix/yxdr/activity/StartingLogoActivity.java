/*
 * Splash screen that shows the app version and an optional remote logo while it waits for a
 * logged-in user. onCreate requests the logo data, may start a Weibo re-login, and schedules
 * waitLogin on a handler tied to the main thread. waitLogin checks the application's current user
 * every WAIT_STEP ms until one appears or WAIT_TIMES checks pass. It then opens the main screen or
 * the selection page. onDestroy removes the pending check so a finished splash starts nothing
 * further.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.utils.DeviceInfo;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.UpdateVersionsControl;

import java.util.Map;

/**
 * 启动页: 显示logo和版本, 等待自动登录, 已登录进入主界面, 否则进入选择页
 */
public class StartingLogoActivity extends Activity {

	/** 每次检查登录的间隔和最多检查的次数 */
	private static final int WAIT_STEP = 500;
	/**
	 * With 500 ms steps and 20 checks, the splash waits at most about 10 seconds. waited counts
	 * from 1 to 20, and the 20th check, at 10000 ms, moves on even without a user.
	 */
	private static final int WAIT_TIMES = 20;

	/**
	 * Created with the activity on the main thread, so posted work such as setting the logo image
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private ImageView logoImg;
	private int waited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starting_logo);
		logoImg = (ImageView) findViewById(R.id.logo_img);
		((TextView) findViewById(R.id.tv_version)).setText("V" + DeviceInfo.getAppVersionName(this));
		// Both the cached and the fresh logo data go to showLogo, so a cached logo can appear
		// before the request returns. A failure leaves the layout's default image.
		UpdateVersionsControl.getInstance().reqLogo(new ModelCallback() {
			@Override
			public void onSuccess(Object model) {
				showLogo((Map<String, String>) model);
			}

			@Override
			public void cacheCall(Object model) {
				showLogo((Map<String, String>) model);
			}

			@Override
			public void onFailed(Status status, String message) {
			}
		});
		// 自动登录只用保存的账号, 微博账号登录的用户在这里用微博再次登录
		if (YXDRApplication.getInstance().getCurrentUser() == null && WeiboPoxy.getInstance().getLoginStatus()) {
			// The reply is ignored here; only the user check in waitLogin decides where the splash
			// goes.
			OFHttpProxy.getInstance().weiboLogin(WeiboPoxy.getInstance().getLoggedinUser().getUser_id() + "",
					new HttpCallback() {
						@Override
						public void onResponse(int statusCode, byte[] content) {
						}
					});
		}
		handler.postDelayed(waitLogin, WAIT_STEP);
	}

	private void showLogo(Map<String, String> logo) {
		// With no map or no logo URL, the layout's image is kept.
		if (logo == null || logo.get(UpdateVersionsControl.LOGO_URL) == null) {
			return;
		}
		ImageLoader.downLoad(logo.get(UpdateVersionsControl.LOGO_URL), new ImageLoader.DownloadCallback() {
			@Override
			public void onSuccess(final String path) {
				// The image is set through the main-thread handler rather than directly inside the
				// download callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						logoImg.setImageURI(Uri.parse(path));
					}
				});
			}

			@Override
			public void onFailed(int statusCode, String filepath) {
			}
		});
	}

	private final Runnable waitLogin = new Runnable() {
		@Override
		public void run() {
			boolean loggedin = YXDRApplication.getInstance().getCurrentUser() != null;
			// Because waited is pre-incremented, the limit counts finished checks. A found user
			// skips the limit entirely.
			if (!loggedin && ++waited < WAIT_TIMES) {
				handler.postDelayed(this, WAIT_STEP);
				return;
			}
			Intent intent;
			if (loggedin) {
				// 上传上次使用以来记录的日志
				UserLogs.upLoadUserLogs();
				// 通知进入时交给主界面打开消息
				intent = new Intent(StartingLogoActivity.this, YXDRActivity.class);
				// Extras of the launching intent are passed on, so data from a notification
				// reaches the main screen.
				intent.putExtras(getIntent());
			} else {
				intent = new Intent(StartingLogoActivity.this, StartingSelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Removing the pending check stops it from opening a screen after the splash is gone, for
		// example when the user backs out early.
		handler.removeCallbacks(waitLogin);
		super.onDestroy();
	}
}
