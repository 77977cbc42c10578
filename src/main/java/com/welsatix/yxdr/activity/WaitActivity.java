/*
 * Routes a notification tap to the right screen and then finishes at once. Logged-out users go to
 * the start screen; logged-in users go to the message list or the main activity. Every target gets
 * the notification extra, plus the_type when it is non-empty.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;

public class WaitActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("cw", "wait activity");
		String the_type = getIntent().getStringExtra("the_type");
		// With no current user, the tap goes through the start flow instead.
		if (OFHttpProxy.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, StartingLogoActivity_New.class);
			if (!TextUtils.isEmpty(the_type)) {
				intent.putExtra("the_type", the_type);
			}
			intent.putExtra("notification", "notification");
			startActivity(intent);
		} else {
			// A live, unfinished current activity means the app is already running, so the message
			// list opens on top of it; otherwise the main activity starts.
			if (YXDRApplication.getInstance().getCurrentActivity() != null && !YXDRApplication.getInstance().getCurrentActivity().isFinishing()) {
				Log.e("cw", "yxdrActivity is not  finish");
				Intent intent = new Intent(this, MessageListActivity.class);
				intent.putExtra("notification", "notification");
				if (!TextUtils.isEmpty(the_type)) {
					intent.putExtra("the_type", the_type);
				}
				startActivity(intent);
			} else {
				Log.e("cw", "yxdrActivity is  finish");
				Intent intent = new Intent(this, YXDRActivity.class);
				intent.putExtra("notification", "notification");
				if (!TextUtils.isEmpty(the_type)) {
					intent.putExtra("the_type", the_type);
				}
				startActivity(intent);
			}
		}
		// Finishes on every path, so this activity never stays in the back stack.
		finish();
	}
}
