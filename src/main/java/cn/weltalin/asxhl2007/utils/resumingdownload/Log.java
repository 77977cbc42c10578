/*
 * Forwards error messages to Android's Log.e, turning a null message into the text "null".
 */
package cn.weltalin.asxhl2007.utils.resumingdownload;

/**
 * 断点续传包的日志, 转交给android.util.Log
 */
public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
