/*
 * Serializable page model that combines a UserInfo, paging totals held as strings, and one post's
 * time, title, body and picture URL. It also holds three lists of string maps for photos and
 * feeds. The lists and the user start non-null and are returned by reference.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.Map;

public class Dashboard extends BaseSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to a fresh UserInfo whose userId is "-1", so getUserInfo stays non-null unless
	 * setUserInfo(null) is called.
	 */
	private UserInfo userInfo = new UserInfo();

	private String totalPages;

	private String totalEntries;
	
	private String postTime;

	private String postTitle;

	private String postBody;
	
	private String postPicture_url;

	private ArrayList<Map<String, String>> photoList = new ArrayList<Map<String, String>>();

	private ArrayList<Map<String, String>> newFeedList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> newfkList = new ArrayList<Map<String, String>>();
	

	public ArrayList<Map<String, String>> getNewfkList() {
		return newfkList;
	}

	public void setNewfkList(ArrayList<Map<String, String>> newfkList) {
		this.newfkList = newfkList;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userinfo) {
		this.userInfo = userinfo;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}

	public String getTotalEntries() {
		return totalEntries;
	}

	public void setTotalEntries(String totalEntries) {
		this.totalEntries = totalEntries;
	}

	public ArrayList<Map<String, String>> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<Map<String, String>> photoList) {
		this.photoList = photoList;
	}

	public String getPostTitle() {
		return this.postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostBody() {
		return this.postBody;
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}

	public String getPostPicture_url() {
		return this.postPicture_url;
	}

	public void setPostPicture_url(String postPicture_url) {
		this.postPicture_url = postPicture_url;
	}

	public ArrayList<Map<String, String>> getNewFeedList() {
		return newFeedList;
	}

	public void setNewFeedList(ArrayList<Map<String, String>> newFeedList) {
		this.newFeedList = newFeedList;
	}

	@Override
	public String toString() {
		// Embeds UserInfo.toString, so a fresh object gives
		// [user=Userinfo=[...],photoList=[],...]. totalPages, totalEntries, postTime and newfkList
		// are not printed.
		return "[user=" + userInfo + ",photoList=" + photoList + ",newFeedList="
				+ newFeedList + ",postTitle=" + postTitle + ",postBody="
				+ postBody + ",postPicture_url=" + postPicture_url + "]";
	}
}
