/*
 * show posts to a Handler on the main looper, so the Toast is made and shown there whichever
 * thread calls.
 */
package com.zaltatro.game.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltatro.game.sdk.core.SdkCore;

/**
 * Toasts with the SDK's context, posted to the UI thread so any thread may call.
 */
public class ToastUtil2 {

	public static void show(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The context is fetched when the Runnable runs, not when show is called.
				Toast.makeText(SdkCore.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
