/*
 * Serializable details for one picture. It holds the picture's id, topic and URL, a reviewed
 * value, paging totals for its comments, an overall count and position, and the poster's id and
 * name. It also holds a time and the ids and URLs of the previous and next pictures. Every field
 * except the comments list is a string that defaults to null.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * Has no toString override, so printing an instance shows only the class name and hash code.
 */
public class PhotoDetails extends BaseSerializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String topic;

	private String picture_url;

	/**
	 * Kept as a string; nothing in this class interprets it.
	 */
	private String reviewed;

	private String reviewTotalPages;

	private String reviewTotalEntries;
	
	private String totalCount;
	
	private String position;

	/**
	 * Starts empty and is returned by reference, so comments added through the getter change this
	 * object.
	 */
	private ArrayList<Map<String, String>> commentsList = new ArrayList<Map<String, String>>();

	private String userId;

	private String userName;

	/**
	 * The previous and next id and URL pairs are set independently, and nothing here keeps each
	 * pair consistent.
	 */
	private String preId;

	private String prePictureUrl;

	private String nextId;

	private String nextPictureUrl;

	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public String getPrePictureUrl() {
		return prePictureUrl;
	}

	public void setPrePictureUrl(String prePictureUrl) {
		this.prePictureUrl = prePictureUrl;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getNextPictureUrl() {
		return nextPictureUrl;
	}

	public void setNextPictureUrl(String nextPictureUrl) {
		this.nextPictureUrl = nextPictureUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getReviewed() {
		return reviewed;
	}

	public void setReviewed(String reviewed) {
		this.reviewed = reviewed;
	}

	public String getReviewTotalPages() {
		return reviewTotalPages;
	}

	public void setReviewTotalPages(String reviewTotalPages) {
		this.reviewTotalPages = reviewTotalPages;
	}

	public String getReviewTotalEntries() {
		return reviewTotalEntries;
	}

	public void setReviewTotalEntries(String reviewTotalEntries) {
		this.reviewTotalEntries = reviewTotalEntries;
	}

	public ArrayList<Map<String, String>> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(ArrayList<Map<String, String>> commentsList) {
		this.commentsList = commentsList;
	}
	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

}
