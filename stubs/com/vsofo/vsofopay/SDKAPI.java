/*
 * Stand-in for the vsofo pay SDK's entry point (outside code, not served): startPay takes the
 * order and pays nothing, so the order stays unpaid.
 */
package com.vsofo.vsofopay;

import android.app.Activity;
import android.util.Log;

public class SDKAPI {

	public static void startPay(Activity activity, String url, String payName, IPayResultCallback callback) {
		Log.d("SDKAPI", "startPay " + payName + " " + url + ": not paid");
	}
}
