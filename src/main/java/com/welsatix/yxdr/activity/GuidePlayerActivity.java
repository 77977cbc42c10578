/*
 * Steps through four guide views on tap, then opens the main screen and closes itself.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;

/**
 * 新版本第一次登录的引导: 四页, 点击翻页, 最后一页进入主界面
 */
public class GuidePlayerActivity extends Activity implements View.OnClickListener {

	private static final int[] PAGES = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideplayer);
		for (int id : PAGES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Stops before the last page: tapping btn_2 hides it and shows btn_3, while tapping btn_4
		// falls through to the main screen.
		for (int i = 0; i < PAGES.length - 1; i++) {
			if (v.getId() == PAGES[i]) {
				v.setVisibility(View.GONE);
				findViewById(PAGES[i + 1]).setVisibility(View.VISIBLE);
				return;
			}
		}
		startActivity(new Intent(this, YXDRActivity.class));
		finish();
	}
}
