/*
 * Shows the sign-in result: a count extra of 0 is shown as a failure, and any other value as
 * success with that many players. Both buttons set CoreService.ispop back to true and finish; the
 * first also opens YXDRActivity in a new task.
 */
package com.welsatix.yxdr.signpopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.model.ScanGameList;
import com.welsatix.yxdr.service.CoreService;

public class SignPopupToActivity2 extends Activity {
	 

	private Button mBnOK;
	
	ScanGameList.TargeApp targeApp;
	private TextView tx;
	 
	
	private ImageView imageView;
	public static long mAppId;
	private Context context;
	 private EditText ed_comments;
	 
 	private String userid;
 	
 	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_activity_results);
		context=this;
		
		
			Button button1=(Button) findViewById(R.id.button1);
			Button button2=(Button) findViewById(R.id.button2);
			Button bt1=(Button) findViewById(R.id.pop_results_bt1);
			Button bt2=(Button) findViewById(R.id.pop_results_bt2);
			tx=(TextView)findViewById(R.id.tx_pop3);
			imageView=(ImageView)findViewById(R.id.img_pop3);
			TextView textView=(TextView)findViewById(R.id.pop_results_tx1);
			// Both launch paths in SignPopupToActivity put count; for example, 37 gives a success
			// line naming 37 players.
			int playcount=getIntent().getExtras().getInt("count");
			
			if(playcount==0){
				tx.setText("签到失败");
				textView.setText("你的签到动作过于频繁，请稍后再试");
			}else{
				tx.setText("恭喜您签到成功");
				textView.setText("还有"+playcount+"人在玩这个游戏");
			}
			imageView.setBackgroundResource(R.drawable.icon_2);
		 
			
			// The current user is dereferenced directly, so this screen expects a logged-in user;
			// userid stays null when userID() returns null.
			if((OFHttpProxy.getInstance().getCurrentUser()
					.userID())!=null)
				userid= OFHttpProxy.getInstance().getCurrentUser()
					.userID();
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Log.e("cw", "onclick");
					 if(userid!=null){
						 if(!userid.equals("")){
							 
						 }
							
					 }
					
						 Intent intent = new Intent();
							intent.setClass(context, YXDRActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(intent);
					
					// Setting ispop to true lets CoreService show popups again.
					CoreService.ispop=true;
					SignPopupToActivity2.this.finish();					
				}
				
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.e("cw", "onclick");
					// The dismiss button only re-enables popups and closes the screen.
					CoreService.ispop=true;
					SignPopupToActivity2.this.finish();
				}
			});
			
			
 
	}
	

}
