package com.welsatix.standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Usage log path of the stand-in server: keeps each CSV of actions the app uploads. */
public class LogPaths {
	/** the uploaded log files, oldest first */
	public static final List<byte[]> logs = new ArrayList<byte[]>();

	static void register() {
		StandInServer.on("POST", "/c9/event_logs/upload_logs", c -> {
			byte[] log = c.files.get("log_file");
			if (log == null) {
				c.error(422, "InvalidLog", "没有收到日志文件");
				return;
			}
			synchronized (logs) {
				logs.add(log);
			}
			c.reply(200, new JSONObject());
		});
	}
}
