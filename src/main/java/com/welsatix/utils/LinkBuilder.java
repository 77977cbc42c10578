package com.welsatix.utils;

/**
 * 把文字中的关键字变成链接, 结果是给Html.fromHtml用的HTML
 */
public class LinkBuilder {

	/**
	 * keys[i]每次出现都换成指向links[i]的链接
	 */
	public static String buildLink(String src, String[] keys, String[] links) {
		String result = src;
		for (int i = 0; i < keys.length; i++) {
			result = result.replace(keys[i], "<a href=\"" + links[i] + "\">" + keys[i] + "</a>");
		}
		return result;
	}
}
