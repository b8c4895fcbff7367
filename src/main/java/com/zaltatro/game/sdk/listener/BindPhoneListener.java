/*
 * Reports binding a phone: success, or failure with a message.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 绑定手机结果
 */
public interface BindPhoneListener {

	void onSuccess();

	void onFailed(String msg);
}
