/*
 * Checks that a resumable download from a local HTTP server can be paused partway, resumed, and
 * still end byte for byte equal to the served content. The server handler sends random bytes in
 * 4096-byte chunks and records every Range header it gets. Ranged replies are slowed by 20 ms per
 * chunk so that a pause lands mid-transfer. The listener stores the latest progress fraction and
 * the latest state map in volatile fields, and the test thread polls them. The steps must run in
 * order: start, wait for progress, pause, check Pause, resume, wait for Success, then compare
 * bytes and the ranges asked after the resume.
 */
package cn.weltalin.asxhl2007.utils.resumingdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {
	/**
	 * 256 * 1024 bytes is 64 chunks of 4096 for the handler's write loop.
	 */
	private final byte[] content = new byte[256 * 1024];
	/**
	 * Handler threads append while the test thread later takes a subList, so a copy-on-write list
	 * keeps that read consistent.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	/**
	 * Both fields are set from listener callbacks and polled by the test thread's loops; volatile
	 * lets each poll see the latest write.
	 */
	private volatile Map<String, DownloadState> over;
	private volatile float rate;

	@Test
	public void downloadPausesResumesAndEndsWhole() throws Exception {
		// A fixed seed gives the same content on every run.
		new Random(7).nextBytes(content);
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0, to = content.length - 1;
			if (range != null) {
				ranges.add(range);
				// substring(6) drops "bytes=", so "bytes=1000-5095" gives from 1000 and to 5095; a
				// header without an end number would throw here.
				String[] fromTo = range.substring(6).split("-");
				from = Integer.parseInt(fromTo[0]);
				to = Integer.parseInt(fromTo[1]);
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
			}
			// A ranged request gets 206 with the range's length (5095 - 1000 + 1 = 4096 in the
			// example above); otherwise 200 with the whole length.
			exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = from; i <= to; i += 4096) {
					out.write(content, i, Math.min(4096, to + 1 - i));
					out.flush();
					// Only ranged replies are slowed; the whole file's 64 chunks would take about
					// 1.3 s, which leaves time to pause mid-transfer.
					Thread.sleep(range == null ? 0 : 20);
				}
			} catch (Exception e) {
				// the client stopped reading: a pause
			}
		});
		server.start();
		try {
			File dir = Files.createTempDirectory("dl").toFile();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
			DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication(),
					dir + "/record.data");
			manager.setDownloadListener(new DownloadStateListener() {
				public void progress(Map<String, Float> progress) {
					if (progress.containsKey(url)) {
						rate = progress.get(url);
					}
				}

				public void onDownloadOver(Map<String, DownloadState> state) {
					over = state;
				}
			});
			manager.download(url, dir + "/apk/game.apk", 3, true);
			long end = System.currentTimeMillis() + 20000;
			// Waits for the first progress above zero, giving up after 20 s.
			while (rate == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(manager.pause(url));
			// The 1.5 s gives the workers time to stop and the manager time to report Pause
			// through onDownloadOver.
			Thread.sleep(1500);
			assertEquals(DownloadState.Pause, over.get(url));
			// A fraction strictly between 0 and 1 shows that the pause came mid-transfer.
			assertTrue(rate > 0 && rate < 1);
			// Ranges recorded from this index on belong to the resume.
			int before = ranges.size();

			assertTrue(manager.resume(url));
			// This loop shares the 20 s deadline set before the first wait.
			while (over.get(url) != DownloadState.Success && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertEquals(DownloadState.Success, over.get(url));
			assertArrayEquals(content, Files.readAllBytes(new File(dir, "apk/game.apk").toPath()));
			// the resumed parts asked only for what was missing
			long asked = 0;
			// Each resumed range adds its length; "bytes=50000-60000" adds 10001.
			for (String range : ranges.subList(before, ranges.size())) {
				String[] fromTo = range.substring(6).split("-");
				asked += Long.parseLong(fromTo[1]) - Long.parseLong(fromTo[0]) + 1;
			}
			// A total below the full length shows that bytes already on disk were not fetched
			// again.
			assertTrue(asked > 0 && asked < content.length);
			manager.removeAll();
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
