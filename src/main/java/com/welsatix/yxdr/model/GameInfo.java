/*
 * Carries one game's detail as plain strings: the game's own fields, the boss's id, picture, name
 * and sign-in count, the heplay entries and the latest comment. Counts, sizes and dates stay the
 * Strings they arrived as, so callers parse them before doing arithmetic. The two collections are
 * created with the object and have no setters, so callers fill them in place through the getters.
 * createTime lets a stored copy be dated.
 */
package com.welsatix.yxdr.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏详情: 游戏本身, 霸主, 最近签到的人和最新的一条评论
 */
public class GameInfo extends BaseSerializable {

	/**
	 * Fixed at 1, so a copy stored earlier still reads after fields are added, which then get
	 * their defaults; a retyped field can still make reading fail.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 until setCreateTime is called, so an unstamped object reads as dated at the epoch
	 * and looks as old as possible.
	 */
	private long createTime = 0L;
	private String boss_id;
	private String boss_profile_picture_url;
	private String boss_username;
	/**
	 * Held as text like the other counts; compare it as a number only after parsing.
	 */
	private String boss_sign_in_count;
	private String category;
	private String company_name;
	private String description;
	private String download_count;
	private String download_url;
	private String icon;
	private String id;
	private String name;
	private String package_identifier;
	private String price;
	private String release_date;
	private String screenshot1;
	private String screenshot2;
	private String screenshot3;
	private String sign_in_count;
	private String size;
	private String total_signed_users_count;
	private String version;
	private String publisher;
	/**
	 * A String rather than a boolean, so any check on it compares text.
	 */
	private String isdownload;
	private String shijianid;
	/**
	 * Each entry is a map of String keys to String values; the list starts empty and has no
	 * setter, so it is never null.
	 */
	private ArrayList<Map<String, String>> heplay = new ArrayList<Map<String, String>>();
	/**
	 * Starts as an empty map rather than null, so a game with no comment still yields a map to
	 * read from.
	 */
	private HashMap<String, String> last_comment = new HashMap<String, String>();

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setBoss_id(String boss_id) {
		this.boss_id = boss_id;
	}

	public String getBoss_profile_picture_url() {
		return boss_profile_picture_url;
	}

	public void setBoss_profile_picture_url(String boss_profile_picture_url) {
		this.boss_profile_picture_url = boss_profile_picture_url;
	}

	public String getBoss_username() {
		return boss_username;
	}

	public void setBoss_username(String boss_username) {
		this.boss_username = boss_username;
	}

	public String getBoss_sign_in_count() {
		return boss_sign_in_count;
	}

	public void setBoss_sign_in_count(String boss_sign_in_count) {
		this.boss_sign_in_count = boss_sign_in_count;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownload_count(String download_count) {
		this.download_count = download_count;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackage_identifier() {
		return package_identifier;
	}

	public void setPackage_identifier(String package_identifier) {
		this.package_identifier = package_identifier;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}

	public String getScreenshot1() {
		return screenshot1;
	}

	public void setScreenshot1(String screenshot1) {
		this.screenshot1 = screenshot1;
	}

	public String getScreenshot2() {
		return screenshot2;
	}

	public void setScreenshot2(String screenshot2) {
		this.screenshot2 = screenshot2;
	}

	public String getScreenshot3() {
		return screenshot3;
	}

	public void setScreenshot3(String screenshot3) {
		this.screenshot3 = screenshot3;
	}

	public String getSign_in_count() {
		return sign_in_count;
	}

	public void setSign_in_count(String sign_in_count) {
		this.sign_in_count = sign_in_count;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTotal_signed_users_count(String total_signed_users_count) {
		this.total_signed_users_count = total_signed_users_count;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIsdownload() {
		return isdownload;
	}

	public void setIsdownload(String isdownload) {
		this.isdownload = isdownload;
	}

	public String getShijianid() {
		return shijianid;
	}

	public void setShijianid(String shijianid) {
		this.shijianid = shijianid;
	}

	/**
	 * Returns the live list, not a copy; adding to it changes this object.
	 */
	public ArrayList<Map<String, String>> getHeplay() {
		return heplay;
	}

	/**
	 * Returns the live map, so callers put the comment's fields straight into this object.
	 */
	public HashMap<String, String> getLast_comment() {
		return last_comment;
	}
}
