/*
 * Fetches a user's medals, using the user_id extra, and shows them in a grid, dimming those not
 * unlocked. Tapping an unlocked medal opens a dialog. When that share flow returns with request
 * code 10, the edited post is published and the outcome shown as a toast.
 */
package com.welsatix.yxdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welsatix.utils.DialogCreator;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.MedalControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 勋章馆: 用户的全部勋章, 未获得的显示为暗色; 点亮的勋章点开后可以分享成新鲜事
 */
public class MedalMuseumActivity extends BaseActivity {

	private GridView medalsGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_museum);
		findHeaderViews();
		titleTV.setText("勋章馆");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		medalsGrid = (GridView) findViewById(R.id.medals_grid);
		// user_id 为空时是当前用户
		MedalControl.getInstance().reqMedals(getIntent().getStringExtra("user_id"), new ModelCallback() {
			@Override
			public void onSuccess(Object model) {
				// The model is cast to a list of string maps, one map per medal.
				showMedals((List<Map<String, String>>) model);
			}

			// Cached data is ignored, so the grid appears only after a fresh reply.
			@Override
			public void cacheCall(Object model) {
			}

			@Override
			public void onFailed(Status status, String message) {
				showServerToast(status, message);
			}
		});
	}

	private void showMedals(final List<Map<String, String>> medals) {
		// The icon and name fields go into medal_iv and medal_name_tv; the unlock flag is applied
		// separately below.
		NetableSimpleAdapter<Map<String, String>> adapter = new NetableSimpleAdapter<Map<String, String>>(this, medals,
				R.layout.medal_museum_item, new String[] { MedalControl.MEDAL_ICON_SMALL, MedalControl.NAME },
				new int[] { R.id.medal_iv, R.id.medal_name_tv });
		adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
			@Override
			public void setting(View v, int position) {
				// The flag is compared as the string "true", so a missing or other value dims the
				// item to 0.3 alpha.
				v.setAlpha("true".equals(medals.get(position).get(MedalControl.IS_UNLOCKED)) ? 1f : 0.3f);
			}
		});
		medalsGrid.setAdapter(adapter);
		// The adapter also receives the grid's scroll events.
		medalsGrid.setOnScrollListener(adapter);
		// 点亮的勋章可以分享
		medalsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on locked medals are ignored.
				if ("true".equals(medals.get(position).get(MedalControl.IS_UNLOCKED))) {
					DialogCreator.createMedalDialog(MedalMuseumActivity.this, medals.get(position));
				}
			}
		});
	}

	/** 勋章对话框的分享: 编辑好的新鲜事在这里发布 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results with code 10 are handled; any other result is dropped here.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// The two boolean extras default to false when absent.
			NewthingControl.getInstance().publishedNewThing(data.getStringExtra("content"), data.getStringExtra("fileName"),
					new BaseCallback() {
						@Override
						public void onSuccess(Object model) {
							showToast("分享成功！");
						}

						@Override
						public void onFailed(Status status, String message) {
							showServerToast(status, message);
						}
					}, data.getBooleanExtra("isxweibo", false), data.getBooleanExtra("istweibo", false));
		}
	}
}
