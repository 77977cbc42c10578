package com.welsatix.ofhttp.internal.request;

/**
 * A GET whose body, on a 2xx answer, goes to onSuccess.
 */
public abstract class DownloadRequest extends BaseRequest {

	protected abstract void onSuccess(byte[] body);

	@Override
	public String method() {
		return "GET";
	}

	@Override
	public void onResponse(int responseCode, byte[] body) {
		if (responseCode >= 200 && responseCode < 300) {
			onSuccess(body);
		}
	}
}
