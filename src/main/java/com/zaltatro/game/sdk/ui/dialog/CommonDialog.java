/*
 * Binds the ok and cancel buttons of a dialog's content and lets callers set their listeners and
 * texts. The button fields are looked up again in onContentChanged, which Dialog calls on every
 * setContentView, so subclasses have them right after setting content.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * Dialog whose content has an ok and a cancel button (ids okButton and cancelButton), bound each
 * time the content is set.
 */
public class CommonDialog extends Dialog {

	protected Button okButton;
	protected Button cancelButton;

	public CommonDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Until content with these ids is set, both fields stay null, so the setters below need
		// setContentView to have run first.
		okButton = (Button) findViewById(ResourceIds.Id.okButton);
		cancelButton = (Button) findViewById(ResourceIds.Id.cancelButton);
	}

	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}
}
