/*
 * Reports account security details as an AccountInfo, or a failure message.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.entity.AccountInfo;

/**
 * 账户安全信息结果
 */
public interface SecurityInfoListener {

	void onSuccess(AccountInfo info);

	void onFailed(String msg);
}
