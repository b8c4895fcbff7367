/*
 * Hands an event type and bundle to the listener SdkCore holds; when no listener is set, the event
 * is dropped without notice.
 */
package com.zaltatro.game.sdk.core;

import android.os.Bundle;

import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;

/**
 * 将事件转发给游戏的OnPlatformEventListener，在调用线程上执行。
 * Types: 1 enter game, 3 account changed, 4 restart, 5 register success, 6 order.
 */
public class EventDispatcher {

	public static void dispatch(int eventType, Bundle data) {
		OnPlatformEventListener listener = SdkCore.getEventListener();
		if (listener != null) {
			listener.onEventOccur(eventType, data);
		}
	}
}
