/*
 * Logs every message at debug level under one fixed tag, so SDK logs can be filtered by it.
 */
package com.obbenex.sdk.util;

import android.util.Log;

/**
 * Debug log of the SDK.
 */
public class LogUtil {
	public static final String TAG = "DkmSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
