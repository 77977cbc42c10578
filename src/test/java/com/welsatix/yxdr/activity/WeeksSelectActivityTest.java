package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.yxdr.R;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WeeksSelectActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * A null type opens the weekly list, while "detail" opens a single game's page by its id.
	 */
	private Activity open(String id, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeksSelectActivity.class).putExtra("id", id)
				.putExtra("type", type);
		return Robolectric.buildActivity(WeeksSelectActivity.class, intent).setup().get();
	}

	/** What the page's script calls on the app's game_info object. */
	private void call(ShadowWebView web, String name, String... args) throws Exception {
		// game_info is the name the app registers its bridge under, the same name the page's
		// script uses.
		Object bridge = web.getJavascriptInterface("game_info");
		// Every public method with the given name is invoked with the string arguments.
		// setAccessible lets it run even when the bridge's class is not public. If no method
		// matches, nothing happens.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(bridge, (Object[]) args);
			}
		}
	}

	@Test
	public void thisWeeksChoiceAndAGamesPage() throws Exception {
		Activity page = open("1", null);
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.week_web));
		String url = OFHttpProxy.getInstance().getServerUrl() + "/c9/weekly_choices/1";
		assertEquals(url, web.getLastLoadedUrl());
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("game_info.settitle('第1期 每周精选')"));
		assertTrue(html.contains("game_info.push('/c9/weekly_choice_details/103')"));
		call(web, "settitle", "第1期 每周精选");
		TextView title = (TextView) page.findViewById(R.id.tx_name);
		server.until(() -> title.getText().toString().equals("第1期 每周精选"));
		call(web, "push", "/c9/weekly_choice_details/103");
		// A copy of web for the lambda. web is reassigned later, so it cannot be captured
		// directly.
		ShadowWebView pushed = web;
		server.until(() -> (OFHttpProxy.getInstance().getServerUrl() + "/c9/weekly_choice_details/103")
				.equals(pushed.getLastLoadedUrl()));

		// a game's page, as a banner opens it, offers its download
		page = open("103", "detail");
		web = shadowOf((WebView) page.findViewById(R.id.week_web));
		url = OFHttpProxy.getInstance().getServerUrl() + "/c9/weekly_choice_details/103";
		assertEquals(url, web.getLastLoadedUrl());
		html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("game_info.game_download('true','"));
		View download = page.findViewById(R.id.week_bt);
		// The download button stays hidden until the page reports a download through
		// game_download.
		assertEquals(View.GONE, download.getVisibility());
		// The arguments follow the order the page's script uses: whether a download is offered,
		// the apk URL, the publisher, the package and the game id.
		call(web, "game_download", "true", "http://127.0.0.1/g.apk", "疾风互动", "com.example.game3", "103");
		server.until(() -> download.getVisibility() == View.VISIBLE);

		// no network: the screen closes and loads nothing
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		page = open("1", null);
		// Without an active network, the screen finishes during setup, before it loads any URL.
		assertTrue(page.isFinishing());
		assertNull(shadowOf((WebView) page.findViewById(R.id.week_web)).getLastLoadedUrl());
	}
}
