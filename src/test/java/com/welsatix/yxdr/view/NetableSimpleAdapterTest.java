/*
 * Checks NetableSimpleAdapter in a real ListView, with a JDK HttpServer on a free loopback port
 * serving one generated PNG as every avatar. The first page binds each map's values to the views
 * paired by FROM and TO, and the avatar URL is fetched into the row's ImageView. A second page
 * added with addItems lands in the same list the adapter was built with. A click on the registered
 * child view reports its row position. serveAvatar stores the server in a field so the @After hook
 * can stop it.
 */
package com.welsatix.yxdr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welsatix.yxdr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NetableSimpleAdapterTest {

	// the friend list's columns (FriendListActivity FROM/TO), shortened
	private static final String[] FROM = { "profile_picture_url", "name" };
	/**
	 * Pairs by index with FROM: the URL column feeds avatar_iv, the name column feeds name_tv.
	 */
	private static final int[] TO = { R.id.avatar_iv, R.id.name_tv };

	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void bindsPagesLoadsImagesAndReportsChildClicks() throws Exception {
		String avatarUrl = serveAvatar();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView listView = new ListView(activity);
		activity.setContentView(listView);

		// page 1, as the screens build it
		List<Map<String, String>> list = page(0, 2, avatarUrl);
		NetableSimpleAdapter<Map<String, String>> adapter = new NetableSimpleAdapter<Map<String, String>>(activity,
				list, R.layout.space_myfriend_listitem, FROM, TO);
		// Holds -1 until a click; the listener writes the position for a del_btn click and -2 for
		// any other view, so a wrong id fails the final check.
		final int[] clicked = { -1 };
		adapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {
			public void onClick(android.view.View v, int position) {
				clicked[0] = v.getId() == R.id.del_btn ? position : -2;
			}
		}, R.id.del_btn);
		adapter.setHeaderViewCount(listView.getHeaderViewsCount());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("好友0", ((TextView) listView.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
		ImageView avatar = (ImageView) listView.getChildAt(0).findViewById(R.id.avatar_iv);
		// Waits up to 100 × 50 ms = 5 s, idling the main looper each pass so the image posted from
		// the loading thread reaches the view.
		for (int i = 0; i < 100 && avatar.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(avatar.getDrawable());

		// page 2 goes onto the same list
		adapter.addItems(page(2, 2, avatarUrl));
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// A size of 4 shows that addItems appended to the list given to the constructor, and
		// getItem(3) returns that very map.
		assertEquals(4, list.size());
		assertSame(list.get(3), adapter.getItem(3));
		assertEquals("好友3", ((TextView) listView.getChildAt(3).findViewById(R.id.name_tv)).getText().toString());

		listView.getChildAt(3).findViewById(R.id.del_btn).performClick();
		// The click on row 3's del_btn reports position 3.
		assertEquals(3, clicked[0]);
	}

	/**
	 * Builds maps for indexes first to first + count - 1; page(2, 2, url) gives names 好友2 and 好友3.
	 */
	private static List<Map<String, String>> page(int first, int count, String avatarUrl) {
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (int i = first; i < first + count; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "好友" + i);
			map.put("profile_picture_url", avatarUrl);
			page.add(map);
		}
		return page;
	}

	private String serveAvatar() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 RGB image encoded as PNG; its byte length is sent as the content length.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which the returned URL reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/avatar.png", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";
	}
}
