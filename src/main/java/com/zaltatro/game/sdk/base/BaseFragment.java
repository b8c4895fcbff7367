/*
 * Base fragment for the SDK screens. onCreate asks setupActions for broadcast actions and, only if
 * there are any, registers a receiver on the application context that forwards to handleBroadcast;
 * onDestroy unregisters it from that same context. View lookup goes through the fragment's own
 * view.
 */
package com.zaltatro.game.sdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.framework.base.BaseWorkerFragment;

import java.util.ArrayList;

/**
 * Base of the SDK fragments: worker messaging, a broadcast receiver for the actions subclasses add
 * in setupActions, view lookup in the fragment's view and soft-keyboard helpers.
 */
public abstract class BaseFragment extends BaseWorkerFragment {

	private Context receiverContext;
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> actions = new ArrayList<String>();
		setupActions(actions);
		if (!actions.isEmpty()) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleBroadcast(context, intent);
				}
			};
			// The application context is kept so that onDestroy unregisters from the context the
			// receiver was registered on, even once the activity is gone.
			receiverContext = getActivity().getApplicationContext();
			receiverContext.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			receiverContext.unregisterReceiver(receiver);
			// A null receiver marks that nothing is registered, so a later onDestroy skips the
			// unregister.
			receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Subclasses add the broadcast actions they want handleBroadcast to get.
	 */
	public void setupActions(ArrayList<String> actions) {
	}

	/**
	 * Runs on the main thread.
	 */
	public void handleBroadcast(Context context, Intent intent) {
	}

	public View findViewById(int id) {
		// getView is null before onCreateView returns a view and after the view is destroyed, so
		// these lookups only work in between.
		return getView().findViewById(id);
	}

	public View findView(int id) {
		return getView().findViewById(id);
	}

	public void showSoftInput() {
		Activity activity = getActivity();
		// Nothing happens when the fragment has no activity or nothing has focus.
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(activity.getCurrentFocus(), 0);
		}
	}
}
