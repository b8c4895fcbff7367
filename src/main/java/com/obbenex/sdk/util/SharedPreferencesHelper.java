/*
 * Singleton that writes one string into a named preferences file. commit saves synchronously, so
 * the value is stored when the call returns.
 */
package com.obbenex.sdk.util;

import android.content.Context;

public class SharedPreferencesHelper {
	private static final SharedPreferencesHelper instance = new SharedPreferencesHelper();

	public static SharedPreferencesHelper getInstance() {
		return instance;
	}

	public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
		context.getSharedPreferences(file, mode).edit().putString(key, value).commit();
	}
}
