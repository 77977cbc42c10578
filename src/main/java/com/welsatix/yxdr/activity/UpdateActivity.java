/*
 * Shows a titleless screen whose only visible content is an update prompt naming the new version
 * read from NotificationControl. Both buttons close the screen; the update button first starts the
 * APK download.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.NotificationControl;

public class UpdateActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去标题
	    dialog();
	    // Hides the activity's own window, so only the dialog is seen.
	    setVisible(false);
	}
	
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.update_msg_found));
		sb.append(getResources().getString(R.string.show_version));
		// If this static field is null, StringBuilder appends the text "null" to the message.
		sb.append(NotificationControl.m_newVerName);
		sb.append(getResources().getString(R.string.update_msg_ask));
		builder.setMessage(sb.toString());
		builder.setTitle(getResources().getString(R.string.update_title));
		builder.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NotificationControl.getInstance().downloadApk(
						NotificationControl.getDownloadUrl()+NotificationControl.m_apkFullName, UpdateActivity.this);
				UpdateActivity.this.finish();
			}
		});
		builder.setNegativeButton("下次更新", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UpdateActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
