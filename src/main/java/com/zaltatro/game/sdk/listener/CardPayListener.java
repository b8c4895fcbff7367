/*
 * Reports a card order: success with the order id, or failure text.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 卡类支付下单结果
 */
public interface CardPayListener {

	void onPaySuccess(String orderId);

	void onPayFailed(String msg);
}
