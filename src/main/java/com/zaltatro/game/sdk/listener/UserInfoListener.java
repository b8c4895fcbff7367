/*
 * Reports recovery options: email, mobile and a question id, or failure.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 找回密码方式查询结果
 */
public interface UserInfoListener {

	void onSuccess(String email, String mobile, int questionId);

	void onFailed(String msg);
}
