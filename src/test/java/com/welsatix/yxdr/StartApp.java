/*
 * Drives the app under Robolectric from its launcher activity, or from the activity named by the
 * activity system property, through each activity that a screen starts. It stops once no new
 * activity has been started for SETTLE_MS, or once LIMIT_MS has run out. Each started intent is
 * built and set up as a fresh activity, so the last one built is the screen that gets reported.
 * That screen's shown texts are printed depth-first, and its decor view is drawn into a PNG.
 * StandInServer is started once, before the test, so the app's requests are answered.
 */
package com.welsatix.yxdr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatix.standin.StandInServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: mvn -q test -Dtest=StartApp [-Dactivity=com.welsatix.test.TestMain]
 * Starts the stand-in server, lets Robolectric create the application and the launcher activity
 * (or the activity named), follows each activity it starts until one settles, prints that screen's
 * class and visible texts and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Quiet time after the latest started activity before the screen counts as settled; each newly
	 * followed activity pushes this deadline out again.
	 */
	private static final long SETTLE_MS = 3000;
	/**
	 * Hard cap on the whole loop, so a chain of activities that keeps starting others still ends.
	 */
	private static final long LIMIT_MS = 60000;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity");
		// An empty property counts as absent; getLaunchIntentForPackage gives the launcher entry
		// declared for the application's package.
		Intent intent = name == null || name.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				: new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		Activity activity = launch(intent);
		long end = System.currentTimeMillis() + LIMIT_MS;
		long settled = System.currentTimeMillis() + SETTLE_MS;
		while (System.currentTimeMillis() < end) {
			// Runs main-looper tasks due within the next 100 ms of Robolectric's clock, so an
			// activity that starts another after a delay gets to do it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("-> " + next.getComponent().getClassName());
				activity = launch(next);
				settled = System.currentTimeMillis() + SETTLE_MS;
			} else if (System.currentTimeMillis() > settled) {
				break;
			}
			// Both deadlines are wall-clock times, so a short real sleep is what lets them pass
			// between rounds.
			Thread.sleep(20);
		}
		System.out.println("Screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Relies on setup() having laid out the decor view; createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// Only an intent with an explicit component can be followed, because the activity class is
		// loaded by its name.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		// A view that is not shown hides its whole subtree, so its children are not visited.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
