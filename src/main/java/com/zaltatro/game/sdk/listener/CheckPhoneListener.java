/*
 * Reports the phone check: success with a unix time and token, or failure.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 检查手机绑定结果
 */
public interface CheckPhoneListener {

	void onSuccess(String unixTime, String token);

	void onFailed(String msg);
}
