/*
 * Single-method interface that this SDK implements with anonymous classes; T is the result type,
 * for example DkmBaseResult for init.
 */
package com.obbenex.sdk.listener;

/**
 * Hands a result of the SDK (init, login, register) back to its caller.
 */
public interface DkmCallBack<T> {
	void onCallback(T result);
}
