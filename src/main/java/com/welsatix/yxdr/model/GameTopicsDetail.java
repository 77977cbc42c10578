/*
 * Holds one topic's name, description, time, visit count and isdownload flag as strings, plus the
 * games in it, each game a map of string fields. createTime starts at 0 until a caller stamps it.
 * gameList starts empty, has no setter, and getGameList returns the live list for callers to fill.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 游戏专题的详情和它的游戏列表
 */
public class GameTopicsDetail extends BaseSerializable {

	private static final long serialVersionUID = 1L;
	private long createTime = 0L;
	private String description;
	private String name;
	/**
	 * Stored exactly as given, with no parsing or format check.
	 */
	private String time;
	private String visitCount;
	private String isdownload;
	private ArrayList<Map<String, String>> gameList = new ArrayList<Map<String, String>>();

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}

	public String getIsdownload() {
		return isdownload;
	}

	public void setIsdownload(String isdownload) {
		this.isdownload = isdownload;
	}

	public ArrayList<Map<String, String>> getGameList() {
		return gameList;
	}
}
