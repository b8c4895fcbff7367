/*
 * Reports sending an SMS code: a unix time and token, or a message and a code.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 发送短信验证码结果
 */
public interface PhoneSendCallback {

	void onSuccess(String unixTime, String token);

	void onFailed(String msg, String code);
}
