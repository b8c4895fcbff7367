/*
 * Reports a security answer check; success gives the token first, then the unix time.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 密保问题验证结果
 */
public interface SecurityQuestionListener {

	void onSuccess(String token, String unixTime);

	void onFailed(String msg);
}
