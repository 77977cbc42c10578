/*
 * Callback interface delivering a single Bitmap result through onSuccess.
 */
package com.welsatix.ofhttp;

import android.graphics.Bitmap;

public interface BitmapRequestCallback {
	public void onSuccess(Bitmap bt);
}
