package com.welsatix.ofhttp.internal.notification;

/**
 * A short notice shown over the app.
 */
public abstract class Notification {

	public enum Category {
		Foreground
	}

	public enum Type {
		Error
	}
}
