/*
 * The game implements this; the SDK calls it with an event type and a Bundle of data.
 */
package com.zaltatro.game.sdk.api.common;

import android.os.Bundle;

/**
 * SDK通知游戏的事件
 */
public interface OnPlatformEventListener {

	void onEventOccur(int eventType, Bundle data);
}
