/*
 * Delivers the tip text for a red dot; no failure callback is declared.
 */
package com.zaltatro.game.sdk.listener;

/**
 * 红点提示结果
 */
public interface RedPointListener {

	void onSuccess(String tips);
}
