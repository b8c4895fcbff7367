/*
 * Stand-in for the host proxy framework's AkSDK (not part of this project): holds the game's
 * activity and runs work on its main thread. Only the members the plug-ins call, plus the
 * setter the host uses.
 */
package cc.dkmproxy.openapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AkSDK {
	private static final AkSDK instance = new AkSDK();
	private Activity activity;

	public static AkSDK getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
