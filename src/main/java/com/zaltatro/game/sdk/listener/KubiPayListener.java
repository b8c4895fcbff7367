/*
 * Reports a coin payment: success with the remaining coins as text, or failure.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 游币支付结果
 */
public interface KubiPayListener {

	void onPaySuccess(String leftKubi);

	void onPayFailed(String msg);
}
