package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (outside code that can't be had): it records and sends
 * nothing, so the app's event calls simply pass.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String event) {
	}
}
