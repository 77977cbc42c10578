package cn.weltalin.asxhl2007.utils.resumingdownload;

import java.util.Map;

/**
 * 下载状态的监听器
 */
public interface DownloadStateListener {
	/**
	 * 下载进度通知函数
	 * 
	 * @param progress
	 *            正在下载的任务的进度汇总, 结构是 {正在下载文件的url=下载进度}
	 */
	public void progress(Map<String, Float> progress);

	/**
	 * 未在下载的任务的状态通知函数
	 * 
	 * @param state
	 *            未在下载的任务列表, 结构是 {文件的完整url=下载状态}
	 */
	public void onDownloadOver(Map<String, DownloadState> state);
}
