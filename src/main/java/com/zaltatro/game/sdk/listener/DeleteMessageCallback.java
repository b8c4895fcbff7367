/*
 * Reports deleting messages; MessageDetailActivity turns these into UI messages 5 and 6.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 编辑（删除）消息结果
 */
public interface DeleteMessageCallback {

	void onSuccess();

	void onFailed(String msg);
}
