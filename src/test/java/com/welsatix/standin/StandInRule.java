package com.welsatix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welsatix.database.BaseHelperDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.internal.OpenFeintInternal;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * For tests against the stand-in server: starts it, waits for callbacks by running the main
 * looper (at most WAIT_MS), and after each test forgets the app's HTTP and storage singletons,
 * as a new process would, so that the next start makes new ones.
 */
public class StandInRule extends ExternalResource {
	public static final long WAIT_MS = 10000;

	/** An HttpCallback that keeps what it was given. */
	public static class Reply implements HttpCallback {
		public volatile int code = -1;
		public volatile String body;

		@Override
		public void onResponse(int responseCode, byte[] responseBody) {
			body = new String(responseBody);
			code = responseCode;
		}
	}

	@Override
	protected void before() throws Throwable {
		StandInServer.start();
	}

	@Override
	protected void after() {
		finishRequests();
		forgetHttp();
		// a new process opens the monitored-games database and the app storage of its own files
		BaseHelperDB.release();
		forget(new String[][] { { "com.welsatix.utils.storage.AppStorage", "instance" } });
	}

	/**
	 * Lets the requests still out finish and their callbacks run (at most WAIT_MS), so that none
	 * reaches the next test's main looper, nor is lost with a path its control still counts as
	 * out; a control may start its request from a thread of its own a moment later.
	 */
	private void finishRequests() {
		try {
			quiet();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lets the screen lay out (a second of the main looper's clock, in which a list asks for its
	 * next page as on a device) and waits until no request has been out for a while: the screens
	 * drop a reload asked while their page request is out.
	 */
	public void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		quiet();
	}

	/** Waits until no request has been out for a while. */
	private void quiet() throws InterruptedException {
		final int[] quiet = { 0 };
		until(() -> (quiet[0] = requestsDone() ? quiet[0] + 1 : 0) > 20);
	}

	private static boolean requestsDone() {
		ThreadPoolExecutor pool = requestPool();
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** The pool in which OpenFeintInternal sends its requests. */
	public static ThreadPoolExecutor requestPool() {
		try {
			Field field = OpenFeintInternal.class.getDeclaredField("sExecutor");
			field.setAccessible(true);
			return (ThreadPoolExecutor) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Drops OFHttpProxy's, OpenFeintInternal's and WeiboPoxy's instances. */
	public void forgetHttp() {
		forget(new String[][] { { "com.welsatix.ofhttp.OFHttpProxy", "instance" },
				{ "com.welsatix.ofhttp.internal.OpenFeintInternal", "sInstance" },
				{ "com.welsatix.share.WeiboPoxy", "instance" } });
	}

	/** Sets each named static field, given as { class, field }, to null. */
	private static void forget(String[][] fields) {
		try {
			for (String[] f : fields) {
				Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until done holds. */
	public void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("nothing came within " + WAIT_MS + " ms");
			}
			Thread.sleep(10);
		}
	}

	public Reply await(final Reply reply) throws InterruptedException {
		until(() -> reply.code != -1);
		return reply;
	}
}
