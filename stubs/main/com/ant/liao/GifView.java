package com.ant.liao;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GifView widget (outside code that can't be had): plays a GIF resource through
 * the platform's animated image decoder, or shows its first frame as the cover.
 */
public class GifView extends ImageView {

	private int resId;
	private boolean paused = true;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		this.resId = resId;
		showAnimation();
	}

	public boolean isPaused() {
		return paused;
	}

	public void showAnimation() {
		Drawable d = decode();
		if (d instanceof Animatable) {
			((Animatable) d).start();
			paused = false;
		}
	}

	public void showCover() {
		decode();
		paused = true;
	}

	private Drawable decode() {
		try {
			Drawable d = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
			setImageDrawable(d);
			return d;
		} catch (Exception e) {
			return null;
		}
	}
}
