/*
 * Shows a PlayView, built with a null second argument, as the whole content of the activity.
 */
package com.welsatix.test;

import android.app.Activity;
import android.os.Bundle;

import com.welsatix.testframework.Test;
import com.welsatix.yxdr.view.PlayView;

@Test("Play页")
public class PlayTest extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayView playView = new PlayView(this, null);
		setContentView(playView);
	}
}
