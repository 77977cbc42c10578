/*
 * Copies a stream into a file, creating parent directories and closing the stream whether the copy
 * succeeds or fails.
 */
package com.welsatix.utils.storage;

import com.welsatix.yxdr.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 把in的内容复制到destPath; 从不抛出异常, 失败(包括in为null)时返回false
	 */
	public static boolean copy(InputStream in, String destPath) {
		if (in == null) {
			Log.e("FileUtil", "没有要复制的内容: " + destPath);
			return false;
		}
		try {
			File file = new File(destPath);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("FileUtil", "复制失败 " + destPath + ": " + e);
			// Closes in again here because the failure may have come before the finally block was
			// reached.
			try {
				in.close();
			} catch (Exception ignored) {
			}
			return false;
		}
	}
}
