/*
 * Reports a phone-based password reset: success, or failure with a message.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 通过手机重置密码结果
 */
public interface PhoneResetCallback {

	void onSuccess();

	void onFailed(String msg);
}
