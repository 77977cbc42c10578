/*
 * Takes a game page's download button through its three labels. 下载 shows the progress area and
 * ends with a toast granting 20 points; 安装 hands the APK to the package installer; 启动 launches the
 * installed package and adds 5 points on the server. Installation is simulated with
 * Player.install, and the activity is paused and resumed so it re-checks what is installed.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OriginalGameActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	@Test
	public void downloadWithProgressInstallAndStart() throws Exception {
		final String me = Player.register(server);
		ActivityController<OriginalGameActivity> controller = Robolectric.buildActivity(OriginalGameActivity.class,
				new Intent().putExtra("game_id", "101")).setup();
		final OriginalGameActivity screen = controller.get();
		server.until(() -> "星际塔防".equals(Player.text(screen, R.id.original_top_name)));
		assertEquals("下载", Player.text(screen, R.id.download_btn));

		screen.findViewById(R.id.download_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.download_ll).getVisibility());
		// A percentage in the progress text shows that progress was reported before the download
		// finished.
		server.until(() -> Player.text(screen, R.id.progress_tv).endsWith("%"));
		server.until(() -> "下载完成，获得20积分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("安装", Player.text(screen, R.id.download_btn));

		screen.findViewById(R.id.download_btn).performClick();
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Robolectric installs nothing from the APK intent, so the package is added to the shadow
		// package manager and the install broadcast is delivered by hand.
		Player.install(server, "com.example.game1");
		// The label only turns to 启动 after pause and resume, because the screen re-checks
		// installed packages when it resumes.
		controller.pause().resume();
		assertEquals("启动", Player.text(screen, R.id.download_btn));

		// Points are read before the launch so the expected total is relative, for example 20
		// becoming 25.
		int points = Player.points(me);
		screen.findViewById(R.id.download_btn).performClick();
		assertEquals("com.example.game1", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
		server.until(() -> Player.points(me) == points + 5);
	}
}
