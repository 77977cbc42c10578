/*
 * Holds a user record, access token included, that can cross processes as a Parcelable:
 * writeToParcel writes four strings in a fixed order and CREATOR reads them back in the same
 * order.
 */
package com.welsatix.gmsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息，经SDK的binder传给游戏
 */
public class UserInfo implements Parcelable {

	private String userId;
	private String userName;
	private String pictureUrl;
	private String accessToken;

	public UserInfo() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel; since every field is a string, a swap would not
		// fail but would silently mix values.
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(pictureUrl);
		dest.writeString(accessToken);
	}

	/**
	 * Android finds this field by name when reading UserInfo from a Parcel.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			UserInfo ui = new UserInfo();
			ui.userId = source.readString();
			ui.userName = source.readString();
			ui.pictureUrl = source.readString();
			ui.accessToken = source.readString();
			return ui;
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
