/*
 * Lazily created singleton that stores each download's finish time in a private preferences file,
 * keyed by download id.
 */
package com.zaltatro.game.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.game.sdk.core.SdkCore;

/**
 * 下载记录
 */
public class DownloadRecordManager {

	private static DownloadRecordManager instance;

	public static synchronized DownloadRecordManager getInstance() {
		if (instance == null) {
			instance = new DownloadRecordManager();
		}
		return instance;
	}

	private DownloadRecordManager() {
	}

	/**
	 * @param finishTime seconds since the epoch
	 */
	public void setFinishTime(long id, long finishTime) {
		SharedPreferences prefs = SdkCore.getContext().getSharedPreferences(
				"download_records", Context.MODE_PRIVATE);
		// A later call for the same id overwrites the time; id 42 is stored under finish_time_42.
		prefs.edit().putLong("finish_time_" + id, finishTime).commit();
	}
}
