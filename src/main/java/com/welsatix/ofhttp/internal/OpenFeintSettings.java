package com.welsatix.ofhttp.internal;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.welsatix.ofhttp.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * The settings read from res/xml/openfeint_internal_settings.xml: the community server's URL.
 */
public class OpenFeintSettings {
	public final String serverURL;

	public OpenFeintSettings(Context context) {
		String url = null;
		XmlResourceParser xml = context.getResources().getXml(R.xml.openfeint_internal_settings);
		try {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && "server-url".equals(xml.getName())) {
					url = xml.nextText().trim();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("无法读取 openfeint_internal_settings", e);
		} finally {
			xml.close();
		}
		// paths begin with "/", so the base URL keeps no trailing slash
		while (url != null && url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		serverURL = url;
	}
}
