/*
 * Wraps android.util.Log. The caller gives the tag and the message.
 */
package com.zaltatro.framework.base;

import android.util.Log;

public final class LogUtil {

	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text null, so a null is never passed to
		// Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
