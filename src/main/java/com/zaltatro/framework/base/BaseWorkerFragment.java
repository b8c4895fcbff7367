/*
 * Fragment that starts its background worker in onCreate and quits it in onDestroy. Subclasses
 * send messages and override the two handle methods. The main-thread helpers post to the UI
 * handler, so they can be called from any thread.
 */
package com.zaltatro.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Fragment with a UI handler (main thread) and one background worker thread (see Worker):
 * messages sent to the worker run one at a time, in order, in handleBackgroundMessage.
 */
public abstract class BaseWorkerFragment extends Fragment {

	/**
	 * The thread name comes from the runtime subclass: a subclass MyFragment gets a thread called
	 * MyFragment-worker. Both callbacks forward to this fragment's overridable methods.
	 */
	private final Worker worker = new Worker(getClass().getSimpleName()) {
		@Override
		void handleUiMessage(Message msg) {
			BaseWorkerFragment.this.handleUiMessage(msg);
		}

		@Override
		void handleBackgroundMessage(Message msg) {
			BaseWorkerFragment.this.handleBackgroundMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the worker thread here, so it is already running before the first background
		// message is sent.
		worker.backgroundHandler();
	}

	/**
	 * Does nothing by default. It runs on the main thread for every message sent through the UI
	 * helpers.
	 */
	public void handleUiMessage(Message msg) {
	}

	/**
	 * Does nothing by default. It runs on the worker thread, one message at a time.
	 */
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

	public void sendEmptyBackgroundMessage(int what) {
		// A delay of 0 queues the message right away, behind any messages already pending.
		worker.sendEmptyBackgroundMessageDelayed(what, 0);
	}

	public void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		worker.sendEmptyBackgroundMessageDelayed(what, delayMillis);
	}

	public void removeBackgroundMessage(int what) {
		worker.removeBackgroundMessage(what);
	}

	/**
	 * May be called from any thread; the toast is shown on the main thread.
	 */
	public void showToast(final String msg) {
		// The Runnable runs later, so the fragment may have left its Activity by then. In that
		// case getActivity returns null and no toast is shown.
		worker.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (activity != null) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The keyboard is hidden only when context is an Activity that has a focused view; otherwise
	 * nothing happens.
	 */
	public void hideSoftInput(final Context context) {
		worker.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity) {
					View focus = ((Activity) context).getCurrentFocus();
					if (focus != null) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Quits before super.onDestroy. Pending UI messages are dropped, and background messages
		// sent after this point are ignored because the worker returns no handler.
		worker.quit();
		super.onDestroy();
	}
}
