/*
 * Holds a user record parsed from JSON and can refresh it from the server. The constructor and
 * load both go through read, which overwrites every field. load issues a GET for this user's id
 * and, on a 2xx reply, re-reads the nested "user" object before calling onSuccess. Otherwise it
 * passes onFailure the reply text or the parse error message.
 */
package com.welsatix.ofhttp.resource;

import com.welsatix.ofhttp.internal.APICallback;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's account as the server's "user" object describes it.
 */
public class User extends Resource {

	public static abstract class LoadCB extends APICallback {
		public abstract void onSuccess();
	}

	public String name;
	public String profilePictureUrl;
	private String userID;
	private String accountName;
	private String email;
	private int sex;
	private int level;
	private int experience;
	private int experienceNextLevel;
	private boolean hasSetPassWord;

	public User(JSONObject json) {
		read(json);
	}

	/**
	 * opt lookups never throw: a missing key leaves "" for the strings, 0 for the ints and false
	 * for the flag.
	 */
	private void read(JSONObject json) {
		userID = json.optString("id");
		name = json.optString("name");
		profilePictureUrl = json.optString("profile_picture_url");
		accountName = json.optString("account_name");
		email = json.optString("email");
		sex = json.optInt("sex");
		level = json.optInt("experience_level");
		experience = json.optInt("gamer_experience");
		experienceNextLevel = json.optInt("experience_next_level");
		hasSetPassWord = json.optBoolean("has_set_password");
	}

	public String userID() {
		return userID;
	}

	public String accountName() {
		return accountName;
	}

	public String email() {
		return email;
	}

	/** 0 or 1 */
	public int sex() {
		return sex;
	}

	public int level() {
		return level;
	}

	public int experience() {
		return experience;
	}

	public int experience_next_level() {
		return experienceNextLevel;
	}

	/** False for an account made without a password (a Weibo log-in) until it is activated. */
	public boolean hasSetPassWord() {
		return hasSetPassWord;
	}

	/** Reads this user's record again from the server into this object. */
	public void load(final LoadCB cb) {
		BaseRequest request = new BaseRequest() {
			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				// Uses the id from the last read; with no "id" key it is "", giving
				// "/xp/users/.json".
				return "/xp/users/" + userID + ".json";
			}

			@Override
			public void onResponse(int responseCode, byte[] body) {
				String text = new String(body);
				// Only 200 to 299 are parsed; a 404, for example, sends the raw body text to
				// onFailure.
				if (responseCode >= 200 && responseCode < 300) {
					try {
						read(new JSONObject(text).getJSONObject("user"));
						cb.onSuccess();
						return;
					} catch (JSONException e) {
						text = e.getMessage();
					}
				}
				cb.onFailure(text);
			}
		};
		request.launch();
	}
}
