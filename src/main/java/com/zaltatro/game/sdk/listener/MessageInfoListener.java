/*
 * Reports one mail message's details, or a failure message.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.entity.MailMessage;

/**
 * 消息详情结果
 */
public interface MessageInfoListener {

	void onSuccess(MailMessage message);

	void onFailed(String msg);
}
