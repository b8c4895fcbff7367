/*
 * Reports an order check: paid, unpaid, or the check itself failed.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 订单状态查询结果
 */
public interface PayCheckListener {

	void onPaid();

	void onUnpaid();

	void onCheckFailed(String msg);
}
