package com.welsatix.yxdr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.MedalControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 勋章馆: 用户的全部勋章, 未获得的显示为暗色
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
				showMedals((List<Map<String, String>>) model);
			}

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
		NetableSimpleAdapter<Map<String, String>> adapter = new NetableSimpleAdapter<Map<String, String>>(this, medals,
				R.layout.medal_museum_item, new String[] { MedalControl.MEDAL_ICON_SMALL, MedalControl.NAME },
				new int[] { R.id.medal_iv, R.id.medal_name_tv });
		adapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
			@Override
			public void setting(View v, int position) {
				v.setAlpha("true".equals(medals.get(position).get(MedalControl.IS_UNLOCKED)) ? 1f : 0.3f);
			}
		});
		medalsGrid.setAdapter(adapter);
		medalsGrid.setOnScrollListener(adapter);
	}
}
