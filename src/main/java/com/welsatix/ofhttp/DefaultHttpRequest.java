/*
 * Adapts a path, an HTTP verb and an HttpCallback into a BaseRequest, and passes every response
 * code and body unchanged to that callback. wantsLogin reports true unless the four-argument
 * constructor is given false.
 */
package com.welsatix.ofhttp;

import com.welsatix.ofhttp.OFHttpProxy.Method;
import com.welsatix.ofhttp.internal.request.BaseRequest;

public class DefaultHttpRequest extends BaseRequest {
	private String path;
	private Method method;
	private HttpCallback hc;
	private boolean needLogin;

	public DefaultHttpRequest(String path, Method method, HttpCallback hc) {
		this.path = path;
		this.method = method;
		this.hc = hc;
		this.needLogin = true;
	}
	
	public DefaultHttpRequest(String path, Method method, boolean needLogin, HttpCallback hc) {
		this.path = path;
		this.method = method;
		this.hc = hc;
		this.needLogin = needLogin;
	}
	
	@Override
	public boolean wantsLogin() {
		return needLogin;
	}

	@Override
	public String method() {
		// Returns the enum's verb string, so Method.Post yields "POST".
		return  method.METHOD;
	}

	@Override
	public String path() {
		return path;
	}

	@Override
	public void onResponse(int responseCode, byte[] body) {
		hc.onResponse(responseCode, body);
	}
	
	public HttpCallback getHttpCallback(){
		return hc;
	}

}
