package com.welsatix.standin;

import static com.welsatix.standin.Games.o;

/**
 * Version paths of the stand-in server: the newest version of the app (the one installed,
 * versionCode 1 = "0.0.1", unless newVersion is set), its apk (gamemaster_V{version}_{store}.apk under
 * /downloads/android/, served only for the newest version) and the start image.
 */
public class VersionPaths {
	/** Whether the server offers a version newer than the app's, named newVersionName. */
	public static volatile boolean newVersion;
	public static volatile String newVersionName = "1.1.0";

	static void register() {
		StandInServer.on("GET", "/c9/versions/version_info", c -> {
			c.reply(200, o("version_code", newVersion ? 1001000 : 1, "version_name", newVersion ? newVersionName : "0.0.1",
					"lowest_support_version_name", "0.0.1"));
		});

		StandInServer.on("*", "/downloads/android/gamemaster_V([\\d.]+)_\\w+\\.apk", c -> {
			if (!c.match.group(1).equals(newVersion ? newVersionName : "0.0.1")) {
				c.error(404, "NotFound", "没有这个版本");
				return;
			}
			PagePaths.apk(c, "gamemaster_V" + c.match.group(1));
		});

		StandInServer.on("GET", "/c9/utils/start_img", c -> {
			c.reply(200, o("updated_at", "2012-06-01 00:00", "start_img_url", StandInServer.url() + "/images/start_img.png"));
		});
	}
}
