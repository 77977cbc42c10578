/*
 * Serializable holder for one friend activity item. It keeps the text fields, author, target, time
 * and counts as strings, plus the item's comments as a list of string maps.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 一条好友动态的详情和它的评论列表
 */
public class DynamicDetails extends BaseSerializable {

	/**
	 * A fixed serialVersionUID keeps stored copies readable across builds whose fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String totalCommentsCount;
	private String time;
	private String targetType;
	private String reviewCount;
	private String targetId;
	private String text;
	private String text1;
	private String text2;
	private String userId;
	private String userName;
	private String profilePictureUrl;
	/**
	 * Starts as an empty list and has no setter, so it is never null. The getter hands out this
	 * same list, so changes made through it change this object's comments.
	 */
	private ArrayList<Map<String, String>> commentsList = new ArrayList<Map<String, String>>();

	public void setTotalCommentsCount(String totalCommentsCount) {
		this.totalCommentsCount = totalCommentsCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(String reviewCount) {
		this.reviewCount = reviewCount;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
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

	public String getProfilePictureUrl() {
		return profilePictureUrl;
	}

	public void setProfilePictureUrl(String profilePictureUrl) {
		this.profilePictureUrl = profilePictureUrl;
	}

	public ArrayList<Map<String, String>> getCommentsList() {
		return commentsList;
	}
}
