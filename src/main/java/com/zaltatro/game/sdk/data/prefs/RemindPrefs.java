/*
 * Reads and writes one private preferences file. It holds the verification-code request count and
 * last success time, the game centre red-point flag, and a per-openId security reminder flag. Each
 * write uses commit, so the value is on disk when the method returns.
 */
package com.zaltatro.game.sdk.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 提醒与计数的本地存储：短信验证码发送次数、游戏中心红点、安全设置提醒
 */
public class RemindPrefs {

	private static final String PREFS_NAME = "sdk_remind_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 本窗口内已请求验证码的次数
	 */
	public static int getCount(Context context) {
		return prefs(context).getInt("sms_count", 0);
	}

	public static void recordRequest(Context context) {
		// Reads the stored count and writes it back plus one, so a count of 2 becomes 3.
		prefs(context).edit().putInt("sms_count", getCount(context) + 1).commit();
	}

	public static void resetCount(Context context) {
		prefs(context).edit().putInt("sms_count", 0).commit();
	}

	/**
	 * 记录验证码发送成功的时间
	 */
	public static void recordSuccess(Context context) {
		prefs(context).edit().putLong("sms_time", System.currentTimeMillis()).commit();
	}

	/**
	 * 最近一次验证码发送成功的时间（毫秒），从未发送为0
	 */
	public static long getRecordTime(Context context) {
		return prefs(context).getLong("sms_time", 0);
	}

	public static boolean loadRedPointState(Context context) {
		return prefs(context).getBoolean("game_center_red_point", false);
	}

	public static void saveRedPointState(Context context, boolean show) {
		prefs(context).edit().putBoolean("game_center_red_point", show).commit();
	}

	/**
	 * 充值成功后是否提醒该用户进行安全设置，默认提醒
	 */
	public static boolean shouldRemind(Context context, String openId) {
		// Each openId gets its own key, so turning the reminder off for one user leaves the others
		// at the default true.
		return prefs(context).getBoolean("security_remind_" + openId, true);
	}

	public static void setRemindEnabled(Context context, String openId, boolean enabled) {
		prefs(context).edit().putBoolean("security_remind_" + openId, enabled).commit();
	}
}
