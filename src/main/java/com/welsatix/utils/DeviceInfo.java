/*
 * Reports this app's versionName, turning both a failed lookup and a null name into the empty
 * string.
 */
package com.welsatix.utils;

import android.content.Context;

/**
 * 本机和本应用的信息
 */
public class DeviceInfo {

	/**
	 * 本应用的versionName, 取不到时返回""
	 */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
