/*
 * Registration screen built on the login activity. The overridden getLayout gives the inherited
 * onCreate the registration layout. A successful reply uses the same loggedin routing and
 * showError messages as login. regist checks its fields in a fixed order and shows only the first
 * failure, and protocol opens the agreement page and finishes this screen.
 */
package com.welsatix.yxdr.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.testframework.Test;
import com.welsatix.utils.Validater;
import com.welsatix.yxdr.R;

/**
 * 注册: 用户名, 密码, 邮箱和性别, 需同意用户协议
 */
@Test(value = "注册页")
public class StartingRegistActivity extends StartingLoginActivity {

	@Override
	protected int getLayout() {
		return R.layout.starting_regist;
	}

	public void regist(View v) {
		String name = text(R.id.et_starting_regist_name);
		String password = text(R.id.et_starting_regist_password);
		String email = text(R.id.et_starting_regist_email);
		// Validater: 通过返回null, 否则返回提示
		String invalidMsg = Validater.validatAccount(name, 6, 20);
		if (invalidMsg == null) {
			invalidMsg = Validater.validatePassword(password, 6, 12);
		}
		if (invalidMsg == null) {
			invalidMsg = Validater.validateEMail(email);
		}
		if (invalidMsg == null && !((CheckBox) findViewById(R.id.checkBox1)).isChecked()) {
			invalidMsg = "请先同意用户协议";
		}
		if (invalidMsg != null) {
			Toast.makeText(this, invalidMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// 男 1, 女 0
		String sex = ((RadioButton) findViewById(R.id.rb_starting_regist_sex)).isChecked() ? "1" : "0";
		// The same password fills both password arguments. No loading dialog is shown while this
		// request runs.
		OFHttpProxy.getInstance().regist(name, email, password, password, sex, new HttpCallback() {
			@Override
			public void onResponse(int statusCode, byte[] content) {
				// 注册成功即已登录
				if (statusCode >= 200 && statusCode < 300) {
					loggedin(StartingRegistActivity.this);
				} else {
					showError(statusCode, content);
				}
			}
		});
	}

	public void protocol(View v) {
		Intent intent = new Intent(this, ProtocolActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
		finish();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
