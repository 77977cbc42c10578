/*
 * Contract for one HTTP call: its path, timeout, login and device-session needs, signing,
 * execution, response handling and timeout cleanup.
 */
package com.welsatix.ofhttp.internal.request;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;

public interface Request {
	boolean wantsLogin();
	boolean needsDeviceSession();
	String path();
	long timeout();
	void sign(Signer signer);
	void exec(boolean sync);
	HttpResponse getResponse();
	void onResponse();
	void onResponse(int rc, byte[] body);
    void postTimeoutCleanup();
    Future<?> getFuture();
    void setFuture(Future<?> future);
}
