/*
 * Reports an Alipay payment: success, or failure with a message and a status.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 支付宝支付结果
 */
public interface AliPayListener {

	void onPaySuccess();

	void onPayFailed(String msg, String status);
}
