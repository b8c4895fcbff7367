/*
 * Dialog tied to an Activity and a theme resource, with no other changes.
 */
package com.zaltatro.framework.base;

import android.app.Activity;
import android.app.Dialog;

public class BaseDialog extends Dialog {

	public BaseDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
	}
}
