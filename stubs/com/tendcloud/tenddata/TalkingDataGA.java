/*
 * Stand-in for the TalkingData game analytics SDK (outside code, not served): keeps what it is
 * given where a run can read it.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TalkingDataGA {
	public static String appId;
	public static String channelId;
	public static Activity resumed;

	public static void init(Context context, String appId, String channelId) {
		TalkingDataGA.appId = appId;
		TalkingDataGA.channelId = channelId;
	}

	public static void onResume(Activity activity) {
		resumed = activity;
	}

	public static void onPause(Activity activity) {
		if (resumed == activity) {
			resumed = null;
		}
	}
}
