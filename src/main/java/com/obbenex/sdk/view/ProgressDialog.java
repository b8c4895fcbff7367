/*
 * Builds a horizontal row with a spinner and a message text, and the dialog cannot be cancelled.
 * Callers get one through createDialog, can chain setMessage, and then show it.
 */
package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and a message, not cancellable.
 */
public class ProgressDialog extends Dialog {
	private TextView messageTv;

	/**
	 * Private, so createDialog is the only way to get an instance.
	 */
	private ProgressDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp is turned into pixels for the outer padding; at density 3.0 that is 48 px.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageTv = new TextView(context);
		// Left padding only, to keep the message apart from the spinner.
		messageTv.setPadding(padding, 0, 0, 0);
		layout.addView(messageTv);
		setContentView(layout);
		setCancelable(false);
	}

	public static ProgressDialog createDialog(Context context) {
		return new ProgressDialog(context);
	}

	/**
	 * Returns this so calls can chain, as in createDialog(ctx).setMessage(text).show().
	 */
	public ProgressDialog setMessage(String message) {
		messageTv.setText(message);
		return this;
	}
}
