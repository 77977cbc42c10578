/*
 * Serializable holder of a creation time and four lists of string maps: spotlights, players,
 * banners and recommends.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.Map;

public class HotSpots extends BaseSerializable {

	private static final long serialVersionUID = 1L;
	/**
	 * All four lists start empty and are shared by reference with callers of the getters. Any
	 * setter can replace its list with null.
	 */
	private ArrayList<Map<String, String>> spotlights = new ArrayList<Map<String, String>>();
	/**
	 * Stays 0 until setCreateTime is called.
	 */
	private long createTime = 0L;
	private ArrayList<Map<String, String>> players = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> banners = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> recommends = new ArrayList<Map<String, String>>();

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public ArrayList<Map<String, String>> getSpotlights() {
		return spotlights;
	}

	public void setSpotlights(ArrayList<Map<String, String>> spotlights) {
		this.spotlights = spotlights;
	}

	public void setRecommends(ArrayList<Map<String, String>> recommends) {
		this.recommends = recommends;
	}

	public ArrayList<Map<String, String>> getRecommends() {
		return recommends;
	}

	public ArrayList<Map<String, String>> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<Map<String, String>> banners) {
		this.banners = banners;
	}

	public ArrayList<Map<String, String>> getPlayers() {
		return players;
	}

	public void setPlayers(ArrayList<Map<String, String>> players) {
		this.players = players;
	}
}
