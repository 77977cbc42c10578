package com.welsatix.ofhttp.internal.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request's arguments in the order they were put; a key may repeat and a value may be null.
 */
public class OrderedArgList {
	private final List<NameValuePair> mArgs = new ArrayList<NameValuePair>();

	public void put(String key, String value) {
		mArgs.add(new BasicNameValuePair(key, value));
	}

	public List<NameValuePair> getArgs() {
		return mArgs;
	}
}
