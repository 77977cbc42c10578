package com.welsatix.yxdr.activity;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;

/**
 * For tests: logs in, or registers a new user, as the start screens do. A new user has no
 * messages or notices yet that other tests on the same stand-in left.
 */
class Accounts {
	static void logIn(StandInRule server, String name) throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login(name, "123456", "", reply);
		server.await(reply);
	}

	/** Registers a new user, who is then logged in; gives its account name. */
	static String newUser(StandInRule server) throws Exception {
		String name = "msg" + System.nanoTime();
		Reply reply = new Reply();
		OFHttpProxy.getInstance().regist(name, "", "123456", "123456", "0", reply);
		server.await(reply);
		return name;
	}

	static String myId() {
		return OFHttpProxy.getInstance().getCurrentUser().userID();
	}
}
