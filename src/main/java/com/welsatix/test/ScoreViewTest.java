/*
 * Places one ScoreView inside an AbsoluteLayout, 192 by 64 pixels at position 32,32, and sets its
 * score to 1000 with the second argument true.
 */
package com.welsatix.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsoluteLayout;

import com.welsatix.testframework.Test;
import com.welsatix.yxdr.activity.treasurehouse.ScoreView;

@Test("分数动画测试")
public class ScoreViewTest extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbsoluteLayout al = new AbsoluteLayout(this);
		ScoreView sv = new ScoreView(this);
		sv.setScore(1000L, true);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(192, 64, 32, 32);
		al.addView(sv, lp);
		
		setContentView(al);
	}
}
