/*
 * Pairs a String-to-Object map with a createTime that starts at 0; the map starts empty, has no
 * setter, and getHashmap returns it live.
 */
package com.welsatix.yxdr.model;

import java.util.HashMap;

/**
 * 带创建时间的Map, 用来判断缓存是否过期
 */
public class MyHashMap extends BaseSerializable {

	private static final long serialVersionUID = 1L;
	private long createTime = 0L;
	private HashMap<String, Object> hashmap = new HashMap<String, Object>();

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public HashMap<String, Object> getHashmap() {
		return hashmap;
	}
}
