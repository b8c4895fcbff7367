/*
 * Reports network availability by passing the context to the framework's NetWorkUtil and returning
 * its answer.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;

import com.zaltatro.framework.utils.NetWorkUtil;

public class ContextUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtil.isNetworkAvailable(context);
	}
}
