/*
 * Stand-in for the host proxy framework's logger (not part of this project).
 */
package cc.dkmproxy.framework.util;

import android.util.Log;

public class AKLogUtil {
	public static final String TAG = "AKLogUtil";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
