package cn.weltalin.asxhl2007.utils.resumingdownload;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件的随机写入器
 */
public class FileRandomWriter {
	/**
	 * 随机访问文件
	 */
	private RandomAccessFile oSavedFile;

	/**
	 * 构造
	 * 
	 * @param sName
	 *            写入Writer的文件的路径(绝对路径或者相对路径)与文件名
	 * @param nPos
	 *            写入的起始位置
	 * @throws IOException
	 */
	public FileRandomWriter(String sName, long nPos) throws IOException {
		// Mode "rw" creates a missing file and keeps existing bytes, so other segments survive.
		// Seeking past the end is allowed.
		oSavedFile = new RandomAccessFile(sName, "rw");
		// 定位写文件位置
		oSavedFile.seek(nPos);
	}

	/**
	 * 向文件写入数据
	 * 
	 * @param bytes
	 *            需要写入的数据的bytes
	 * @param offset
	 *            bytes的偏移量
	 * @param len
	 *            写入的数据的长度
	 * @throws IOException
	 */
	public synchronized void write(byte[] bytes, int offset, int len)
			throws IOException {
		// Synchronized so that concurrent writes on one instance do not interleave.
		oSavedFile.write(bytes, offset, len);
	}

	/**
	 * 关闭文件
	 */
	public void close() throws IOException {
		oSavedFile.close();
	}
}
