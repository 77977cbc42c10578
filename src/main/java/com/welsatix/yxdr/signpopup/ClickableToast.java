/*
 * Shows a full-width strip, as tall as its content, at the top of the screen in a system overlay
 * window above other apps. It never takes focus and lets touches outside it pass through, but its
 * own children can still be tapped.
 */
package com.welsatix.yxdr.signpopup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 显示在其他应用之上、可以点击的提示：show把自己加到WindowManager，hide移除（可多次调用）
 */
public class ClickableToast extends FrameLayout {

	protected WindowManager windowManager;

	public ClickableToast(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public WindowManager.LayoutParams getWmParams() {
		// API 26 and later accept only TYPE_APPLICATION_OVERLAY for app overlays, while older
		// releases use TYPE_PHONE; either way addView throws without the draw-over-apps
		// permission.
		WindowManager.LayoutParams param = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		param.gravity = Gravity.TOP;
		return param;
	}

	public void show() {
		// getParent is non-null while the view is attached, so a second show does not add it
		// twice.
		if (getParent() == null) {
			windowManager.addView(this, getWmParams());
		}
	}

	public void hide() {
		if (getParent() != null) {
			windowManager.removeView(this);
		}
	}
}
