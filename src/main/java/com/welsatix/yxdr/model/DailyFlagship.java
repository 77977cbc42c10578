/*
 * Serializable record of one daily feature entry. It holds a user's id, name, icon and remark,
 * counters kept as strings, and an app's id, name, package, banner, hover ad and download link. It
 * also holds two promotion slots, centre and bottom, each with an icon, type, description and id,
 * plus a list of player maps. Getters and setters read and replace fields directly, with no
 * validation or parsing.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.Map;

public class DailyFlagship extends BaseSerializable{
	private static final long serialVersionUID = 1L;
	private String				id;
	private String				userId;
	private String				userIcon;
	private String				userName;
	private String				userSay;
	/**
	 * The counts are strings, so nothing here checks that they are numeric; callers must parse
	 * them themselves.
	 */
	private String				praiseCount;
	private String				signCount;
	private String				appId;
	private String				bottomPromotionIcon;
	private String				bottomPromotionType;
	private String				bottomPromotionDescription;
	private String				bottomPromotionId;
	private String				centerPromotionIcon;
	private String				centerPromotionType;
	private String				centerPromotionDescription;
	private String				centerPromotionId;
	private String				appBanner;
	private String				hoverAd;
	private String				appName;
	/**
	 * Stays 0 until setCreateTime is called, and it does not appear in toString.
	 */
	private long				createTime		= 0l;
	private String				appPacketname;
	private String       downloadUrl;
	private String publisher;
	/**
	 * Starts empty rather than null. getPlayers returns this same list, so changes made through it
	 * alter the object, and setPlayers(null) makes the getter return null.
	 */
	private ArrayList<Map<String,String>>	players			= new ArrayList<Map<String,String>>();
	

	public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
	public String getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	public void setSignCount(String signCount) {
		this.signCount = signCount;
	}


	public String getAppPacketname() {
		return appPacketname;
	}
	public void setAppPacketname(String appPacketname) {
		this.appPacketname = appPacketname;
	}


	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getSignCount() {
		return signCount;
	}
	public String getUserSay() {
		return userSay;
	}

	public void setUserSay(String userSay) {
		this.userSay = userSay;
	}
	public String getHoverAd() {
		return hoverAd;
	}
	public void setHoverAd(String hoverAd) {
		this.hoverAd = hoverAd;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAppBanner() {
		return appBanner;
	}
	public void setAppBanner(String appBanner) {
		this.appBanner = appBanner;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	

	public String getCenterPromotionIcon() {
		return centerPromotionIcon;
	}
	public void setCenterPromotionIcon(String centerPromotionIcon) {
		this.centerPromotionIcon = centerPromotionIcon;
	}
	public String getCenterPromotionType() {
		return centerPromotionType;
	}
	public void setCenterPromotionType(String centerPromotionType) {
		this.centerPromotionType = centerPromotionType;
	}
	public String getCenterPromotionDescription() {
		return centerPromotionDescription;
	}
	public void setCenterPromotionDescription(String centerPromotionDescription) {
		this.centerPromotionDescription = centerPromotionDescription;
	}
	public String getCenterPromotionId() {
		return centerPromotionId;
	}
	public void setCenterPromotionId(String centerPromotionId) {
		this.centerPromotionId = centerPromotionId;
	}
	public String getBottomPromotionIcon() {
		return bottomPromotionIcon;
	}
	public void setBottomPromotionIcon(String bottomPromotionIcon) {
		this.bottomPromotionIcon = bottomPromotionIcon;
	}
	public String getBottomPromotionType() {
		return bottomPromotionType;
	}
	public void setBottomPromotionType(String bottomPromotionType) {
		this.bottomPromotionType = bottomPromotionType;
	}
	public String getBottomPromotionDescription() {
		return bottomPromotionDescription;
	}
	public void setBottomPromotionDescription(String bottomPromotionDescription) {
		this.bottomPromotionDescription = bottomPromotionDescription;
	}
	public String getBottomPromotionId() {
		return bottomPromotionId;
	}
	public void setBottomPromotionId(String bottomPromotionId) {
		this.bottomPromotionId = bottomPromotionId;
	}
	public ArrayList<Map<String,String>> getPlayers() {
		return players;
	}
	public void setPlayers(ArrayList<Map<String,String>> players) {
		this.players = players;
	}


  public String getDownloadUrl() {
    return downloadUrl;
  }
  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }
  public String getPublisher() {
    return publisher;
}

public void setPublisher(String publisher) {
    this.publisher = publisher;
}

	@Override
	public String toString() {
		// Prints appId, signCount, userSay, hoverAd, userName, appBanner, userId, both promotion
		// groups and players. It leaves out id, userIcon, praiseCount, appName, createTime,
		// appPacketname, downloadUrl and publisher. Null fields print as null, so an unset appId
		// gives [appId=null,...
		return "[appId="+this.appId+",signCount="+this.signCount+
		  	   ",userSay="+this.userSay+
		  	   ",hoverAd="+this.hoverAd+",userName="+this.userName+
		  	   ",appBanner="+this.appBanner+
		  	   ",userId="+this.userId+
		  	   ",centerPromotionIcon="+this.centerPromotionIcon+
		  	   ",centerPromotionType="+this.centerPromotionType+
		  	   ",centerPromotionDescription="+this.centerPromotionDescription+
		  	   ",centerPromotionId="+this.centerPromotionId+
		  	   ",bottomPromotionIcon="+this.bottomPromotionIcon+
		  	   ",bottomPromotionType="+this.bottomPromotionType+
		  	   ",bottomPromotionDescription="+this.bottomPromotionDescription+
		  	   ",bottomPromotionId="+this.bottomPromotionId+
		  	",players="+this.players+"]";
		
	}
	
}
