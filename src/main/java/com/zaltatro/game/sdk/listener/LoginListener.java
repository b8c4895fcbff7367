/*
 * Reports a login: the logged-in User, or a failure message. LoginActivity turns these into
 * MSG_LOGIN_SUCCESS and MSG_LOGIN_FAILED.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.api.common.User;

/**
 * 登录结果
 */
public interface LoginListener {

	void onSuccess(User user);

	void onFailed(String msg);
}
