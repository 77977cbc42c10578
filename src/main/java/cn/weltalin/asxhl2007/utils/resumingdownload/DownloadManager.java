/*
 * Keeps one shared table of resumable download tasks keyed by URL and lets callers start, pause,
 * resume and remove them. All access to the table is guarded by LOCK. At construction the task
 * list is restored from a record file, and a background thread is started. That thread wakes every
 * second, copies task states under the lock, reports them to the listener outside the lock, and
 * rewrites the record file with every task's FileSite. If the thread dies from an uncaught
 * exception, the manager starts a new one.
 */
package cn.weltalin.asxhl2007.utils.resumingdownload;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 断点续传下载的下载管理器<br/>
 * 所有下载任务共用一个管理器实例
 */
public class DownloadManager implements Thread.UncaughtExceptionHandler {
	// 单例
	private static DownloadManager instance = null;

	/**
	 * Only the first call builds the manager. Later calls return the same instance and ignore both
	 * arguments.
	 */
	public static DownloadManager getInstance(Context context,
			String configurationFilePath) {
		if (instance == null) {
			instance = new DownloadManager(context, configurationFilePath);
		}
		return instance;
	}

	// 记录文件的绝对路径
	private final String recordFilePath;

	/**
	 * 构造
	 * 
	 * @param context
	 *            上下文, 用于访问数据文件夹等
	 * @param configurationFilePath
	 *            记录文件路径, null表示使用应用数据目录下的默认文件
	 */
	private DownloadManager(Context context, String configurationFilePath) {
		// With a null path the record lives in the app's files directory. A custom path gets its
		// parent directories created first so later writes have a place to land.
		if (configurationFilePath == null) {
			recordFilePath = context.getFilesDir().getAbsolutePath()
					+ "/resumingdownload.data";
		} else {
			recordFilePath = configurationFilePath;
			final File file = new File(recordFilePath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}
		// The map must exist before readDownloadRecord fills it. Reading happens before the thread
		// starts, so the first periodic write already contains the restored tasks instead of an
		// empty list.
		fetchList = new HashMap<String, SiteFileFetch>();
		readDownloadRecord();
		startThread();
	}

	private void startThread() {
		downloadThread = new Thread() {
			@Override
			public void run() {
				runThread();
			}
		};
		// The handler is this manager, whose uncaughtException calls startThread again, so the
		// reporting loop keeps running.
		downloadThread.setUncaughtExceptionHandler(this);
		downloadThread.start();
	}

	// 所有线程安全用所有方法均以下述对象作为同步锁
	private final byte[] LOCK = new byte[0];
	// DownloadManager用的线程
	private Thread downloadThread;
	// 下载任务表, 以url为键
	private Map<String, SiteFileFetch> fetchList;
	// 下载用线程的运行状态, false表示终止
	private boolean isRunning = true;

	/**
	 * 添加新的下载任务, 若该url的任务已存在且未在下载, 则重新开始该任务
	 * 
	 * @param urlStr
	 *            下载文件的url字符串
	 * @param localPath
	 *            保存到本地的地址
	 * @param nSplitCount
	 *            下载文件分段数量
	 * @param bStart
	 *            未使用
	 * @throws IOException 
	 */
	public void download(final String urlStr, String localPath,
			final int nSplitCount, final boolean bStart) throws IOException {
		synchronized (LOCK) {
			// 设置下载文件记录信息
			SiteFileFetch fileFetch = fetchList.get(urlStr);
			// An existing URL is only restarted, and only if it is not downloading. The new
			// localPath and nSplitCount are ignored in that case.
			if (fileFetch != null) {
				if(fileFetch.getDownloadState()!=DownloadState.Downloading){
					fileFetch.start();
				}
			} else {
				// Splits localPath into directory and file name. For "/sdcard/a/b.apk", the last
				// piece is "b.apk" (5 chars), so the directory is the first 15−5=10 chars,
				// "/sdcard/a/".
				final String[] strs = localPath.split("/");
				FileSite fileSite = new FileSite(urlStr,
						localPath.substring(0, localPath.length()
								- strs[strs.length - 1].length()),
						strs[strs.length - 1], nSplitCount);
				// `instance` is already set here, because download can only be reached through
				// getInstance.
				fileFetch = new SiteFileFetch(instance, fileSite);
				fetchList.put(urlStr, fileFetch);
				fileFetch.start();
			}
		}
	}

	/**
	 * 恢复未在下载的下载任务
	 * 
	 * @param onlyPaused
	 *            true表示只恢复暂停状态的任务, false表示恢复所有未在下载的任务
	 */
	public void resumeAll(final boolean onlyPaused) {
		synchronized (LOCK) {
			for (SiteFileFetch fileFetch : fetchList.values()) {
				// A task that is already downloading is never started twice.
				if (fileFetch.getDownloadState() != DownloadState.Downloading) {
					if (!onlyPaused
							|| fileFetch.getDownloadState() == DownloadState.Pause) {
						fileFetch.start();
					}
				}
			}
		}
	}
	
	/**
	 * 停止所有任务的下载
	 */
	public void pauseAll(){
		synchronized(LOCK){
			for(SiteFileFetch fileFetch:fetchList.values()){
				if(fileFetch.getDownloadState() == DownloadState.Downloading){
					fileFetch.pause();
				}
			}
		}
	}

	/**
	 * 恢复某一个下载任务的下载
	 * 
	 * @param urlStr
	 *            需要恢复的下载任务的url字符串
	 * @return 是否进行了恢复操作
	 */
	public boolean resume(String urlStr) {
		boolean rtn = false;
		synchronized (LOCK) {
			final SiteFileFetch fileFetch = fetchList.get(urlStr);
			if (fileFetch != null
					&& fileFetch.getDownloadState() != DownloadState.Downloading) {
				fileFetch.start();
				rtn = true;
			}
		}
		return rtn;
	}

	/**
	 * 停止某一个下载任务的下载
	 * 
	 * @param urlStr
	 *            需要停止的下载任务的url字符串
	 * @return 是否进行了暂停操作
	 */
	public boolean pause(String urlStr) {
		boolean rtn = false;
		synchronized (LOCK) {
			final SiteFileFetch fileFetch = fetchList.get(urlStr);
			if (fileFetch != null) {
				if (fileFetch.getDownloadState() == DownloadState.Downloading) {
					fileFetch.pause();
					rtn = true;
				}
			}
		}
		return rtn;
	}

	/**
	 * 删除某一个任务记录<br/>
	 * 警告: 此方法将导致下载下来的数据重新需要下载, 用于某个下载任务已经获取了不完整或者有问题的文件
	 * 
	 * @param urlStr
	 *            需要删除的下载任务的url字符串
	 */
	public void remove(String urlStr) {
		synchronized (LOCK) {
			final SiteFileFetch fileFetch = fetchList.get(urlStr);
			if (fileFetch != null) {
				// Pausing before removal stops the task from continuing unseen. Once dropped from
				// the map, the next record write omits it, and a later download of this URL builds
				// a fresh FileSite.
				if (fileFetch.getDownloadState() == DownloadState.Downloading) {
					fileFetch.pause();
				}
			}
			fetchList.remove(urlStr);
		}
	}

	/**
	 * 删除所有的任务记录<br/>
	 * 警告: 此方法将导致下载下来的数据重新需要下载, 用于某个下载任务已经获取了不完整或者有问题的文件
	 */
	public void removeAll() {
		synchronized (LOCK) {
			for (SiteFileFetch fileFetch : fetchList.values()) {
				if (fileFetch.getDownloadState() == DownloadState.Downloading) {
					fileFetch.pause();
				}
			}
			fetchList.clear();
		}
	}

	/**
	 * 下载状态的监听器
	 */
	private DownloadStateListener listener;

	/**
	 * 设置下载监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setDownloadListener(DownloadStateListener listener) {
		this.listener = listener;
	}

	/**
	 * 管理类用的线程内容<br/>
	 * 每隔1秒钟汇总下载任务的进度与状态, 通知监听器, 并写入记录文件
	 */
	private void runThread() {
		// This loop repeats as long as isRunning is true. An interrupted sleep is only logged, and
		// the pass still runs.
		while (isRunning) {
			// 休眠
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 建立存放状态数据的Map
			Map<String, Float> progress = new HashMap<String, Float>();
			Map<String, DownloadState> success = new HashMap<String, DownloadState>();
			// 下载情况检查
			synchronized (LOCK) {
				// Each task falls into exactly one map: downloading tasks report a rate, all
				// others report their state, both keyed by URL.
				for (Map.Entry<String, SiteFileFetch> fetch : fetchList.entrySet()) {
					SiteFileFetch item = fetch.getValue();
					if (item.getDownloadState() == DownloadState.Downloading) {
						progress.put(item.getFileSite().getSiteURL(),
								item.getDownloadRate());
					} else {
						success.put(item.getFileSite().getSiteURL(),
								item.getDownloadState());
					}
				}
			}
			// The listener is called outside LOCK, so its callbacks may call back into this
			// manager without deadlocking.
			if (listener != null) {
				listener.progress(progress);
				listener.onDownloadOver(success);
			}
			// The record is rewritten every pass, even when nothing changed.
			writeDownloadRecord();
		}
	}

	/**
	 * 读出记录<br/>
	 * 从记录文件读出下载文件信息列表, 为每一项建立下载任务
	 */
	@SuppressWarnings("unchecked")
	private void readDownloadRecord() {
		//取出记录
		ArrayList<FileSite> list = (ArrayList<FileSite>) Object2File
				.file2Object(recordFilePath);
		// A missing or unreadable record file gives null, which means there is nothing to restore.
		if (list != null) {
			for (FileSite fileSite : list) {
				// `this` is used because `instance` is still unassigned during construction.
				// Restored tasks are created but not started here.
				final SiteFileFetch fetchItem = new SiteFileFetch(this,
						fileSite);
				fetchList.put(fileSite.getSiteURL(), fetchItem);
			}
		}
	}

	/**
	 * 写入记录
	 */
	private void writeDownloadRecord() {
		final ArrayList<FileSite> list = new ArrayList<FileSite>();
		synchronized (LOCK) {
			for (SiteFileFetch fetchItem : fetchList.values()) {
				list.add(fetchItem.getFileSite());
			}
		}
		// The list is built under the lock but written outside it, so file I/O does not block the
		// other methods.
		Object2File.object2File(recordFilePath, list);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A replacement thread runs the same loop. The failed pass's state report and write are
		// skipped.
		startThread();
	}

}
