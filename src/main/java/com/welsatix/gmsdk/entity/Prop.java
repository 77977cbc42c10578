/*
 * Holds an item record that can cross process boundaries as a Parcelable: writeToParcel flattens
 * the fields in a fixed order and CREATOR rebuilds a Prop by reading them back in that same order.
 */
package com.welsatix.gmsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 道具，经SDK的binder传给游戏
 */
public class Prop implements Parcelable {

	private String propID;
	private String name;
	private int quantity;
	private String description;
	private String orderNumber;
	private String iconUrl;

	public Prop() {
	}

	public String getPropID() {
		return propID;
	}

	public void setPropID(String propID) {
		this.propID = propID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel field by field, with
		// quantity as the only int; a new field must be added at the same place in both.
		dest.writeString(propID);
		dest.writeString(name);
		dest.writeInt(quantity);
		dest.writeString(description);
		dest.writeString(orderNumber);
		dest.writeString(iconUrl);
	}

	/**
	 * Android looks up this public static field by name to unparcel Prop objects.
	 */
	public static final Parcelable.Creator<Prop> CREATOR = new Parcelable.Creator<Prop>() {

		@Override
		public Prop createFromParcel(Parcel source) {
			Prop prop = new Prop();
			prop.propID = source.readString();
			prop.name = source.readString();
			prop.quantity = source.readInt();
			prop.description = source.readString();
			prop.orderNumber = source.readString();
			prop.iconUrl = source.readString();
			return prop;
		}

		@Override
		public Prop[] newArray(int size) {
			return new Prop[size];
		}
	};
}
