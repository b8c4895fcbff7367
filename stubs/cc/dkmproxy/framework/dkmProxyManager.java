/*
 * Stand-in for the host proxy framework's manager (not part of this project): the float button
 * may work when the user centre is switched on (OPENFLOAT or the server's config).
 */
package cc.dkmproxy.framework;

import android.content.Context;

import com.obbenex.sdk.util.UserDateCacheUtil;

public class dkmProxyManager {
	public static boolean isSideBarCanWork(Context context) {
		return UserDateCacheUtil.getUserCenterCanWord(context);
	}
}
