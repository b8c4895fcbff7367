/*
 * Forwards a newly registered account id to every statistics plug-in in the shared static list.
 * The id is logged first and then passed to each plug-in in list order.
 */
package com.obbenex.sdk.util;

import java.util.ArrayList;
import java.util.List;

import cc.dkmproxy.framework.plugin.IStatistics;

/**
 * Passes the SDK's account events to the statistics plug-ins the host has loaded.
 */
public class sdkStatistics {
	/**
	 * Callers fill this list directly. When it is empty, setRegisterWithAccountID only writes the
	 * log line.
	 */
	public static List<IStatistics> plugins = new ArrayList<IStatistics>();

	public static void setRegisterWithAccountID(String userId) {
		LogUtil.d("sdkStatistics:setRegisterWithAccountID:" + userId);
		for (IStatistics plugin : plugins) {
			plugin.setRegisterWithAccountID(userId);
		}
	}
}
