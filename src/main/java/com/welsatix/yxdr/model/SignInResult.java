/*
 * Serializable sign-in result holding an app name, the app's total signed users count, an id,
 * current and needed sign-in counts, and three experience values.
 */
package com.welsatix.yxdr.model;

public class SignInResult extends BaseSerializable {

	private static final long serialVersionUID = 1L;

	private String app_name;

	/**
	 * The int fields default to 0 if never set, and id defaults to 0L.
	 */
	private int app_total_signed_users_count;

	private long id;
	
	private int sign_in_count;

	private int need_sign_in_count;

	private int firstExperience;

	private int upbossExperience;

	private int perExperience;

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public int getApp_total_signed_users_count() {
		return app_total_signed_users_count;
	}

	public void setApp_total_signed_users_count(
			int app_total_signed_users_count) {
		this.app_total_signed_users_count = app_total_signed_users_count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSign_in_count() {
		return sign_in_count;
	}

	public void setSign_in_count(int sign_in_count) {
		this.sign_in_count = sign_in_count;
	}

	public int getNeed_sign_in_count() {
		return need_sign_in_count;
	}

	public void setNeed_sign_in_count(int need_sign_in_count) {
		this.need_sign_in_count = need_sign_in_count;
	}

	public int getFirstExperience() {
		return firstExperience;
	}

	public void setFirstExperience(int firstExperience) {
		this.firstExperience = firstExperience;
	}

	public int getUpbossExperience() {
		return upbossExperience;
	}

	public void setUpbossExperience(int upbossExperience) {
		this.upbossExperience = upbossExperience;
	}

	public int getPerExperience() {
		return perExperience;
	}

	public void setPerExperience(int perExperience) {
		this.perExperience = perExperience;
	}

	@Override
	public String toString() {
		// Prints only id and the two sign-in counts. For example, id 5 with counts 3 and 7 gives
		// [id=5,sign_in_count=3,need_sign_in_count=7].
		return "[id=" + id + ",sign_in_count=" + sign_in_count
				+ ",need_sign_in_count=" + need_sign_in_count + "]";
	}
}
