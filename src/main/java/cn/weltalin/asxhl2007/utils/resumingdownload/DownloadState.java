package cn.weltalin.asxhl2007.utils.resumingdownload;

import java.io.Serializable;

/**
 * 下载文件的状态
 */
public enum DownloadState implements Serializable {
	/**
	 * 成功
	 */
	Success,
	/**
	 * 正在下载
	 */
	Downloading,
	/**
	 * 暂停
	 */
	Pause,
	/**
	 * 服务器错误
	 */
	ServerError,
	/**
	 * 文件读写异常
	 */
	IOError,
	/**
	 * 文件校验失败
	 */
	FileVerifyFailed,
}
