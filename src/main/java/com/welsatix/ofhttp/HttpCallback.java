/*
 * Receives a request's outcome as a status code and the raw response body bytes.
 */
package com.welsatix.ofhttp;

public interface HttpCallback {
	void onResponse(int responseCode, byte[] body);
}
