/*
 * Holds the serializable description of one download: source URL, target directory, file name and
 * number of segments. DownloadManager stores a list of these in its record file and rebuilds tasks
 * from them.
 */
package cn.weltalin.asxhl2007.utils.resumingdownload;

import java.io.File;
import java.io.Serializable;

/**
 * 可以序列化的下载文件信息
 * 
 */
public class FileSite implements Serializable {
	/**
	 * The fixed version lets record files written earlier still be deserialized into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * url
	 */
	private String url;
	/**
	 * 文件存放路径
	 */
	private String filePath;
	/**
	 * 文件名
	 */
	private String fileName;
	/**
	 * 分段数
	 */
	private int splitCount;

	public FileSite(String sURL, String sPath, String sName, int nCount) {
		url = sURL;
		filePath = sPath;
		fileName = sName;
		splitCount = nCount;
		final File file = new File(filePath);
		// The directory is created only when built through this constructor. Deserialization does
		// not run it.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public String getSiteURL() {
		return url;
	}

	public void setSiteURL(String siteURL) {
		this.url = siteURL;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getSplitCount() {
		return splitCount;
	}

	public void setSplitCount(int nCount) {
		splitCount = nCount;
	}
}
