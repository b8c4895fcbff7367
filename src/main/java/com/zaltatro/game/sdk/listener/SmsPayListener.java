/*
 * Reports an SMS pay order: order id, url, param and desc, or failure.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 短信支付下单结果
 */
public interface SmsPayListener {

	void onPaySuccess(String orderId, String url, String param, String desc);

	void onPayFailed(String msg);
}
