/*
 * Holds app-wide constants: the external storage root, statistic event names and the photo temp
 * file path.
 */
package com.welsatix.yxdr;

import android.os.Environment;

/**
 * 常量
 */
public class Const {
	/** 应用文件的根目录(缓存, 下载的游戏), 以"/"结尾 */
	public static String sdFileRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yxdr/";

	/** 达人榜各分类点击的统计事件 */
	public static final String[] CAL_FRIEND_ZI = { "friend_zi_1",
			"friend_zi_2", "friend_zi_3", "friend_zi_4", "friend_zi_5",
			"friend_zi_6" };

	/** 拍照或裁剪图片时使用的临时文件 */
	public static String getPhotoCacheName() {
		// Creates the root folder first so callers can write to the returned path.
		new java.io.File(sdFileRoot).mkdirs();
		return sdFileRoot + "photo_cache.jpg";
	}
}
