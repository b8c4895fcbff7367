/*
 * Reports a page of mail messages as a list, or failure text.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.entity.MailMessage;

import java.util.ArrayList;

/**
 * 消息列表结果
 */
public interface MessageListCallback {

	void onSuccess(ArrayList<MailMessage> list);

	void onFailed(String msg);
}
