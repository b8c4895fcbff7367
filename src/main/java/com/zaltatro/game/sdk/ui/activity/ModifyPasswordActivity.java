/*
 * Lets a logged-in, registered user change the password by entering the old and the new one, then
 * shows a success panel and broadcasts the new credentials inside the app. The form, the loading
 * view and the success panel are three exclusive states, switched by showForm, showLoading and
 * showSuccess. Submitting validates the new password, switches to loading and posts background
 * message 0. handleBackgroundMessage then calls AccountManager.changePassword and hands a result
 * message to handleUiMessage, which picks the success or form state.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.PasswordChangeCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提交新的密码页
 * 
 */
public class ModifyPasswordActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private TextView passwordErrorText;
	private TextView forgetPasswordLink;
	private TextView usernameText;
	private TextView placeholderText;
	private LinearLayout successLayout;
	private Button backButton;
	private Button submitButton;
	private View formLayout;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation picks one of two layouts. layoutId stays 0 only if the chosen resource id is
		// 0; in that case no views are set up and a toast is shown.
		int layoutId = 0;
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			layoutId = ResourceIds.Layout.modifyPasswordPortrait;
		} else {
			layoutId = ResourceIds.Layout.modifyPasswordLandscape;
		}
		if (layoutId != 0) {
			setContentView(layoutId);

			setCommonTitle(ResourceIds.Strings.modifyPasswordTitle);
			initViews();
		} else {
			showToast(ResourceIds.Strings.loadLayoutFailed);
		}
	}

	private void initViews() {
		passwordErrorText = (TextView) findViewById(ResourceIds.Id.passwordErrorText);
		placeholderText = (TextView) findViewById(ResourceIds.Id.placeholderText);
		placeholderText.setVisibility(View.INVISIBLE);

		forgetPasswordLink = (TextView) findViewById(ResourceIds.Id.forgetPassword);
		forgetPasswordLink.setOnClickListener(this);

		formLayout = findViewById(ResourceIds.Id.formLayout);
		successLayout = (LinearLayout) findViewById(ResourceIds.Id.successLayout);

		loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);
		loadingView.setText("正在操作，请稍候...");

		usernameText = (TextView) findViewById(ResourceIds.Id.usernameText);
		final User userData = AccountManager.getInstance().getCurrentUser();
		if (userData != null) {
			usernameText.setText(userData.getUserName());
		}

		oldPasswordInput = (EditText) findViewById(ResourceIds.Id.oldPasswordInput);
		// A caller can pass the current password in the password extra to prefill the old-password
		// field.
		String oldPsd = getIntent().getStringExtra("password");
		if (!TextUtils.isEmpty(oldPsd)) {
			oldPasswordInput.setText(oldPsd);
		}
		newPasswordInput = (EditText) findViewById(ResourceIds.Id.newPasswordInput);
		// Validates whenever focus changes, but only once the field has text, so an untouched
		// field shows no error.
		newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String passwordInputStr = ModifyPasswordActivity.this.newPasswordInput.getText().toString();
				if (!TextUtils.isEmpty(passwordInputStr)) {
					validateNewPassword();
				}
			}
		});

		backButton = (Button) findViewById(ResourceIds.Id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Broadcasts a return-to-game action before closing this screen.
				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
				finish();
			}
		});

		submitButton = (Button) findViewById(ResourceIds.Id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitNewPassword();
			}
		});
	}

	private void submitNewPassword() {
		User userData = AccountManager.getInstance().getCurrentUser();
		// No request is made for an absent or unregistered user. An invalid new password also
		// stops here, with the error text shown by validateNewPassword.
		if (userData == null || !userData.isRegistered()) {
			showToast("请先登录");
		} else if (validateNewPassword()) {
			hideSoftInput(this);
			showLoading();
			sendEmptyBackgroundMessage(0);
		}
	}

	/**
	 * 校验输入的新密码并给出提示
	 */
	private boolean validateNewPassword() {
		String newPasswordStr = newPasswordInput.getText().toString();
		// The error text is made INVISIBLE rather than GONE, so the layout keeps its space whether
		// or not the text shows.
		if (isValidPassword(newPasswordStr)) {
			passwordErrorText.setVisibility(View.INVISIBLE);
			return true;
		}
		passwordErrorText.setVisibility(View.VISIBLE);
		return false;
	}

	/**
	 * 校验新密码是否符合规则
	 */
	private boolean isValidPassword(String newPasswordStr) {
		boolean isValidPassword = false;

		if (!TextUtils.isEmpty(newPasswordStr)) {
			// 判断密码是否为6-16位的字母和数字集合
			Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
			Matcher matcher = pattern.matcher(newPasswordStr);
			isValidPassword = matcher.find();
		}
		return isValidPassword;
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
			// Reached only after submitNewPassword has confirmed a current user, so getCurrentUser
			// is taken as non-null here.
			final String userNameStr = AccountManager.getInstance().getCurrentUser().getUserName();
			final String oldPasswordStr = oldPasswordInput.getText().toString();
			final String newPasswordStr = newPasswordInput.getText().toString();
			final Message message = new Message();
			AccountManager.getInstance().changePassword(userNameStr, oldPasswordStr, newPasswordStr,
					new PasswordChangeCallback() {

						@Override
						public void onSuccess() {
							message.what = 1;
						}

						@Override
						public void onFailed(String errorMsg) {
							message.what = 2;
							message.obj = errorMsg;
						}
					});

			// Posted once changePassword returns, so it carries what 1 or 2 only if the callback
			// has run by then. A what left at 0 matches no case in handleUiMessage.
			sendUiMessage(message);
			break;
		}

	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 1:// 修改成功
			showSuccess();
			Intent intent = new Intent("com.zaltatro.game.sdk.action_get_new_password");
			// Delivered only within this app's package, carrying the shown username and the
			// trimmed new password.
			intent.setPackage(getPackageName());
			intent.putExtra("user_nickname_key", usernameText.getText().toString().trim());
			intent.putExtra("user_password_key", newPasswordInput.getText().toString().trim());
			sendBroadcast(intent);
			break;
		case 2:// 修改失败
			String errorMsg = (String) msg.obj;
			// Failure returns to the form so the user can try again. An empty error message shows
			// no toast.
			showForm();
			if (!TextUtils.isEmpty(errorMsg))
				showToast(errorMsg);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == forgetPasswordLink) {
			openGetBackPassword();
		}
	}

	private void openGetBackPassword() {
		// 收起软键盘
		hideSoftInput(this);
		// Passes the displayed username to GetBackPasswordActivity as user_nickname_key.
		Intent intent = new Intent(this, GetBackPasswordActivity.class);
		intent.putExtra("user_nickname_key", usernameText.getText().toString().trim());
		startActivity(intent);
	}

}
