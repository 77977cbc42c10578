/*
 * Offers one button that checks the current account. A user who has set a password gets a toast.
 * Anyone else, including when no user is logged in, gets a RegistDialog, whose listener reports
 * success or failure of the upgrade or login as a long toast.
 */
package com.welsatix.test;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.testframework.Test;
import com.welsatix.yxdr.dialog.RegistDialog;

@Test("账号登录/完善对话框")
public class RegistDialogTest extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		Button returnButton = new Button(this);
		returnButton.setText("检查账号");
		root.addView(returnButton);
		setContentView(root);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With a current user whose password is already set only a toast shows; otherwise
				// the dialog offers upgrade or login.
				if (OFHttpProxy.getInstance().getCurrentUser() != null
						&& OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()) {
					showToast("当前已是强账号");
				}else{
					showDialog();
				}
			}
		});
	}
	
	/**
	 * Each click that reaches here builds a new dialog, and its listener shows toasts on this
	 * activity.
	 */
	private void showDialog(){
		Dialog dialog = new RegistDialog(this,new RegistDialog.LoginListener() {
			
			@Override
			public void onSuccess() {
				showToast("账号升级/登录成功");
			}
			
			@Override
			public void onFailed() {
				showToast("账号升级/登录失败");
			}
		});
		dialog.show();
	}
	
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	
	
	
	
	
	
}
