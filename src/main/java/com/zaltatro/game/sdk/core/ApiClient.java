/*
 * Small synchronous helpers: a once-per-process first-start check kept in shared preferences, and
 * a direct pass-through to the gift bag task whose answer the caller waits for.
 */
package com.zaltatro.game.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.game.sdk.entity.GiftbagQueryResponse;
import com.zaltatro.game.sdk.task.GetGiftBagTakenListTask;

/**
 * 同步的小接口
 */
public class ApiClient {

	private static Boolean firstStart;

	/**
	 * True when the SDK runs for the first time on this device. The answer is worked out once per
	 * process and the start is recorded, so later calls in the same process give the same answer.
	 */
	public static synchronized boolean isFirstStart() {
		// On a fresh install the key is missing, so true is read and false is written; every call
		// in this process then returns true, and the next process reads false. The method is
		// synchronized so two threads cannot both run this read and write.
		if (firstStart == null) {
			SharedPreferences prefs = SdkCore.getContext().getSharedPreferences(
					"sdk_start", Context.MODE_PRIVATE);
			firstStart = prefs.getBoolean("first_start", true);
			if (firstStart) {
				prefs.edit().putBoolean("first_start", false).commit();
			}
		}
		return firstStart;
	}

	/**
	 * 用户已领取的礼包（同步请求）
	 */
	public static GiftbagQueryResponse queryGiftbags(int page, int pageSize, String userName) {
		return new GetGiftBagTakenListTask().queryGiftBagTakenList(page, pageSize, userName);
	}
}
