/*
 * Wraps key occurrences in anchors during one left-to-right scan.
 */
package com.welsatix.utils;

/**
 * 把文字中的关键字变成链接, 结果是给Html.fromHtml用的HTML
 */
public class LinkBuilder {

	/**
	 * keys[i]每次出现都换成指向links[i]的链接
	 */
	public static String buildLink(String src, String[] keys, String[] links) {
		StringBuilder result = new StringBuilder();
		int pos = 0;
		outer:
		while (pos < src.length()) {
			// Keys are tried in array order and the first match at a position wins; empty keys are
			// skipped so the scan always advances.
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].length() > 0 && src.startsWith(keys[i], pos)) {
					result.append("<a href=\"" + links[i] + "\">" + keys[i] + "</a>");
					pos += keys[i].length();
					continue outer;
				}
			}
			result.append(src.charAt(pos++));
		}
		return result.toString();
	}
}
