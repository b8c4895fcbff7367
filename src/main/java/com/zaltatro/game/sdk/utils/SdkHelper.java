/*
 * getInstance lazily creates one shared instance. Its init keeps the application context rather
 * than the one passed, so an Activity handed in is not held. setCallback stores the callback.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;

/**
 * Holds the application context and the SDK's callback, set up at SDK init.
 */
public class SdkHelper {

	public interface Callback {
	}

	private static SdkHelper instance;

	private Context context;
	private Callback callback;

	public static synchronized SdkHelper getInstance() {
		if (instance == null) {
			instance = new SdkHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
