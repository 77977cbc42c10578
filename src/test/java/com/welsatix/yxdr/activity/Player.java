package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.welsatix.database.OriginGameDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.receiver.InstallReceiver;
import com.welsatix.receiver.ScanListReceiver;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInServer;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.yxdr.YXDRApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the game tests do as the player: log in, let the app learn the monitored games, install a game. */
class Player {
	static YXDRApplication app() {
		return (YXDRApplication) RuntimeEnvironment.getApplication();
	}

	static void logIn(StandInRule server, String account) throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login(account, "123456", "", reply);
		assertEquals(200, server.await(reply).code);
	}

	/** Registers a new user, who has played nothing yet; returns its id. */
	static String register(StandInRule server) throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().regist("game" + System.nanoTime(), "", "123456", "123456", "1", reply);
		assertEquals(200, server.await(reply).code);
		return OFHttpProxy.getInstance().getCurrentUser().userID();
	}

	/** The user's points on the stand-in. */
	static int points(String user) {
		return StandInServer.store.user(user).optInt("integral");
	}

	/** The app fetches the games it watches (as at its start), then Android installs each package and tells the app's receiver. */
	static void install(StandInRule server, String... packages) throws Exception {
		app().sendBroadcast(new Intent(app(), ScanListReceiver.class));
		// the internal games are stored last
		server.until(() -> OriginGameDB.query("com.example.game1") != null);
		for (String pkg : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app().getPackageManager()).installPackage(info);
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
			new InstallReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		}
	}

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(app(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text's colour is not the theme's background colour, so the text can be seen. */
	static void assertShows(TextView view) {
		TypedValue background = new TypedValue();
		view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertNotEquals(background.data, view.getCurrentTextColor());
	}
}
