package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedalMuseumActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void showsTheUsersMedalsWithTheLockedOnesDimmed() throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer02", "123456", "", reply);
		server.await(reply);
		MedalMuseumActivity museum = Robolectric.buildActivity(MedalMuseumActivity.class).setup().get();
		final GridView grid = (GridView) museum.findViewById(R.id.medals_grid);
		server.until(() -> grid.getAdapter() != null);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(3, adapter.getCount());
		TextView first = (TextView) adapter.getView(0, null, grid).findViewById(R.id.medal_name_tv);
		assertEquals("初来乍到", first.getText().toString());
		assertEquals(1f, adapter.getView(0, null, grid).getAlpha(), 0.01);
		assertEquals(0.3f, adapter.getView(1, null, grid).getAlpha(), 0.01);
	}
}
