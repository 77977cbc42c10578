package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TabHost;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void aNotificationOpensTheTabOfItsType() throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("gamer02", "123456", "", reply);
		server.await(reply);
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("notification", "notification").putExtra("the_type", "friend_request")).setup().get();
		assertEquals("system", ((TabHost) messages.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		messages = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("notification", "notification").putExtra("the_type", "instant_message")).setup().get();
		assertEquals("personal", ((TabHost) messages.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
