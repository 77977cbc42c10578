/*
 * Checks application start-up. Creating the application starts CoreService. After an account name
 * and password are saved in OFHttpProxy's preferences, a second onCreate logs that user in through
 * the StandInServer, after which the current user's name and id are checked.
 */
package com.welsatix.yxdr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.service.CoreService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YXDRApplicationTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void startLogsTheSavedUserInAndStartsCoreService() throws Exception {
		final YXDRApplication app = (YXDRApplication) RuntimeEnvironment.getApplication();
		// Robolectric creates the application before the test, so the service start from that
		// first onCreate is already queued.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// a user saved by an earlier log-in; the process starts again
		app.getSharedPreferences(OFHttpProxy.PREFERENCES_STRING, Context.MODE_PRIVATE).edit()
				.putString("autoLogin_name", "gamer02").putString("autoLogin_password", "123456").commit();
		server.forgetHttp();
		// Runs onCreate again on the same application, this time with the saved log-in in its
		// preferences.
		app.onCreate();
		// The log-in completes asynchronously; getCurrentUser stays null until it does.
		server.until(() -> app.getCurrentUser() != null);
		assertEquals("小雪", app.getCurrentUser().name);
		assertEquals(app.getCurrentUser().userID(), app.getCurrentUserId());
	}
}
