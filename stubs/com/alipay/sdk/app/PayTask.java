/*
 * Stand-in for the Alipay SDK's PayTask (outside code, not served): pay(String) answers at once
 * with a result string "resultStatus={..};memo={..};result={..}". The status is 6001 (not paid,
 * the user left) unless a test's own call set paid, which answers 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Test hook: true makes pay answer as paid. */
	public static boolean paid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={}";
	}
}
