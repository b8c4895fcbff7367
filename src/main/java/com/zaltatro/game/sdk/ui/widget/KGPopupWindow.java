/*
 * Wraps PopupWindow in a fixed show sequence that subclasses fill in through abstract hooks. show
 * measures the anchor on screen and hands its rectangle to onMeasureAndLayout, which stores the
 * position through setWidgetSpecs and setWidgetSpecsX; show then reads mX, mY and mFromBottom to
 * place the window.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Popup shown next to an anchor view. show(anchor) runs the hooks in order: populateActionItems,
 * prepareAnimationStyle, onMeasureAndLayout (which places the popup through setWidgetSpecs and
 * setWidgetSpecsX), showArrow, then onShow; onDismiss runs when it closes.
 */
public abstract class KGPopupWindow extends PopupWindow {

	private Context mContext;
	/**
	 * Offsets set by subclasses during onMeasureAndLayout; left at 0 and false, the popup opens at
	 * the screen's top-left corner.
	 */
	private int mX;
	private int mY;
	private boolean mFromBottom;

	public KGPopupWindow(Context context) {
		super(context);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and touchable outside, with a background set, so a tap outside closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Forwards to the abstract hook; a later setOnDismissListener call would replace
				// this forwarder.
				KGPopupWindow.this.onDismiss();
			}
		});
	}

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	public int getScreenHeight() {
		// Helps subclasses turn an anchor position into an offset from the bottom for
		// setWidgetSpecs.
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * y is counted from the top of the screen, or from its bottom when fromBottom is true.
	 */
	protected void setWidgetSpecs(int y, boolean fromBottom) {
		mY = y;
		mFromBottom = fromBottom;
	}

	protected void setWidgetSpecsX(int x) {
		mX = x;
	}

	public void show(View anchor) {
		populateActionItems(new ArrayList<ActionItem>());
		prepareAnimationStyle();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Screen coordinates: an anchor at (100, 400) sized 50x30 gives Rect(100, 400, 150, 430).
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		// The position has to be set here, because the gravity and offsets are read right after.
		onMeasureAndLayout(anchorRect, getContentView());
		showArrow();
		// mX counts from the left edge, and mY from the top, or from the bottom with mFromBottom;
		// the anchor only supplies the window to attach to.
		showAtLocation(anchor, Gravity.LEFT | (mFromBottom ? Gravity.BOTTOM : Gravity.TOP), mX, mY);
		onShow();
	}

	protected abstract void populateActionItems(ArrayList<ActionItem> actionItems);

	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

	protected abstract void prepareAnimationStyle();

	protected abstract void showArrow();

	protected abstract void onDismiss();

	protected abstract void onShow();
}
