/*
 * Reports a password change: success, or failure with a message.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 修改密码结果
 */
public interface PasswordChangeCallback {

	void onSuccess();

	void onFailed(String msg);
}
