/*
 * Serializable bean for one banner: icon, target id and type, and caption text. Each is a plain
 * string with a getter and setter, and is null until set.
 */
package com.welsatix.yxdr.model;

/**
 * 推荐页顶部的一个横幅: 图片, 目标的id和类型, 说明文字
 */
public class Banner extends BaseSerializable {

	/**
	 * A fixed serialVersionUID keeps stored banners readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String icon;
	private String id;
	private String text;
	private String type;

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
