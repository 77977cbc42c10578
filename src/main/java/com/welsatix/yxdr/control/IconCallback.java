/*
 * Callback that receives a Drawable once an icon is ready.
 */
package com.welsatix.yxdr.control;

import android.graphics.drawable.Drawable;

public interface IconCallback {

	public void onSuccess(Drawable drawable);
}
