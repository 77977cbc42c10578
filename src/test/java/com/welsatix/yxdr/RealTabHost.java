package com.welsatix.yxdr;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code (named in robolectric.properties): Robolectric's
 * default TabHost shadow looks tab contents up in the activity, which fails for the tab views that
 * the main screen nests and that set up their tabs while the screen is inflated.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
