package com.zaltatro.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * Activity with a UI handler (main thread) and one background worker thread. Messages sent to
 * the worker run one at a time, in order, in handleBackgroundMessage.
 */
public abstract class BaseWorkerFragmentActivity extends FragmentActivity {

	private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	private HandlerThread workerThread;
	private Handler backgroundHandler;
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBackgroundHandler();
	}

	private synchronized Handler getBackgroundHandler() {
		if (backgroundHandler == null && !destroyed) {
			workerThread = new HandlerThread(getClass().getSimpleName() + "-worker");
			workerThread.start();
			backgroundHandler = new Handler(workerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					handleBackgroundMessage(msg);
				}
			};
		}
		return backgroundHandler;
	}

	public void handleUiMessage(Message msg) {
	}

	public void handleBackgroundMessage(Message msg) {
	}

	public void sendUiMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}

	public void sendEmptyUiMessage(int what) {
		uiHandler.sendEmptyMessage(what);
	}

	public void sendUiMessageDelayed(Message msg, long delayMillis) {
		uiHandler.sendMessageDelayed(msg, delayMillis);
	}

	public void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		uiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeUiMessage(int what) {
		uiHandler.removeMessages(what);
	}

	public void sendBackgroundMessage(Message msg) {
		Handler handler = getBackgroundHandler();
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void sendEmptyBackgroundMessage(int what) {
		Handler handler = getBackgroundHandler();
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		Handler handler = getBackgroundHandler();
		if (handler != null) {
			handler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	public void removeBackgroundMessage(int what) {
		Handler handler = getBackgroundHandler();
		if (handler != null) {
			handler.removeMessages(what);
		}
	}

	@Override
	protected void onDestroy() {
		uiHandler.removeCallbacksAndMessages(null);
		synchronized (this) {
			destroyed = true;
			if (workerThread != null) {
				backgroundHandler.removeCallbacksAndMessages(null);
				workerThread.quit();
				workerThread = null;
				backgroundHandler = null;
			}
		}
		super.onDestroy();
	}
}
