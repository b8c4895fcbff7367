/*
 * Reports the coin balance as an int, or a failure message.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 游币余额查询结果
 */
public interface KubiNumListener {

	void onSuccess(int kubiNum);

	void onFailed(String msg);
}
