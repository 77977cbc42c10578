/*
 * Signs a user in with name and password, then sends them to the guide or the main screen.
 * onCreate inflates whatever getLayout returns, so a subclass can reuse this flow with its own
 * layout. login checks the two fields, shows a loading dialog and calls the HTTP proxy. The
 * proxy's reply goes either to loggedin or to showError. loggedin is static so other screens can
 * use the same first-run routing, and the back key always returns to the selection page.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.testframework.Test;
import com.welsatix.utils.DeviceInfo;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.BaseControl;
import com.welsatix.yxdr.tools.LoadingDialog;

/**
 * 用户名和密码登录
 */
@Test(value = "登录页")
public class StartingLoginActivity extends Activity {

	/**
	 * Created on the first login attempt and reused for later attempts, so each attempt shows the
	 * same dialog instance.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
	}

	/**
	 * Overridden by the registration screen to swap the layout while keeping this class's view
	 * handling.
	 */
	protected int getLayout() {
		return R.layout.starting_login;
	}

	public void login(View v) {
		String name = ((EditText) findViewById(R.id.et_starting_login_name)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.et_starting_login_password)).getText().toString().trim();
		// Both values are trimmed first, so input of only spaces counts as empty and no request is
		// sent.
		if (name.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (dialog == null) {
			dialog = new LoadingDialog(this, "正在登录，请稍候...");
		}
		dialog.show();
		OFHttpProxy.getInstance().login(name, password, "", new HttpCallback() {
			@Override
			public void onResponse(int statusCode, byte[] content) {
				// The dialog is closed before branching, so both success and failure clear it.
				dialog.dismiss();
				if (statusCode >= 200 && statusCode < 300) {
					loggedin(StartingLoginActivity.this);
				} else {
					showError(statusCode, content);
				}
			}
		});
	}

	protected void showError(int statusCode, byte[] content) {
		// Only 4xx replies show the server's own text: 401 with {"message":"X"} shows X. A 500, or
		// any code outside 400–499, shows the generic network message.
		String message = statusCode >= 400 && statusCode < 500 ? BaseControl.getServerExceptionMessage(content)
				: "网络无法连接或服务器异常！";
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登录后: 本版本第一次登录显示引导, 否则进入主界面
	 */
	static void loggedin(Activity activity) {
		// The key includes the version name, so each new app version shows the guide once even if
		// an earlier version already did.
		String key = "notfirstlogin" + DeviceInfo.getAppVersionName(activity);
		if (AppStorage.getInstance().getData(key, false)) {
			activity.startActivity(new Intent(activity, YXDRActivity.class));
		} else {
			AppStorage.getInstance().putValue(key, true);
			activity.startActivity(new Intent(activity, GuidePlayerActivity.class));
		}
		// The calling screen is finished in both branches, so back does not return to the form.
		activity.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键回到选择页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, StartingSelectActivity.class);
			// The selection page opens without history and is kept out of recents, and this screen
			// finishes, so back leaves the login flow instead of stacking screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
