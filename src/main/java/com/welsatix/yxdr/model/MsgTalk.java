/*
 * Models one private message for display and local storage: sender and receiver ids, the text, a
 * timestamp in seconds, the conversation key, a display name and icon, and whether sending worked.
 * isMe compares the sender with the signed-in user, and convertContent rewrites the text in place
 * through Encoding.
 */
package com.welsatix.yxdr.model;

import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.utils.Encoding;

/**
 * 一条私信. createTime是秒; user_receiverId是自己的id加上对方的id, 一个对话用一个
 */
public class MsgTalk {

	private long localId;
	private String senderId;
	/**
	 * senderIcon and content start as empty strings rather than null.
	 */
	private String senderIcon = "";
	private String receiverId;
	private String content = "";
	private long createTime;
	private String user_receiverId;
	private String userName;
	private String icon;
	/**
	 * Defaults to true, so a message built from stored or received data counts as sent unless a
	 * caller marks it failed.
	 */
	private boolean sendSucceed = true;

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderIcon() {
		return senderIcon;
	}

	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getUser_receiverId() {
		return user_receiverId;
	}

	public void setUser_receiverId(String user_receiverId) {
		this.user_receiverId = user_receiverId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isSendSucceed() {
		return sendSucceed;
	}

	public void setSendSucceed(boolean sendSucceed) {
		this.sendSucceed = sendSucceed;
	}

	/** 是当前用户发出的 */
	public boolean isMe() {
		CurrentUser user = OpenFeintInternal.getInstance().getCurrentUser();
		// With no signed-in user, or a user without an id, this returns false instead of throwing.
		return user != null && user.userID() != null && user.userID().equals(senderId);
	}

	/** 把内容中的表情标签换成[/微笑]这样的文字 */
	public void convertContent() {
		// Null content is left null; otherwise the field is overwritten and the original text is
		// not kept.
		if (content != null) {
			content = Encoding.imgConvert(content);
		}
	}
}
