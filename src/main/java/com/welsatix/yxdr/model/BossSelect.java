/*
 * Serializable holder of a creation time, which defaults to 0, and a map from string keys to lists
 * of string maps.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BossSelect extends BaseSerializable {

			
	private static final long serialVersionUID = 1L;
	private long createTime = 0L;
	/**
	 * This map is returned and replaced by reference. Serializing the object needs every nested
	 * Map to be a serializable implementation.
	 */
	private HashMap<String, ArrayList<Map<String, String>>> hotdetails = new HashMap<String, ArrayList<Map<String, String>>>();
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public HashMap<String, ArrayList<Map<String, String>>> getHotdetails() {
		return hotdetails;
	}
	public void setHotdetails(
			HashMap<String, ArrayList<Map<String, String>>> hotdetails) {
		this.hotdetails = hotdetails;
	}
}
