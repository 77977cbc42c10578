package com.welsatix.ofhttp;

import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;

/**
 * Hears of log-ins and log-outs. Both callbacks do nothing here, so subclasses override only what
 * they need and may call super.
 */
public class OpenFeintDelegate {

	public void userLoggedIn(CurrentUser user) {
	}

	/** user is the one who was logged in, never null. */
	public void userLoggedOut(User user) {
	}
}
