/*
 * Immutable pair of a user id and a source string, set only in the constructor.
 */
package com.welsatix.yxdr.model;

public class At 
{
	private final long userId;
	
	private final String source;
	
	public At(long userId, String source)
	{
		this.userId = userId;
		this.source = source;
	}

	public long getUserId() {
		return userId;
	}

	public String getSource() {
		return source;
	}
	
}
