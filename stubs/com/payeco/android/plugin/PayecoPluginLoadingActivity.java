/*
 * Stand-in for the payeco (UnionPay) plug-in's screen (outside code, not served): it answers at
 * once on the action given in the "Broadcast" extra with an "upPay.Rsp" JSON saying the order
 * is unpaid (respCode 0000, Status 01), then closes.
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayecoPluginLoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent(getIntent().getStringExtra("Broadcast"));
		result.putExtra("upPay.Rsp", "{\"respCode\":\"0000\",\"Status\":\"01\"}");
		sendBroadcast(result);
		finish();
	}
}
