/*
 * Reads the device's own line number, strips a leading +86, and asks the server to bind it to the
 * account only when Validater returns no error; success and failure are only logged.
 */
package com.welsatix.yxdr.sms;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.welsatix.utils.Validater;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.UserInfoControl;

/**
 * 登录后把本机的手机号绑定到账号
 */
public class BindUtils {

	public static void bindPhone(Activity activity) {
		String phone;
		try {
			phone = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			// 没有读取手机号的权限
			return;
		}
		// A +86 prefix is cut, so +86 followed by 11 digits leaves just the 11 digits; a null
		// number falls through to the validator unchanged.
		if (phone != null && phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		// 读不到或不是手机号时不绑定
		if (Validater.validateMobileNumber(phone) != null) {
			return;
		}
		UserInfoControl.getInstance().reqBindPhone(phone, new BaseCallback() {
			@Override
			public void onSuccess(Object model) {
				Log.i("BindUtils", "绑定手机号成功");
			}

			@Override
			public void onFailed(Status status, String message) {
				Log.i("BindUtils", "绑定手机号失败: " + message);
			}
		});
	}
}
