/*
 * Writes a byte array to an absolute path, creating missing parent directories and replacing any
 * existing file.
 */
package com.welsatix.utils.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把下载的资源(图片等)写到给定的绝对路径
 */
public class ResourceStorage {

	public static void saveResource(String path, byte[] data) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
