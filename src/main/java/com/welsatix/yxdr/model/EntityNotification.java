/*
 * Holds one notification as plain fields: its own id, the id of what it points to, a start and end
 * time, a title and a body. The getters and setters copy values in and out and check nothing.
 */
package com.welsatix.yxdr.model;

/**
 * 本地保存的一条游戏通知: 开始和结束时间是yyyyMMddHHmmss格式的数字
 */
public class EntityNotification {

	private long id;
	private long targetID;
	/**
	 * Kept as a String, so numeric comparison needs parsing; because the format is fixed-width,
	 * two such strings of equal length also sort in time order.
	 */
	private String startTime;
	private String endTime;
	private String content;
	private String title;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getTargetID() {
		return targetID;
	}

	public void setTargetID(long targetID) {
		this.targetID = targetID;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
