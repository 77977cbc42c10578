/*
 * Defines a callback that receives a raw response code and an info string.
 */
package com.welsatix.ofhttp.internal.request;

public interface IRawRequestDelegate {
	void onResponse(int code, String info);
}
