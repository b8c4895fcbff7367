/*
 * Reports one FAQ entry as a MessageRecord, or a failure message.
 */
package com.zaltatro.game.sdk.listener;

import com.zaltatro.game.sdk.entity.MessageRecord;

/**
 * FAQ详情结果
 */
public interface FaqDetailListener {

	void onSuccess(MessageRecord item);

	void onFailed(String msg);
}
