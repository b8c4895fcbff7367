/*
 * Every SDK screen adds itself to a static list on create and removes itself on destroy, so
 * closeAllActivity can finish all open SDK screens at once. Subclasses also get a helper for a
 * clear-field icon and the phone-number check.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbenex.sdk.util.VerifyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's screens. It keeps the open ones so that a finished login can close them all.
 */
public class DkmBaseActivity extends Activity {
	/**
	 * Static, so all SDK screens share it and it outlives any one of them.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	public static void closeAllActivity(Context context) {
		// Loops over a copy, so removals made by onDestroy cannot disturb the loop. The clear
		// afterwards drops any screen whose onDestroy has not run yet.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/** The icon shows while the field holds text, and a tap on it clears the field. */
	protected void setEditTextWithDelete(final EditText editText, final ImageView deleteIv) {
		deleteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting null empties the field, which fires afterTextChanged and hides the icon.
				editText.setText(null);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Visibility follows the text length after each change; before the first edit the
				// icon keeps whatever visibility the layout gave it.
				deleteIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	protected boolean isMobileNumCorrect(String phoneNum) {
		return VerifyUtil.isPhone(phoneNum);
	}
}
