/*
 * Carries only the failure side of the request, with its error text.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 兑换比例请求失败回调（成功时以广播通知）
 */
public interface ExchangeInfoListener {

	void onRequestFailed(String errorMsg);
}
