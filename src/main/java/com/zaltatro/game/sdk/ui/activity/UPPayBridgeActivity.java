/*
 * Takes a card charge, gets a payment request value from YiPayTask, hands it to the Payeco plugin,
 * and returns the outcome to the caller as an activity result. onCreate reads the CardCharge
 * extra, posts background message 1 after 200 ms and registers a receiver for an action name
 * unique to this instance. The background handler runs the request and passes the result to the UI
 * thread as message 2. On a usable result, the plugin is started with that action name as its
 * reply broadcast. The receiver maps the JSON reply to a result code through finishWithResult. The
 * receiver is unregistered in onDestroy.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.framework.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.sdk.entity.CardCharge;
import com.zaltatro.game.sdk.task.YiPayTask;
import com.zaltatro.game.sdk.task.YiPayTask.YiPayResult;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import org.json.JSONObject;

import java.security.SecureRandom;

public class UPPayBridgeActivity extends BaseWorkerFragmentActivity {

	private CardCharge requestParams;

	private BroadcastReceiver payResultReceiver;

	/**
	 * The random suffix gives each instance its own action name, so a plugin reply reaches only
	 * the instance that started that plugin.
	 */
	private final String payResultAction = newPayResultAction();

	/**
	 * These values go into "pay_result": 1 for success and 2 for failure. Cancellation uses the
	 * literal 3.
	 */
	private final int successCode = 1;
	private final int failureCode = 2;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestParams = (CardCharge) getIntent().getSerializableExtra("request_params");
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		sendEmptyBackgroundMessageDelayed(1, 200);
		initPayResultReceiver();
		registerPayResultReceiver();
	}

	private void initPayResultReceiver() {
		payResultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// Broadcasts with any other action are only logged.
				if (payResultAction.equals(action)) {
					String rspData = intent.getExtras().getString("upPay.Rsp");
					Log.i("test", "接收到广播内容：" + rspData);
					try {
						JSONObject rspDatajson = new JSONObject(rspData);
						// A respCode of "0000", or no respCode at all, falls through to the Status
						// check. Any other code finishes at once.
						if (rspDatajson.has("respCode")) {
							String respCode = rspDatajson.getString("respCode");
							if ("W101".equals(respCode)) {
								// 用户主动取消支付
								finishWithResult(3, "支付操作已取消");
								return;
							} else if (!"0000".equals(respCode)) {
								String respDesc = rspDatajson.getString("respDesc");
								finishWithResult(failureCode, respDesc);
								return;
							}
							
						}

						// Only Status "02" finishes with success. Every other value finishes with
						// failure, and an unlisted one carries an empty description. If there is
						// no Status and no failing respCode, the activity stays open.
						if (rspDatajson.has("Status")) {
							String orderStatusDesc = "";
							if ("01".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "未支付";
							} else if ("02".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "已支付";
								finishWithResult(successCode, orderStatusDesc);
								return;
							} else if ("03".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "已退款(全额撤销/冲正)";
							} else if ("04".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "已过期";
							} else if ("05".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "已作废";
							} else if ("06".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "支付中";
							} else if ("07".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "退款中";
							} else if ("08".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "已被商户撤销";
							} else if ("09".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "已被持卡人撤销";
							} else if ("10".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "调账-支付成功";
							} else if ("11".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "调账-退款成功";
							} else if ("12".equals(rspDatajson.getString("Status"))) {
								orderStatusDesc = "已退货";
							}
							finishWithResult(failureCode, orderStatusDesc);
						}
					} catch (Exception e) {
						// A reply that cannot be parsed is printed and leaves the activity open
						// with no result set.
						e.printStackTrace();
					}
				} else {
					Log.e("test", "接收到广播，但与注册的名称不一致[" + action + "]");
				}
			}
		};
	}

	private void registerPayResultReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(payResultAction);
		localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		registerReceiver(payResultReceiver, localIntentFilter);
	}

	private void unregisterPayResultReceiver() {
		// Setting the field to null after the first call makes any later call do nothing.
		if (payResultReceiver != null) {
			unregisterReceiver(payResultReceiver);
			payResultReceiver = null;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Results that arrive after finish() has begun are dropped.
		if (isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 2:
			if (msg.obj != null) {
				YiPayResult rr = (YiPayResult) msg.obj;
				if (rr.isOk()) {
					// Both the transport check isOk and the business check isSuccess must pass,
					// and the result parameter must be non-empty. That parameter becomes the
					// plugin's "upPay.Req".
					if (rr.isSuccess() && !TextUtils.isEmpty(rr.getResultParam())) {
						String tn = rr.getResultParam();
						Intent intent = new Intent(this, PayecoPluginLoadingActivity.class);
						intent.putExtra("upPay.Req", tn);
						// The plugin replies by broadcasting on this action, which the receiver
						// registered in onCreate is waiting for.
						intent.putExtra("Broadcast", payResultAction);
						intent.putExtra("Environment", "01");
						startActivity(intent);
					} else {
						finishWithResult(failureCode, rr.getPrompt());
					}
				} else {
					finishWithResult(failureCode, "网络异常");
				}
			} else {
				finishWithResult(failureCode, "网络异常");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 1:
			// Without request params no message 2 is posted, so the activity waits with no result.
			if (requestParams != null) {
				YiPayTask task = new YiPayTask();
				YiPayResult response = task.requestYiPay(requestParams);
				Message message = new Message();
				message.what = 2;
				message.obj = response;
				sendUiMessage(message);
			}
			break;
		default:
			break;
		}
	}

	private static String newPayResultAction() {
		// The suffix is the hex form of a random long. For example, 255 gives "ff", and a negative
		// value gives 16 hex digits from its two's complement.
		return "com.zaltatro.game.sdk.action_yi_pay_success." + Long.toHexString(new SecureRandom().nextLong());
	}

	private void finishWithResult(int resultCode, String ResultDescription) {
		Intent intent = new Intent();
		intent.putExtra("pay_result", resultCode);
		intent.putExtra("result_description", ResultDescription);
		// RESULT_OK is set every time. The caller has to read "pay_result" and
		// "result_description" to learn the outcome.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterPayResultReceiver();
		super.onDestroy();
	}
}
