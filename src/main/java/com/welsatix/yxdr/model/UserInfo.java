/*
 * Serializable user profile whose fields are almost all strings with non-null defaults. userId
 * defaults to "-1", the counters, level and experience to "0", and the text fields to "". The
 * exceptions are sex, an int that defaults to 0, and experienceNextLevel, which starts null.
 * Accessors read and replace fields with no checks, so a setter can store null.
 */
package com.welsatix.yxdr.model;

/**
 * 用户
 */
public class UserInfo extends BaseSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "-1" rather than null or empty.
	 */
	private String userId = "-1";

	private int sex;

	private String userName = "";

	private String icon = "";

	private String postion = "";

	private String level = "0";

	private String levelicon = "";

	private String signinCount = "0";

	private String gameCount = "0";

	private String photoCount = "0";

	private String blogCount = "0";

	private String bossCount = "0";

	private String friendCount = "0";

	private String medalCount = "0";

	private String experience = "0";

	/**
	 * Unlike the fields around it, this has no initializer, so getExperienceNextLevel returns null
	 * until it is set.
	 */
	private String experienceNextLevel;

	private String hasSetName = "";

	private String firendStatus = "";

	/**
	 * jifen, isblack and weibosCount are declared further down. Java initializes them wherever the
	 * declaration sits, so on a fresh object these accessors return "" and weibosCount returns
	 * "0".
	 */
	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getIsblack() {
		return isblack;
	}

	public void setIsblack(String isblack) {
		this.isblack = isblack;
	}

	private String weibosCount = "0";

	private String isblack = "";

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getFirendStatus() {
		return firendStatus;
	}

	public String getWeibosCount() {
		return weibosCount;
	}

	public void setWeibosCount(String weibosCount) {
		this.weibosCount = weibosCount;
	}

	public void setFirendStatus(String firendStatus) {
		this.firendStatus = firendStatus;
	}

	public String getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(String friendCount) {
		this.friendCount = friendCount;
	}

	public String getBossCount() {
		return bossCount;
	}

	public void setBossCount(String bossCount) {
		this.bossCount = bossCount;
	}

	private String jifen = "";

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPostion() {
		return this.postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getLevel() {
		return this.level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSigninCount() {
		return this.signinCount;
	}

	public void setSigninCount(String signinCount) {
		this.signinCount = signinCount;
	}

	public String getGameCount() {
		return this.gameCount;
	}

	public void setGameCount(String gameCount) {
		this.gameCount = gameCount;
	}

	public String getPhotoCount() {
		return this.photoCount;
	}

	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}

	public String getBlogCount() {
		return this.blogCount;
	}

	public void setBlogCount(String blogCount) {
		this.blogCount = blogCount;
	}

	public String getLevelicon() {
		return this.levelicon;
	}

	public void setLevelicon(String levelicon) {
		this.levelicon = levelicon;
	}

	public String getExperienceNextLevel() {
		return experienceNextLevel;
	}

	public void setExperienceNextLevel(String experienceNextLevel) {
		this.experienceNextLevel = experienceNextLevel;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getHasSetName() {
		return hasSetName;
	}

	public void setHasSetName(String hasSetName) {
		this.hasSetName = hasSetName;
	}

	public String getMedalCount() {
		return medalCount;
	}

	public void setMedalCount(String medalCount) {
		this.medalCount = medalCount;
	}

	@Override
	public String toString() {
		// Covers only userId, sex, userName, icon, level, signinCount, levelicon, gameCount and
		// photoCount. A fresh object prints
		// Userinfo=[userId=-1,sex=0,username=,icon=,level=0,signinCount=0,levelicon=,gameCount=0,photoCount=0].
		return "Userinfo=[userId=" + userId + ",sex=" + sex + ",username=" + userName + ",icon=" + icon + ",level="
				+ level + ",signinCount=" + signinCount + ",levelicon=" + levelicon + ",gameCount=" + gameCount
				+ ",photoCount=" + photoCount + "]";
	}
}
