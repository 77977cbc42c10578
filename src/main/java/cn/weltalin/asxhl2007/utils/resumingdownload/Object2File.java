/*
 * Saves one Serializable object to a file with Java object serialization and reads it back.
 * DownloadManager uses it to persist its FileSite list. Writing replaces any existing file and
 * creates missing parent directories. Reading returns null when the path is null or empty, the
 * file is absent, or deserialization fails.
 */
package cn.weltalin.asxhl2007.utils.resumingdownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * 把对象存储到文件中去, 在下次运行的时候能够读出来
 */
public class Object2File {
	/**
	 * 写入或者改写Object文件<br/>
	 * 直接序列化存放, 如果文件不存在重新构造
	 * 
	 * @param filePath
	 *            文件路径
	 * @param obj
	 *            需要存入的对象
	 * @return true表示存储正常
	 */
	public static boolean object2File(String filePath, Serializable obj) {
		// A null object fails fast instead of leaving an empty or deleted record behind.
		if (obj == null) {
			throw new NullPointerException("要存储的对象不能为空");
		}
		boolean rtn = true;
		final File file = new File(filePath);
		// 如果文件存在,删除文件
		if (file.exists()) {
			// The old file is deleted before the new one is written. If the write then fails, the
			// previous contents are gone.
			file.delete();
		}
		// 若该文件所在目录不存在，则创建其目录
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream oOutputStream = null;
		FileOutputStream fOutputStream = null;
		try {
			file.createNewFile();
			fOutputStream = new FileOutputStream(file);
			oOutputStream = new ObjectOutputStream(fOutputStream);
			oOutputStream.writeObject(obj);
		} catch (IOException e) {
			// Failures are reported only through the false return, and the caller in
			// DownloadManager ignores it.
			rtn = false;
			e.printStackTrace();
		} finally {
			// The object stream is closed first so its buffered data is flushed to the file
			// stream.
			if (oOutputStream != null) {
				try {
					oOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fOutputStream != null) {
				try {
					fOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rtn;
	}

	/**
	 * 读取文件,再转换成Object<br/>
	 * 如果文件不存在则略过
	 * 
	 * @param filePath
	 *            存放文件的文件路径
	 * @return null or {@link Object}
	 */
	public static Object file2Object(String filePath) {
		Object obj = null;
		// A null or empty path skips all file access and yields null.
		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			if (file.exists()) {
				ObjectInputStream oInputStream = null;
				FileInputStream fInputStream = null;
				try {
					fInputStream = new FileInputStream(file);
					oInputStream = new ObjectInputStream(fInputStream);
					// A successful read returns the object as a plain Object, and callers must
					// cast it to the type that was written.
					obj = oInputStream.readObject();
				} catch (StreamCorruptedException e) {
					// Each exception is only logged, so a corrupt or outdated file produces null
					// instead of throwing.
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (oInputStream != null) {
						try {
							oInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fInputStream != null) {
						try {
							fInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return obj;
	}
}
