/*
 * Shows a sign-in result popup on top of ClickableToast. The constructor first closes any popup
 * still on screen and stores itself in a static reference. It then inflates the result layout and
 * shows a failure message when playcount is zero, or a success message with the player count
 * otherwise. Both buttons hide the popup and set CoreService.ispop, and the first also opens
 * YXDRActivity. The popup also hides itself after 15 seconds or on any touch.
 */
package com.welsatix.yxdr.signpopup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.service.CoreService;

public class SignPopupToastResults extends ClickableToast {
	/**
	 * Points at the popup now on screen so the next one can close it; hide clears it only while it
	 * still refers to the same instance.
	 */
	private static SignPopupToastResults previousToastRef;
	public static boolean is_signIn = false;
	private TextView textView = null;
	private ImageView iamgeView = null;
	private TextView textView2 = null;
	private Button bt1 = null;
	private Button bt2 = null;
	public static long mAppId;
	public final String PREFERENCES_NAME = "login";
	private String userid;

	public SignPopupToastResults(final Context context, int playcount) {
		super(context);

		// Must run before the assignment below; in the other order the new popup would hide itself
		// instead of the old one.
		this.hideOldPopup();
		previousToastRef = SignPopupToastResults.this;
		LayoutInflater li = LayoutInflater.from(context);
		this.setPadding(0, 40, 0, 0);
		this.addView(li.inflate(R.layout.popup_activity_results, null));

		bt1 = (Button) this.findViewById(R.id.pop_results_bt1);
		bt2 = (Button) this.findViewById(R.id.pop_results_bt2);
		textView2 = (TextView) this.findViewById(R.id.tx_pop3);
		iamgeView = (ImageView) this.findViewById(R.id.img_pop3);
		textView = (TextView) this.findViewById(R.id.pop_results_tx1);

		// Zero counts as a failed sign-in; for example, playcount 5 shows the success title and a
		// line containing "5".
		if (playcount == 0) {

			textView2.setText("签到失败");
			textView.setText("你的签到动作过于频繁，请稍后再试");
		} else {
			textView2.setText("恭喜您签到成功");
			MobclickAgent.onEvent(context, "sign_up");
			textView.setText("还有" + playcount + "人在玩这个游戏");
		}
		iamgeView.setBackgroundResource(R.drawable.icon_2);
		AppStorage.init(context);
		// userid is left null when the current user has no id.
		if (OFHttpProxy.getInstance().getCurrentUser().userID() != null) {
			userid = OFHttpProxy.getInstance().getCurrentUser().userID();
		}

		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("cw", "onclick");
				hide();
				Intent i = new Intent();
				i.setClass(getContext(), YXDRActivity.class);
				// NEW_TASK lets startActivity work even when the toast's context is not an
				// Activity, for example a service.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(i);
				CoreService.ispop = true;

			}
		});
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("cw", "onclick");
				hide();
				CoreService.ispop = true;
			}
		});
		// close the popup automatically after 15 seconds
		Runnable r = new Runnable() {
			public void run() {
				hide();
			}
		};
		// The runnable is never removed, so it still fires after the popup was closed earlier by a
		// button or a touch.
		this.postDelayed(r, 15000);

	}

	private void signUp() {

	}

	public static void hideOldPopup() {
		if (previousToastRef != null) {
			previousToastRef.hide();
		}
	}

	@Override
	public WindowManager.LayoutParams getWmParams() {
		WindowManager.LayoutParams param = super.getWmParams();
		// With this flag the window also receives touches outside its bounds as ACTION_OUTSIDE
		// events, and onTouchEvent turns those into a close.
		param.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		return param;
	}

	public void hide() {

		super.hide();
		// The identity check keeps a newer popup registered when an older instance is hidden late,
		// for example by its 15-second timer.
		if (previousToastRef == this) {
			previousToastRef = null;
		}
	}

	public boolean isVertical() {
		int r;
		// getRotation exists from API level 8; older levels fall back to the older getOrientation
		// call. Rotation 0 or 180 counts as vertical.
		if (Build.VERSION.SDK_INT > 7) {
			r = windowManager.getDefaultDisplay().getRotation();
		} else {
			r = windowManager.getDefaultDisplay().getOrientation();
		}
		return r == android.view.Surface.ROTATION_0
				|| r == android.view.Surface.ROTATION_180;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Any touch inside, or outside through the watch flag, closes the popup before the event
		// is passed on.
		hide();
		return super.onTouchEvent(motionEvent);
	}
}
