/*
 * Stand-in for TalkingData's charge tracking (outside code, not served): keeps the requested and
 * the paid orders where a run can read them.
 */
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TDGAVirtualCurrency {
	public static final Map<String, String> requests = new LinkedHashMap<String, String>();
	public static final List<String> paid = new ArrayList<String>();

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		requests.put(orderId, iapId + ":" + currencyAmount + ":" + currencyType + ":" + virtualCurrencyAmount + ":"
				+ paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		if (requests.containsKey(orderId)) {
			paid.add(orderId);
		}
	}
}
