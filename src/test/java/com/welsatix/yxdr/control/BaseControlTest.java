package com.welsatix.yxdr.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintSettings;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.model.Dashboard;
import com.welsatix.yxdr.model.MyArrayList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules every control rests on (BaseControl), through real controls against the stand-in
 * server, and the space page end to end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseControlTest {
	@Rule
	public StandInRule server = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Keeps every callback it gets, in order. */
	static class Calls implements ModelCallback {
		final List<Object> successes = new ArrayList<Object>();
		final List<Object> cached = new ArrayList<Object>();
		/**
		 * Only the last failure is kept, as status and message.
		 */
		BaseCallback.Status status;
		String message;

		public void onSuccess(Object model) {
			successes.add(model);
		}

		public void onFailed(BaseCallback.Status status, String message) {
			this.status = status;
			this.message = message;
		}

		public void cacheCall(Object model) {
			cached.add(model);
		}

		/**
		 * A cached answer alone does not count. Only a success or a failure ends a wait.
		 */
		boolean answered() {
			return successes.size() > 0 || status != null;
		}
	}

	private OFHttpProxy start() {
		// Re-initialises the HTTP layer with fresh settings, without logging in.
		OFHttpProxy.init(app, new OpenFeintSettings(app));
		return OFHttpProxy.getInstance();
	}

	/** Starts the HTTP layer afresh and logs in as account; returns the user's id. */
	private String logIn(String account) throws Exception {
		// Drops the old HTTP state and clears the saved preferences, so the previous account is
		// not restored before the new login.
		server.forgetHttp();
		app.getSharedPreferences(OFHttpProxy.PREFERENCES_STRING, 0).edit().clear().commit();
		OFHttpProxy http = start();
		Reply reply = new Reply();
		http.login(account, "123456", "", reply);
		assertEquals(200, server.await(reply).code);
		return http.getCurrentUser().userID();
	}

	private Calls await(final Calls calls) throws Exception {
		server.until(calls::answered);
		return calls;
	}

	@Test
	public void aRepeatedRequestFailsAndSendsNothing() throws Exception {
		String me = logIn("gamer01");
		Calls first = new Calls();
		Calls second = new Calls();
		DashboardControl.getInstance().reqDashboard(me, "1", "10", "true", "nothing", first);
		// the worker marks the request before sending it; its answer waits for the main looper
		while (!DashboardControl.getInstance().isReuested("/c9/users/dashboard")) {
			Thread.sleep(5);
		}
		DashboardControl.getInstance().reqDashboard(me, "1", "10", "true", "nothing", second);
		// The repeat is refused at once, on the calling thread, with no wait, and nothing is sent
		// for it.
		assertEquals(BaseCallback.Status.REQUEST_REPEAT_EXCEPTION, second.status);
		assertEquals(1, await(first).successes.size());
		// The sleep and an immediate pump of the rule give any late second answer time to arrive.
		// The assertions after them show that the first request still succeeded once and the
		// second never did.
		Thread.sleep(300);
		server.until(() -> true);
		assertEquals(1, first.successes.size());
		assertTrue(second.successes.isEmpty());
	}

	@Test
	public void anAnswerIsCachedAndAFreshCacheAnswersWithoutARequest() throws Exception {
		String me = logIn("gamer02");
		Calls first = new Calls();
		DashboardControl.getInstance().reqBoss(me, "1", "10", first);
		MyArrayList bosses = (MyArrayList) await(first).successes.get(0);
		// The answer is written under the user's id and page. For example, id 7 and page 1 give
		// dashboard/boss7_1.b.
		assertTrue(new File(Const.sdFileRoot + "dashboard/boss" + me + "_1.b").isFile());

		Calls again = new Calls();
		DashboardControl.getInstance().reqBoss(me, "1", "10", again);
		// A repeat within the cache's freshness window fails with REQUEST_OFTEN_EXCEPTION and gets
		// the cached list through cacheCall. The equal creation time shows the cached copy is the
		// one saved by the first request.
		await(again);
		server.until(() -> again.cached.size() == 1);
		assertEquals(BaseCallback.Status.REQUEST_OFTEN_EXCEPTION, again.status);
		assertEquals(bosses.getCreateTime(), ((MyArrayList) again.cached.get(0)).getCreateTime());
		assertTrue(again.successes.isEmpty());
	}

	@Test
	public void anErrorBodyReachesOnFailedWithItsMessage() throws Exception {
		logIn("gamer01");
		Calls calls = new Calls();
		DashboardControl.getInstance().reqDashboard("99999", "1", "10", "true", "nothing", calls);
		assertEquals(BaseCallback.Status.SERVER_EXCEPTION, await(calls).status);
		assertEquals("该用户不存在", calls.message);
	}

	@Test
	public void aMalformedBodyIsAParseError() throws Exception {
		logIn("gamer01");
		// Registers a route that answers 200 with HTML, so the request succeeds but the body
		// cannot be parsed as JSON.
		StandInServer.on("GET", "/c9/tags/broken/page", c -> c.send(200, "text/html", "<html>维护中</html>".getBytes()));
		Calls calls = new Calls();
		ShijianControl.getInstance().reqShijian("broken/page", 1, 10, calls);
		assertEquals(BaseCallback.Status.PARSE_JSON_EXCEPTION, await(calls).status);
	}

	@Test
	public void aRequestThatNeedsLogInFailsWhileLoggedOut() throws Exception {
		// The HTTP layer is started without logging in, and the failure is checked straight away,
		// with no wait.
		start();
		Calls calls = new Calls();
		DashboardControl.getInstance().reqMyDashboard("1", "10", "true", "nothing", calls);
		assertEquals(BaseCallback.Status.USER_STATUS_EXCEPTION, calls.status);
		assertTrue(calls.successes.isEmpty());
	}

	@Test
	public void theSpacePageShowsTheUserAndWhoVisited() throws Exception {
		String owner = logIn("gamer01");
		// Loading gamer01's dashboard while logged in as gamer03 makes the visit.
		logIn("gamer03");
		Calls visit = new Calls();
		DashboardControl.getInstance().reqDashboard(owner, "1", "10", "true", "nothing", visit);
		assertEquals("游戏达人", ((Dashboard) await(visit).successes.get(0)).getUserInfo().getUserName());

		logIn("gamer01");
		Calls mine = new Calls();
		DashboardControl.getInstance().reqMyDashboard("1", "10", "true", "nothing", mine);
		Dashboard dashboard = (Dashboard) await(mine).successes.get(0);
		assertNull(mine.status);
		assertEquals(owner, dashboard.getUserInfo().getUserId());
		// The owner's own dashboard returns gamer01's id, and the first entry of its new-visitor
		// list is checked by name.
		assertEquals("阿强", dashboard.getNewfkList().get(0).get(DashboardControl.KEY_FK_NAME));
	}
}
