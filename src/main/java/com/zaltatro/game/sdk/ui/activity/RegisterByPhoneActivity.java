/*
 * Registers a new account, passing the guest's open id when the current user is unregistered.
 * Clicks validate the input and post MSG_SEND_CODE or MSG_REGISTER. The background handler calls
 * AccountManager and sends back MSG_CODE_SENT, MSG_SUCCESS, MSG_FAILED or MSG_NAMES. The UI
 * handler then toasts, offers names or opens RegisterSuccessActivity. phoneMode picks which form
 * is shown and which register call runs.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.listener.PhoneSendCallback;
import com.zaltatro.game.sdk.listener.RegisterListener;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.ui.widget.RecomendUsernamePopWindow;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 注册页面: by phone (code, then account) or by account name. A taken name brings suggested names.
 * On success RegisterSuccessActivity shows the account and password and takes the way back given
 * by from_key, which is handed on with fixed_money_num.
 */
public class RegisterByPhoneActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

	/**
	 * The first two codes go to the background thread, and the rest come back to the UI thread.
	 */
	private static final int MSG_SEND_CODE = 1;
	private static final int MSG_REGISTER = 2;
	private static final int MSG_CODE_SENT = 3;
	private static final int MSG_SUCCESS = 4;
	private static final int MSG_FAILED = 5;
	private static final int MSG_NAMES = 6;

	private EditText phoneInput;
	private EditText verifyCodeInput;
	private EditText usernameInput;
	private EditText passwordInput;
	private View phoneFormLayout;
	private View nameFormLayout;
	private TextView switchModeText;
	private LoadingView loadingView;
	/**
	 * Kept in a field so the row click listener can dismiss the window it belongs to.
	 */
	private RecomendUsernamePopWindow namesWindow;
	/** true: register by phone, false: by account name */
	private boolean phoneMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.registerByPhone);
		setCommonTitle("注册");
		phoneInput = (EditText) findViewById(ResourceIds.Id.phoneInput);
		verifyCodeInput = (EditText) findViewById(ResourceIds.Id.verifyCodeInput);
		usernameInput = (EditText) findViewById(ResourceIds.Id.usernameInput);
		passwordInput = (EditText) findViewById(ResourceIds.Id.passwordInput);
		phoneFormLayout = findViewById(ResourceIds.Id.phoneFormLayout);
		nameFormLayout = findViewById(ResourceIds.Id.nameFormLayout);
		switchModeText = (TextView) findViewById(ResourceIds.Id.switchModeText);
		loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);
		switchModeText.setOnClickListener(this);
		findViewById(ResourceIds.Id.getVerifyCodeButton).setOnClickListener(this);
		findViewById(ResourceIds.Id.registerButton).setOnClickListener(this);
		// Applies the initial phone mode before any click.
		showMode();
	}

	private void showMode() {
		phoneFormLayout.setVisibility(phoneMode ? View.VISIBLE : View.GONE);
		nameFormLayout.setVisibility(phoneMode ? View.GONE : View.VISIBLE);
		// The link names the other mode, the one a click switches to.
		switchModeText.setText(phoneMode ? "用户名注册" : "手机号注册");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.Id.switchModeText) {
			phoneMode = !phoneMode;
			showMode();
		} else if (id == ResourceIds.Id.getVerifyCodeButton) {
			// Only the trimmed length is checked: any 11 characters pass, digits or not.
			if (phoneInput.getText().toString().trim().length() != 11) {
				showToast("请输入正确的手机号");
			} else {
				sendEmptyBackgroundMessage(MSG_SEND_CODE);
			}
		} else if (id == ResourceIds.Id.registerButton) {
			// Checks run in order and stop at the first failure. Phone mode needs an 11-character
			// phone and a code; name mode needs a user name, then a password.
			if (phoneMode && (phoneInput.getText().toString().trim().length() != 11
					|| TextUtils.isEmpty(verifyCodeInput.getText().toString().trim()))) {
				showToast("请输入手机号和验证码");
			} else if (!phoneMode && TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
				showToast("请输入用户名");
			} else if (!phoneMode && !passwordInput.getText().toString().trim().matches("[0-9a-zA-Z]{6,20}")) {
				showToast("密码必须为6-20位字母/数字");
			} else {
				hideSoftInput(this);
				loadingView.setVisibility(View.VISIBLE);
				sendEmptyBackgroundMessage(MSG_REGISTER);
			}
		}
	}

	/** The guest's account is the one registration turns into a full account. */
	private String getTempName() {
		User user = AccountManager.getInstance().getCurrentUser();
		// Returns the open id only for an unregistered current user; otherwise, or with no user,
		// it returns an empty string.
		return user != null && !user.isRegistered() ? user.getOpenId() : "";
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		final Message message = new Message();
		// Read once here and used by both requests.
		String phone = phoneInput.getText().toString().trim();
		if (msg.what == MSG_SEND_CODE) {
			AccountManager.getInstance().requestValidateCode(getTempName(), 1, phone, new PhoneSendCallback() {
				@Override
				public void onSuccess(String unixTime, String token) {
					// The time and token are ignored; success only produces a toast.
					message.what = MSG_CODE_SENT;
				}

				@Override
				public void onFailed(String errorMsg, String code) {
					message.what = MSG_FAILED;
					message.obj = errorMsg;
				}
			});
		} else if (msg.what == MSG_REGISTER) {
			// One listener serves both register calls, so both modes share the same UI outcomes.
			RegisterListener listener = new RegisterListener() {
				@Override
				public void onSuccess(User user) {
					message.what = MSG_SUCCESS;
					message.obj = user;
				}

				@Override
				public void onFailed(String errorMsg, String code) {
					message.what = MSG_FAILED;
					message.obj = errorMsg;
				}

				@Override
				public void onRecommendNames(ArrayList<String> names) {
					message.what = MSG_NAMES;
					message.obj = names;
				}
			};
			if (phoneMode) {
				AccountManager.getInstance().registerByMobile(phone, getTempName(),
						verifyCodeInput.getText().toString().trim(), listener);
			} else {
				AccountManager.getInstance().register(usernameInput.getText().toString().trim(), getTempName(),
						passwordInput.getText().toString().trim(), listener);
			}
		} else {
			return;
		}
		// Sent after the calls return, so they must call back first; other codes return above
		// without sending.
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_CODE_SENT:
			showToast("验证码已发送");
			break;
		case MSG_FAILED:
			loadingView.setVisibility(View.GONE);
			showToast((String) msg.obj);
			break;
		// A taken name hides the loading view, shows a toast, and offers the suggested names under
		// the user-name field.
		case MSG_NAMES:
			loadingView.setVisibility(View.GONE);
			showToast("该用户名已被注册，请选择推荐的用户名");
			showRecommendNames((ArrayList<String>) msg.obj);
			break;
		case MSG_SUCCESS:
			loadingView.setVisibility(View.GONE);
			User user = (User) msg.obj;
			Intent intent = new Intent(this, RegisterSuccessActivity.class);
			// Here from_key reads as 1 and fixed_money_num as -1 when absent, and both are passed
			// on unchanged.
			intent.putExtra("from_key", getIntent().getIntExtra("from_key", 1));
			intent.putExtra("fixed_money_num", getIntent().getIntExtra("fixed_money_num", -1));
			// The shown account is the bound phone in phone mode and the user name in name mode.
			intent.putExtra("phone", phoneMode ? user.getBindPhoneNum() : user.getUserName());
			intent.putExtra("password", user.getPassword());
			intent.putExtra("user", user);
			startActivity(intent);
			// Finishing here keeps back from returning to the filled-in form.
			finish();
			break;
		default:
			break;
		}
	}

	private void showRecommendNames(final ArrayList<String> names) {
		namesWindow = new RecomendUsernamePopWindow(this, names, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's tag is its Integer index into names. It selects the suggestion copied
				// into the user-name field before the window closes.
				usernameInput.setText(names.get(((Integer) v.getTag()).intValue()));
				namesWindow.dismiss();
			}
		});
		namesWindow.show(usernameInput);
	}
}
