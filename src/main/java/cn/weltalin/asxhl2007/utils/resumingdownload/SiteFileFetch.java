/*
 * Downloads one URL into a file as parallel byte ranges and saves each range's progress so a later
 * start resumes. start runs fetch on a coordinator thread. fetch creates and saves a range record
 * when needed, starts one fetchPart thread per range and joins them. Range threads advance their
 * own slots of positions; pause only flips state, which their read loops check. After the joins
 * the record is saved and state becomes the first failing result or the result of a size check on
 * the file.
 */
package cn.weltalin.asxhl2007.utils.resumingdownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个文件的分段下载任务<br/>
 * 文件分成FileSite.getSplitCount()段, 每段一个线程用Range请求下载, 用FileRandomWriter写入各自位置;
 * 各段的进度存在目标文件旁的".pos"记录文件中(Object2File), 暂停或重启应用后从记录处继续
 */
public class SiteFileFetch {
	private static final String TAG = "SiteFileFetch";

	private final FileSite fileSite;
	/**
	 * Volatile because pause writes it on the caller's thread while range threads poll it.
	 */
	private volatile DownloadState state = DownloadState.Pause;
	// 位置记录: [0][0]为文件长度, [1]为各段当前位置, [2]为各段结束位置(不含)
	private long[][] positions;
	private Thread thread;

	/**
	 * @param manager
	 *            所属的管理器(从记录恢复时为null, 不使用)
	 */
	public SiteFileFetch(DownloadManager manager, FileSite fileSite) {
		this.fileSite = fileSite;
		positions = (long[][]) Object2File.file2Object(getPosFilePath());
		if (positions != null && isComplete()) {
			state = DownloadState.Success;
		}
	}

	public FileSite getFileSite() {
		return fileSite;
	}

	public DownloadState getDownloadState() {
		return state;
	}

	/**
	 * 下载进度, 0到1
	 */
	public float getDownloadRate() {
		// Example: length 1000 with 200 and 300 bytes left in two ranges gives (1000-500)/1000 =
		// 0.5.
		final long[][] pos = positions;
		if (pos == null || pos[0][0] <= 0) {
			return 0f;
		}
		long remain = 0;
		for (int i = 0; i < pos[1].length; i++) {
			remain += pos[2][i] - pos[1][i];
		}
		return (float) (pos[0][0] - remain) / pos[0][0];
	}

	/**
	 * 开始或继续下载
	 */
	public synchronized void start() {
		if (state == DownloadState.Downloading) {
			return;
		}
		if (thread != null) {
			// 等上一次暂停的各段线程结束, 以免两次下载写同一段
			try {
				thread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "start " + e.getMessage());
			}
		}
		// Set before the thread starts so range threads see Downloading and a repeated start
		// returns early.
		state = DownloadState.Downloading;
		thread = new Thread() {
			@Override
			public void run() {
				fetch();
			}
		};
		thread.start();
	}

	/**
	 * 暂停, 各段线程在写完当前数据块后停止
	 */
	public synchronized void pause() {
		if (state == DownloadState.Downloading) {
			state = DownloadState.Pause;
		}
	}

	private String getTargetPath() {
		return fileSite.getFilePath() + fileSite.getFileName();
	}

	private String getPosFilePath() {
		return getTargetPath() + ".pos";
	}

	private boolean isComplete() {
		for (int i = 0; i < positions[1].length; i++) {
			if (positions[1][i] < positions[2][i]) {
				return false;
			}
		}
		return true;
	}

	private void fetch() {
		try {
			// Without the target file the saved offsets mean nothing, so the length is fetched
			// again and any leftover file is deleted before the new record is written.
			if (positions == null || !new File(getTargetPath()).exists()) {
				final long length = getFileLength();
				if (length <= 0) {
					state = DownloadState.ServerError;
					return;
				}
				positions = split(length, Math.max(1, fileSite.getSplitCount()));
				new File(getTargetPath()).delete();
				Object2File.object2File(getPosFilePath(), positions);
			}
			final int count = positions[1].length;
			final Thread[] parts = new Thread[count];
			final DownloadState[] results = new DownloadState[count];
			for (int i = 0; i < count; i++) {
				final int index = i;
				parts[i] = new Thread() {
					@Override
					public void run() {
						results[index] = fetchPart(index);
					}
				};
				parts[i].start();
			}
			for (Thread part : parts) {
				part.join();
			}
			// Saved even after a pause, so the next start resumes from the bytes already written.
			Object2File.object2File(getPosFilePath(), positions);
			for (DownloadState result : results) {
				if (result != DownloadState.Success) {
					// 暂停时保持Pause, 出错时记录错误
					if (state == DownloadState.Downloading) {
						state = result;
					}
					return;
				}
			}
			state = new File(getTargetPath()).length() == positions[0][0] ? DownloadState.Success
					: DownloadState.FileVerifyFailed;
		} catch (Exception e) {
			Log.e(TAG, "fetch " + e.getMessage());
			state = DownloadState.IOError;
		}
	}

	private static long[][] split(long length, int count) {
		final long[][] pos = new long[3][];
		pos[0] = new long[] { length };
		pos[1] = new long[count];
		pos[2] = new long[count];
		// Each range gets length/count bytes and the last also takes the remainder: length 10 in 3
		// ranges gives [0,3), [3,6), [6,10).
		final long size = length / count;
		for (int i = 0; i < count; i++) {
			pos[1][i] = i * size;
			pos[2][i] = i == count - 1 ? length : (i + 1) * size;
		}
		return pos;
	}

	private long getFileLength() throws IOException {
		final HttpURLConnection conn = (HttpURLConnection) new URL(
				fileSite.getSiteURL()).openConnection();
		try {
			// A non-2xx status yields -1, which fetch turns into ServerError; an unknown content
			// length also comes back as -1.
			if (conn.getResponseCode() / 100 != 2) {
				return -1;
			}
			return conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	private DownloadState fetchPart(int index) {
		if (positions[1][index] >= positions[2][index]) {
			return DownloadState.Success;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fileSite.getSiteURL()).openConnection();
			// Range ends are inclusive: current 0 and end 100 send bytes=0-99.
			conn.setRequestProperty("Range", "bytes=" + positions[1][index] + "-"
					+ (positions[2][index] - 1));
			// Only 206 is accepted, since a full 200 body would start at byte 0, not at this
			// range's offset.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				return DownloadState.ServerError;
			}
			final FileRandomWriter writer = new FileRandomWriter(getTargetPath(),
					positions[1][index]);
			try {
				final InputStream in = conn.getInputStream();
				final byte[] buffer = new byte[4096];
				int len;
				// Never reads past the range end, and stops early on pause or at the end of the
				// stream.
				while (state == DownloadState.Downloading && positions[1][index] < positions[2][index]
						&& (len = in.read(buffer, 0, (int) Math.min(buffer.length,
								positions[2][index] - positions[1][index]))) > 0) {
					writer.write(buffer, 0, len);
					positions[1][index] += len;
				}
			} finally {
				writer.close();
			}
			// A short stop reports Pause, which fetch copies into state unless pause has already
			// set it.
			return positions[1][index] >= positions[2][index] ? DownloadState.Success
					: DownloadState.Pause;
		} catch (IOException e) {
			Log.e(TAG, "part " + index + " " + e.getMessage());
			return DownloadState.IOError;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
