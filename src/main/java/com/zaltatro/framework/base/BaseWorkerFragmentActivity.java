/*
 * Activity version of the same worker pattern. The worker starts in onCreate and quits in
 * onDestroy, and subclasses override handleUiMessage and handleBackgroundMessage.
 */
package com.zaltatro.framework.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * Activity with a UI handler (main thread) and one background worker thread (see Worker):
 * messages sent to the worker run one at a time, in order, in handleBackgroundMessage.
 */
public abstract class BaseWorkerFragmentActivity extends FragmentActivity {

	/**
	 * The thread is named after the runtime subclass plus the suffix -worker. Each callback
	 * forwards to the matching overridable method of this Activity.
	 */
	private final Worker worker = new Worker(getClass().getSimpleName()) {
		@Override
		void handleUiMessage(Message msg) {
			BaseWorkerFragmentActivity.this.handleUiMessage(msg);
		}

		@Override
		void handleBackgroundMessage(Message msg) {
			BaseWorkerFragmentActivity.this.handleBackgroundMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the worker thread early, right after super.onCreate.
		worker.backgroundHandler();
	}

	public void handleUiMessage(Message msg) {
	}

	public void handleBackgroundMessage(Message msg) {
	}

	public void sendUiMessage(Message msg) {
		worker.uiHandler.sendMessage(msg);
	}

	public void sendEmptyUiMessage(int what) {
		worker.uiHandler.sendEmptyMessage(what);
	}

	public void sendUiMessageDelayed(Message msg, long delayMillis) {
		worker.uiHandler.sendMessageDelayed(msg, delayMillis);
	}

	public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		worker.uiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeUiMessage(int what) {
		worker.uiHandler.removeMessages(what);
	}

	public void sendBackgroundMessage(Message msg) {
		worker.sendBackgroundMessage(msg);
	}

	/**
	 * Same as a delayed send with a delay of 0 ms.
	 */
	public void sendEmptyBackgroundMessage(int what) {
		worker.sendEmptyBackgroundMessageDelayed(what, 0);
	}

	public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		worker.sendEmptyBackgroundMessageDelayed(what, delayMillis);
	}

	public void removeBackgroundMessage(int what) {
		worker.removeBackgroundMessage(what);
	}

	@Override
	protected void onDestroy() {
		// Quits first, so no queued UI or background message reaches a handler of an Activity that
		// is being destroyed.
		worker.quit();
		super.onDestroy();
	}
}
