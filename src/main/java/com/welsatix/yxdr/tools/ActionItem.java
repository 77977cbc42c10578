/*
 * Set once in the constructor and never changed: the id QuickAction reports on click, plus the
 * title and icon shown in the row.
 */
package com.welsatix.yxdr.tools;

import android.graphics.drawable.Drawable;

/**
 * QuickAction菜单的一项：id、文字和图标
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
