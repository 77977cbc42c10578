/*
 * Builds the floating sign-in prompt that CoreService shows when a monitored game comes to the
 * front, using ClickableToast for the window. One prompt is kept at a time: each new one hides the
 * previous through the static previousToastRef, and hide clears that reference. The prompt hides
 * after 15 seconds, when touched, or when its button is pressed. The button opens
 * StartingLogoActivity_New when no user is signed in, and otherwise SignPopupToActivity, which
 * reads the game from the static targeApp.
 */
package com.welsatix.yxdr.signpopup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.StartingLogoActivity_New;
import com.welsatix.yxdr.model.ScanGameList;

public class SignPopupToast extends ClickableToast	implements View.OnTouchListener {
	/**
	 * The prompt now showing, or null; lets a new prompt close the old one.
	 */
	private static SignPopupToast previousToastRef;

	private final TextView mTvName;
	private final Button mBnOK;
	public static boolean isPopFrom=false;
 	private final ImageView imageView;
	public static Handler mHandler;

	public static long mAppId;
	/**
	 * Hands the game to SignPopupToActivity; each new prompt overwrites it.
	 */
	public static ScanGameList.TargeApp targeApp;
	public final String PREFERENCES_NAME = "login";
	public static boolean is_signIn=false;	
	public SignPopupToast(final Context context, ScanGameList.TargeApp targeApp) {
		super(context);
		 
		 
		SignPopupToast.targeApp=targeApp;
		// Hides the previous prompt before this one becomes the current reference.
		hideOldPopup();
		
		previousToastRef = this;

		LayoutInflater li = LayoutInflater.from(context);

		setPadding(0, 40, 0, 0);

 
		
		
		addView( li.inflate(R.layout.popup_activity, null));
		
		mTvName = (TextView) findViewById(R.id.Popup_TextView_Name);
		
		mBnOK = (Button) findViewById(R.id.PopupAcctivity_Button_Ok);
		
		imageView=(ImageView)findViewById(R.id.img_pop1);
		imageView.setBackgroundResource(R.drawable.icon_2);
		
		AppStorage.init(context);

		mBnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			      
				isPopFrom=true;	
				Log.e("cw", "onclick");
 				hide();
 				
				if(OFHttpProxy.getInstance().getCurrentUser()==null){
					Intent intent = new Intent();
					intent.setClass(SignPopupToast.this.getContext(), StartingLogoActivity_New.class);
					// NEW_TASK is needed because the context given by CoreService is a service,
					// not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

					SignPopupToast.this.getContext().startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(SignPopupToast.this.getContext(), SignPopupToActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

					SignPopupToast.this.getContext().startActivity(intent);
				}
				
				
 
			}
		});

	  
		mTvName.setText(targeApp.getGameName());//游戏名称

		Runnable r;
		r = new Runnable() {
			public void run() {
  				hide();
 			}
		};
		// Auto-hides after 15000 ms; hide also clears previousToastRef if this prompt is still the
		// current one.
		postDelayed(r, 15000);
		
		// Each new prompt replaces this handler; a message's what field is used as the count for
		// SignPopupToastResults.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				int count= msg.what;

 				SignPopupToastResults signPopupToastResults=new SignPopupToastResults(getContext(), count);
				
				signPopupToastResults.show();
			}
		};
		
		this.setOnTouchListener(this);

	}
	
	public static void hideOldPopup(){
		if (previousToastRef != null){
			previousToastRef.hide();
		}
	}
	
	public WindowManager.LayoutParams getWmParams(){
		WindowManager.LayoutParams param = super.getWmParams();
		// FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE events for touches outside the window.
		param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
 		return param; 
	}
	
	public void hide(){
		super.hide();
		// Clears the reference only while this prompt is current, so hiding an older prompt late
		// does not drop a newer one.
		if (previousToastRef == this) {
			previousToastRef = null;
		}
	}
	
	public boolean isVertical() {
		// getRotation needs API 8, hence the SDK check; both calls give a Surface rotation, and 0
		// or 180 counts as vertical.
		int r = Build.VERSION.SDK_INT > 7 ? windowManager.getDefaultDisplay()
				.getRotation() : windowManager.getDefaultDisplay()
				.getOrientation();

		return r == Surface.ROTATION_0 || r == Surface.ROTATION_180;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches here hides the prompt, including ACTION_OUTSIDE events enabled by
		// the window flag.
		hide();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
  		Log.e("", "----------play -ontouch--------");

		// Returning false leaves the event to normal dispatch, so onTouchEvent still runs.
		return false;
	}

}
