/*
 * Builds a horizontal bar of a floating icon followed by the shortcut panel, which starts hidden
 * and is toggled by tapping the icon. The icon's background is chosen from the current user each
 * time updateIndicatorBg runs: in the constructor, and whenever the update broadcast arrives while
 * the bar is attached. The same broadcast also makes the panel refresh its user-centre indicator.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * Floating toolbar: an icon that opens and closes the ToolBarCustomView panel of shortcuts. The
 * icon shows a red point while the user has unread mail not yet reminded of, or game-centre news;
 * createAndSendUpdateIntent makes every attached toolbar refresh its red points.
 */
public class ToolBar extends LinearLayout {
	/**
	 * Action of the refresh broadcast, sent by createAndSendUpdateIntent and received by every
	 * attached toolbar.
	 */
	private static final String ACTION_UPDATE = "com.zaltatro.game.sdk.action_update_toolbar";
	private ImageView floatIcon;
	private ToolBarCustomView customView;

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateIndicatorBg();
			// The panel refreshes together with the icon, so both red points follow the same
			// broadcast.
			customView.updateUsercenterIndicatorBg();
		}
	};

	public ToolBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		floatIcon = new ImageView(context);
		floatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles with a fade: a visible panel becomes GONE, any other state becomes
				// VISIBLE.
				setCustomViewVisibility(customView.getVisibility() == VISIBLE ? GONE : VISIBLE, true);
			}
		});
		addView(floatIcon);
		customView = new ToolBarCustomView(context);
		customView.setToolBar(this);
		customView.setViewStateByPlace(true);
		customView.setVisibility(GONE);
		addView(customView);
		// Sets the first background now, since the receiver is registered only later, on attach.
		updateIndicatorBg();
	}

	public static void createAndSendUpdateIntent(Context context) {
		context.sendBroadcast(new Intent(ACTION_UPDATE));
	}

	/**
	 * Shows or hides the shortcut panel, fading when animate is true. Shown, it reflects the
	 * user's gift and password state.
	 */
	public void setCustomViewVisibility(int visibility, boolean animate) {
		if (visibility == VISIBLE) {
			// Refreshed only when showing, so a hidden panel is not updated.
			customView.updateGiftbagIndicatorVisibility();
			customView.updateSetLoginPsdViewState();
		}
		if (animate) {
			AlphaAnimation fade = visibility == VISIBLE ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(200);
			customView.startAnimation(fade);
		}
		// Visibility is applied at once; the animation only changes alpha while it runs.
		customView.setVisibility(visibility);
	}

	public void updateIndicatorBg() {
		User user = AccountManager.getInstance().getCurrentUser();
		// && binds tighter than ||: the point is red for unread mails not yet reminded, or when
		// the game centre asks for one. Example: 2 unread mails already reminded and no
		// game-centre flag give the normal icon; no user always gives it.
		boolean redPoint = user != null && (user.getUnreadmails() > 0 && !user.isUnreadMailReminded()
				|| user.isGameCenterNeedRedPointRemind());
		floatIcon.setBackgroundResource(redPoint ? ResourceIds.Drawable.toolBarRedPoint
				: ResourceIds.Drawable.toolBarNormal);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on each attach and removed on detach, so only attached toolbars react;
		// re-attaching does not refresh the icon until the next broadcast.
		getContext().registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE));
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(updateReceiver);
		super.onDetachedFromWindow();
	}
}
