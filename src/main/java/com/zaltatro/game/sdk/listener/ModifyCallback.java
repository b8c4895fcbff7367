/*
 * Reports a modification: success, or failure with a message.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 修改结果
 */
public interface ModifyCallback {

	void onSuccess();

	void onFailed(String msg);
}
