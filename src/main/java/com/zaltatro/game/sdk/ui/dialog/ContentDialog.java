/*
 * Base for untitled dialogs whose subclasses build their content in code rather than from a layout
 * id.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Dialog showing the view createContentView makes; it is made in the constructor.
 */
public abstract class ContentDialog extends Dialog {

	public ContentDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// createContentView runs here, before the subclass constructor body, so it must not rely
		// on fields that body sets; the title feature is requested first because Android accepts
		// window features only before content is added.
		setContentView(createContentView());
	}

	protected abstract View createContentView();
}
