/*
 * Each owner creates one Worker and implements its two handle methods. The UI handler exists from
 * construction. The background thread starts on the first backgroundHandler call, and every send
 * or remove goes through that call. quit ends both sides, and after it every background operation
 * is silently skipped.
 */
package com.zaltatro.framework.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * The UI handler (main thread) and the one background worker thread behind
 * BaseWorkerFragmentActivity and BaseWorkerFragment. Messages sent to the worker run one at a
 * time, in order; once quit, nothing more is sent to it.
 */
abstract class Worker {

	/**
	 * Built on the main looper, so handleUiMessage runs on the main thread no matter which thread
	 * constructs the Worker or sends to it.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	private final String name;
	private HandlerThread workerThread;
	private Handler backgroundHandler;
	/**
	 * Once set to true it stays true. It stops backgroundHandler from starting a new thread after
	 * quit.
	 */
	private boolean quit;

	Worker(String name) {
		this.name = name;
	}

	abstract void handleUiMessage(Message msg);

	abstract void handleBackgroundMessage(Message msg);

	/** The worker's handler, its thread started on first use; null once quit. */
	synchronized Handler backgroundHandler() {
		// synchronized so that two threads calling at the same time cannot both start a
		// HandlerThread.
		if (backgroundHandler == null && !quit) {
			workerThread = new HandlerThread(name + "-worker");
			workerThread.start();
			backgroundHandler = new Handler(workerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					handleBackgroundMessage(msg);
				}
			};
		}
		// Null once quit has run, which is why every caller below checks it before use.
		return backgroundHandler;
	}

	void sendBackgroundMessage(Message msg) {
		Handler handler = backgroundHandler();
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		Handler handler = backgroundHandler();
		if (handler != null) {
			handler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	void removeBackgroundMessage(int what) {
		Handler handler = backgroundHandler();
		if (handler != null) {
			handler.removeMessages(what);
		}
	}

	/** Drops the pending UI messages and stops the worker thread. */
	void quit() {
		// The UI queue is cleared outside the lock, because uiHandler never changes.
		uiHandler.removeCallbacksAndMessages(null);
		synchronized (this) {
			quit = true;
			if (workerThread != null) {
				// Pending background messages are removed before the looper quits, and both
				// references are cleared so later calls see null.
				backgroundHandler.removeCallbacksAndMessages(null);
				workerThread.quit();
				workerThread = null;
				backgroundHandler = null;
			}
		}
	}
}
