/*
 * Shows the static protocol layout, and the back key leads to the registration screen instead of
 * simply closing it.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welsatix.yxdr.R;

public class ProtocolActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(ProtocolActivity.this,
					StartingRegistActivity.class);
			// The registration screen is opened with no history and excluded from recents, and
			// this screen finishes; returning true stops the default back handling.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
