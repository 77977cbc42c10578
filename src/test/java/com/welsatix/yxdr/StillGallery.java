package com.welsatix.yxdr;

import android.view.KeyEvent;
import android.widget.Gallery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * A Gallery that the banner timers' arrow key leaves still: a Gallery's fling posts itself again
 * until time passes, and Robolectric's clock stands while the looper runs, so it would never end.
 */
@Implements(Gallery.class)
public class StillGallery extends ShadowAbsSpinner {
	@Implementation
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
