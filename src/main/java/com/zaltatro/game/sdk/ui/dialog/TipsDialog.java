/*
 * Preset MessageDialog with a fixed title, no cancel button and an ok button that still closes it
 * through MessageDialog's dismiss listener.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;

/**
 * The recharge tips of the help menu: a titled message with one button that closes it.
 */
public class TipsDialog extends MessageDialog {

	public TipsDialog(Activity activity) {
		super(activity);
		setTitle("充值提示");
		setCancelButtonVisibility(View.GONE);
		setOkText("知道了");
	}

	public void setTipsText(String text) {
		setMessage(text);
	}
}
