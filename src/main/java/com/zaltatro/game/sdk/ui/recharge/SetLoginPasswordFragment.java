/*
 * Lets a user signed in through a third-party account set a login password for that account. Two
 * inputs are checked as focus moves and again on submit: length 6 to 16, no Chinese characters or
 * whitespace, and an exact match with the confirmation. A passing submit shows the loading view
 * and posts background message 0. That handler sends the password through AccountManager and
 * returns UI message 1 on success, or 2 with error text on failure. showForm, showLoading and
 * showSuccess each make exactly one of the form, loading and success panels visible. Cancel
 * broadcasts a back-to-game action and finishes the activity.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.base.BaseWorkerFragment;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * Description: <设置登录密码>
 */
public class SetLoginPasswordFragment extends BaseWorkerFragment {
	private Activity activity;
	/**
	 * Read in onCreate. bindViews and the background handler call getUserName on it, so it must be
	 * non-null.
	 */
	private User user;

	private LoadingView loadingView;

	private View formLayout;
	private LinearLayout successLayout;

	// form
	private TextView userNameText;
	private TextView passwordError;
	private TextView confirmError;
	private EditText passwordInput;
	private EditText confirmInput;
	private Button confirmButton;
	private Button cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourceIds.Layout.set_login_password, null);
		bindViews(rootView);
		return rootView;
	}

	private void bindViews(View view) {
		loadingView = (LoadingView) view.findViewById(ResourceIds.Id.set_psd_loading);
		formLayout = view.findViewById(ResourceIds.Id.set_psd_form_layout);
		successLayout = (LinearLayout) view
				.findViewById(ResourceIds.Id.set_psd_success_layout);

		userNameText = (TextView) view.findViewById(ResourceIds.Id.set_psd_user_name_tip);
		userNameText
				.setText(user.getUserName()
						+ "，由于您的账户是第三方账户授权登录账号，请务必完成补填登录密码事项，从而更全面的享受我们给您提供的功能与服务。");

		passwordError = (TextView) view.findViewById(ResourceIds.Id.set_psd_password_error);
		// INVISIBLE rather than GONE keeps the labels' space, so the layout does not shift when an
		// error appears.
		passwordError.setVisibility(View.INVISIBLE);
		confirmError = (TextView) view.findViewById(ResourceIds.Id.set_psd_confirm_error);
		confirmError.setVisibility(View.INVISIBLE);

		passwordInput = (EditText) view
				.findViewById(ResourceIds.Id.set_psd_password_input);
		// Runs on both gaining and losing focus. An empty field is skipped, so a field the user
		// has not typed in shows no error.
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String input = passwordInput.getText().toString();
				if (!TextUtils.isEmpty(input)) {
					checkPasswordInput();
				}
			}
		});

		confirmInput = (EditText) view
				.findViewById(ResourceIds.Id.set_psd_confirm_input);
		confirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears the mismatch error; losing focus re-runs the comparison.
				if (hasFocus) {
					// 输入密码框获得焦点时，隐藏警告提示框
					confirmError.setVisibility(View.INVISIBLE);
				} else {
					checkPasswordMatch();
				}
			}
		});

		confirmButton = (Button) view.findViewById(ResourceIds.Id.set_psd_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		cancelButton = (Button) view.findViewById(ResourceIds.Id.set_psd_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
				activity.sendBroadcast(intent);
				activity.finish();
			}
		});
	}

	private void submit() {
		if (!ContextUtil.isNetworkAvailable(activity)) {
			showToast("");
			return;
		}
		hideSoftInput(activity);
		// Clearing focus can fire the focus listeners above, but the explicit checks below decide
		// whether submission goes ahead.
		passwordInput.clearFocus();
		confirmInput.clearFocus();
		// Short-circuits: when the password itself is invalid, the match check is skipped and the
		// confirm error keeps its previous state.
		if (!checkPasswordInput() || !checkPasswordMatch()) {
			return;
		}
		showLoading();
		sendEmptyBackgroundMessage(0);
	}

	private boolean checkPasswordInput() {
		String password = passwordInput.getText().toString();
		if (isPasswordValid(password)) {
			passwordError.setVisibility(View.INVISIBLE);
			return true;
		} else {
			passwordError.setVisibility(View.VISIBLE);
			return false;
		}
	}

	/**
	 * Empty input fails without a toast, while the other failures also show a toast. For example,
	 * "abc12" (5 characters) and any 17-character string fail the length test, while "abc123"
	 * passes.
	 */
	private boolean isPasswordValid(String password) {
		if (TextUtils.isEmpty(password)) {
			return false;
		}

		if (password.length() > 16 || password.length() < 6) {
			showToast("");
			return false;
		}

		if (CodecUtils.containsChinese(password)
				|| CodecUtils.containsWhitespace(password)) {
			showToast("");
			return false;
		}
		return true;
	}

	private boolean checkPasswordMatch() {
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmInput.getText().toString();
		// Compared untrimmed, so "abc123" and "abc123 " do not match.
		if (!password.equals(confirmPassword)) {
			confirmError.setVisibility(View.VISIBLE);
			return false;
		} else {
			confirmError.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	private void showLoading() {
		formLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void showForm() {
		formLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	private void showSuccess() {
		formLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 0:
			String username = user.getUserName();
			// Sent untrimmed, exactly as it was validated.
			final String password = passwordInput.getText().toString();
			final Message message = new Message();
			AccountManager.getInstance().setKugouPassword(username, password, new ChangePasswordCallback() {
				
				@Override
				public void onFailed(String data) {
					message.what = 2;
					message.obj = data;
				}
				
				@Override
				public void onSuccess() {
					message.what = 1;
				}
			});
			sendUiMessage(message);
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		// On failure the form returns with its inputs intact, and the server text is shown when
		// present.
		case 2:
			String data = (String) msg.obj;
			showForm();
			if (!TextUtils.isEmpty(data)) {
				showToast(data);
			}
			break;
		// The success panel stays up, and the broadcast lets other components react.
		case 1:
			showSuccess();
			Intent intent = new Intent("com.zaltatro.game.sdk.action_set_login_psd_success");
			activity.sendBroadcast(intent);
			break;
		}
	}
}
