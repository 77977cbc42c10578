package com.welsatix.ofhttp.internal.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error in the server's own form:
 * {"exception":{"class":..., "message":..., "needs_developer_attention":false}}.
 * The client makes one when it gets no answer (no network, a timeout), so callers read every
 * failure the same way.
 */
public class ServerException extends Resource {
	private final String exceptionClass;
	private final String message;

	public ServerException(String exceptionClass, String message) {
		this.exceptionClass = exceptionClass;
		this.message = message;
	}

	public String generate() {
		try {
			JSONObject e = new JSONObject();
			e.put("class", exceptionClass == null ? "" : exceptionClass);
			e.put("message", message == null ? "" : message);
			e.put("needs_developer_attention", false);
			return new JSONObject().put("exception", e).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return generate();
	}
}
