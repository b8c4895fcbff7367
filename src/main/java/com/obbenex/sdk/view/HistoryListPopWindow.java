/*
 * Builds a white, wrap-content popup whose only content is an empty-state text, then shows it
 * centred over the host Activity's window. Everything is set up in the constructor, so
 * showPopWindow only picks where the popup appears.
 */
package com.obbenex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup over the feedback page for the player's earlier questions; touching outside closes it.
 */
public class HistoryListPopWindow extends PopupWindow {
	private Context context;

	public HistoryListPopWindow(Context context) {
		super(context);
		this.context = context;
		TextView emptyTv = new TextView(context);
		emptyTv.setText("暂无历史问题");
		emptyTv.setTextColor(Color.DKGRAY);
		emptyTv.setGravity(Gravity.CENTER);
		// Converts 24 dp to pixels. At a density of 2.0 this gives 48 px of padding on every side.
		int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		emptyTv.setPadding(padding, padding, padding, padding);
		setContentView(emptyTv);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// With outside touches allowed and the popup focusable, a touch outside the popup
		// dismisses it.
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void showPopWindow() {
		// Needs the constructor's context to be an Activity, because the popup is anchored to that
		// Activity's decor view.
		showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
