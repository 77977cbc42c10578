/*
 * Keeps a single string-keyed map that is loaded from one private file when init first runs and
 * rewritten whole on every putValue. getInstance returns null until init has been called.
 */
package com.welsatix.utils.storage;

import android.content.Context;

import com.welsatix.yxdr.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 应用的键值存储, 保存在应用的私有文件中, 进程重启后仍在; 值可以是任何Serializable
 */
public class AppStorage {

	private static final String FILE_NAME = "app_storage";

	private static AppStorage instance;

	private final File file;
	private HashMap<String, Serializable> values = new HashMap<String, Serializable>();

	/**
	 * 可以多次调用, 只有第一次读取文件
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new AppStorage(new File(context.getFilesDir(), FILE_NAME));
		}
	}

	public static AppStorage getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	private AppStorage(File file) {
		this.file = file;
		if (file.isFile()) {
			try {
				FileInputStream fin = new FileInputStream(file);
				try {
					// The file holds one serialized HashMap; anything else fails the read or cast,
					// is only logged, and leaves the map empty.
					values = (HashMap<String, Serializable>) new ObjectInputStream(fin).readObject();
				} finally {
					fin.close();
				}
			} catch (Exception e) {
				Log.e("AppStorage", "读取失败: " + e);
			}
		}
	}

	public synchronized void putValue(String key, Serializable value) {
		// The map is updated before the write, so a failed save still leaves the new value
		// readable until the process ends.
		values.put(key, value);
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fout = new FileOutputStream(file);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fout);
				out.writeObject(values);
				out.close();
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			Log.e("AppStorage", "保存失败: " + e);
		}
	}

	/**
	 * 没有保存过key时返回def
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getData(String key, T def) {
		// Uses containsKey rather than a null check, so a key stored with null returns null, not
		// def.
		if (!values.containsKey(key)) {
			return def;
		}
		return (T) values.get(key);
	}
}
