/*
 * Reports an email code request: success, or failure with a message and a code.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 请求邮箱验证码结果
 */
public interface EmailCodeListener {

	void onSuccess();

	void onFailed(String msg, String code);
}
