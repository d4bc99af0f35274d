/*
 * Sends debug, info and error messages to android.util.Log only while XLoggerConfig.DEBUG is true.
 */
package com.norrofen.library.util.log;

import android.util.Log;

/**
 * 日志输出类，XLoggerConfig.DEBUG 为 false 时不输出
 */
public class XLogger {

	public static void d(String tag, String message) {
		if (XLoggerConfig.DEBUG) {
			// String.valueOf passes a null message on as the text "null".
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void i(String tag, String message) {
		if (XLoggerConfig.DEBUG) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public static void e(String tag, String message) {
		if (XLoggerConfig.DEBUG) {
			Log.e(tag, String.valueOf(message));
		}
	}
}
