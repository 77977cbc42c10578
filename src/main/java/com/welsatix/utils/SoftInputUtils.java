/*
 * Shows or hides the soft keyboard through InputMethodManager, either for an activity's focused
 * view or for a given view's window.
 */
package com.welsatix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 弹出或收起软键盘
 */
public class SoftInputUtils
{
	/**
	 * 对当前有焦点的控件弹出或收起软键盘
	 */
	public static void showKeyboard(Activity activity, boolean show)
	{
		View view = activity.getCurrentFocus();
		// With nothing focused the decor view is used, so hiding still has a window token to pass.
		showKeyboard(activity, view != null ? view : activity.getWindow().getDecorView(), show);
	}

	/**
	 * view所在窗口（如对话框里的输入框）的软键盘
	 */
	public static void showKeyboard(Context context, View view, boolean show)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show)
		{
			imm.showSoftInput(view, 0);
		}
		else
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(Activity activity)
	{
		showKeyboard(activity, false);
	}
}
