/*
 * Gathers one post: its text, picture urls, time, title and review count; the author's id, name,
 * icon and level; two page totals; the linked game as a map; and two lists of At entries, one for
 * mentioned people and one for events. The collections start empty and can be reached only through
 * getters that return them live, so callers fill them in place. Everything else is set field by
 * field with no checks.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一条新鲜事的详情: 内容, 作者, 关联的游戏, @的人, 事件和评论列表
 */
public class Newthing extends BaseSerializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String pictureUrl;
	private String pictureUrlsmall;
	private String time;
	private String title;
	/**
	 * A plain int set by callers; nothing here ties it to the size of commentsList.
	 */
	private int reviewCount;
	private String userId;
	private String userName;
	private String userIcon;
	private String userLevel;
	private String userLevelIcon;
	/**
	 * totalPages and totalEntries stay 0 until a caller sets them.
	 */
	private int totalPages;
	private int totalEntries;
	private ArrayList<Map<String, String>> commentsList = new ArrayList<Map<String, String>>();
	/**
	 * Starts empty, never null, so a post with no linked game still gives an empty map from
	 * getmap.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * ats and shijian share the At type; only the getter used tells them apart.
	 */
	private ArrayList<At> ats = new ArrayList<At>();
	private ArrayList<At> shijian = new ArrayList<At>();

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setPictureUrlsmall(String pictureUrlsmall) {
		this.pictureUrlsmall = pictureUrlsmall;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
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

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserLevelIcon() {
		return userLevelIcon;
	}

	public void setUserLevelIcon(String userLevelIcon) {
		this.userLevelIcon = userLevelIcon;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public ArrayList<Map<String, String>> getCommentsList() {
		return commentsList;
	}

	/** 关联的游戏 */
	public HashMap<String, String> getmap() {
		return map;
	}

	public ArrayList<At> getAts() {
		return ats;
	}

	/** 事件, 名字写成#名字# */
	public ArrayList<At> getShijian() {
		return shijian;
	}
}
