/*
 * Builds the intent that reports a download's progress or error, and logs failures. Nothing here
 * sends the intent: the caller must broadcast what buildStateIntent returns.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Intent;

import com.zaltatro.framework.base.LogUtil;

/**
 * Download state broadcasts.
 */
public class DownloadBroadcastUtil {

	/** A broadcast of a download's state (1 progress, 2 error) with its status or error code. */
	public static Intent buildStateIntent(String docId, int state, int status) {
		Intent intent = new Intent("com.zaltatro.game.sdk.action_download_state");
		intent.putExtra("docId", docId);
		intent.putExtra("state", state);
		intent.putExtra("status", status);
		return intent;
	}

	public static void handleError(String docId, int code) {
		// This only logs under the "download" tag and builds no broadcast.
		LogUtil.e("download", "download " + docId + " failed, code " + code);
	}
}
