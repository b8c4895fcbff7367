/*
 * Reports the FAQ list as MessageRecord entries, or a failure message.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.entity.MessageRecord;

import java.util.ArrayList;

/**
 * FAQ列表结果
 */
public interface FaqListListener {

	void onSuccess(ArrayList<MessageRecord> list);

	void onFailed(String msg);
}
