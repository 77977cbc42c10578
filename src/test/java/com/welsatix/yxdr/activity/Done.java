package com.welsatix.yxdr.activity;

import com.welsatix.yxdr.control.ModelCallback;

/** For tests: a callback that notes success and fails the test on failure. */
class Done implements ModelCallback {
	volatile boolean ok;

	public void onSuccess(Object model) {
		ok = true;
	}

	public void onFailed(Status status, String message) {
		throw new AssertionError(message);
	}

	public void cacheCall(Object model) {
	}
}
