/*
 * Reports a change-password request: success, or failure with a message.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 请求结果
 */
public interface ChangePasswordCallback {

	void onSuccess();

	void onFailed(String msg);
}
