/*
 * Returns list-refresh text: a fixed prefix plus the current time as month-day hour:minute.
 */
package com.welsatix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils
{
	private static final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 返回列表刷新时间文本。
	 */
	public static String listRefeshTime()
	{
		return "更新于:" + format.format(new Date());
	}
}
