package com.welsatix.ofhttp.resource;

import org.json.JSONObject;

/**
 * The user who is logged in on this device.
 */
public class CurrentUser extends User {

	public CurrentUser(JSONObject json) {
		super(json);
	}
}
