/*
 * Pairs a list of string maps with a createTime that starts at 0; the list starts empty, has no
 * setter, and getList returns it live for callers to fill.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 带创建时间的列表, 用来判断缓存是否过期
 */
public class MyArrayList extends BaseSerializable {

	private static final long serialVersionUID = 1L;
	private long createTime = 0L;
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public ArrayList<Map<String, String>> getList() {
		return list;
	}
}
