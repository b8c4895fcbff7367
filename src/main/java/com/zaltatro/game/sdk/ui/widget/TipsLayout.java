/*
 * Stacks four full-size children in a FrameLayout and shows one of them for the state given,
 * hiding the rest. Callers switch states with show; the failed state's button runs whatever
 * listener setOnRefreshButtonClickListener set.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * State overlay of a list or page. show(state) shows one of: 1 loading, 2 load failed (with a
 * refresh button), 3 no data, 4 the view given to setCustomView.
 */
public class TipsLayout extends FrameLayout {
	private LoadingView loadingView;
	private LinearLayout failedLayout;
	private Button refreshButton;
	private TextView emptyText;
	private FrameLayout customLayout;

	public TipsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One full-size LayoutParams shared by all four children; later children draw above
		// earlier ones, but at most one is visible.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		loadingView = new LoadingView(context);
		addView(loadingView, lp);

		failedLayout = new LinearLayout(context);
		failedLayout.setOrientation(LinearLayout.VERTICAL);
		failedLayout.setGravity(Gravity.CENTER);
		TextView failedText = new TextView(context);
		failedText.setText("加载失败");
		failedLayout.addView(failedText);
		refreshButton = new Button(context);
		refreshButton.setText("刷新");
		failedLayout.addView(refreshButton);
		addView(failedLayout, lp);

		emptyText = new TextView(context);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setText("暂无数据");
		addView(emptyText, lp);

		customLayout = new FrameLayout(context);
		addView(customLayout, lp);
		// Starts in the loading state; the layout's own visibility is left as its attributes set
		// it.
		showState(1);
	}

	public void setLoadingText(String text) {
		loadingView.setText(text);
	}

	public void setLoadingViewBackground(int drawableId) {
		loadingView.setBackgroundResource(drawableId);
	}

	public void setOnRefreshButtonClickListener(View.OnClickListener listener) {
		refreshButton.setOnClickListener(listener);
	}

	public void setCustomView(View view) {
		// Replaces any earlier custom view; it appears only with state 4.
		customLayout.removeAllViews();
		customLayout.addView(view);
	}

	public void show(int state) {
		// Also makes the overlay itself visible, in case a caller hid it.
		setVisibility(View.VISIBLE);
		showState(state);
	}

	private void showState(int state) {
		// Each child is visible only for its own number; any other value, e.g. 0 or 5, hides all
		// four while the overlay stays visible.
		loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		failedLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		emptyText.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		customLayout.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
	}
}
