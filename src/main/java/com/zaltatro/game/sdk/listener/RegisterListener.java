/*
 * Reports registration: the new User, a failure with a message and a code, or suggested names.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.api.common.User;

import java.util.ArrayList;

/**
 * 注册结果
 */
public interface RegisterListener {

	void onSuccess(User user);

	void onFailed(String msg, String code);

	/**
	 * 用户名已被占用时服务器推荐的用户名
	 */
	void onRecommendNames(ArrayList<String> names);
}
