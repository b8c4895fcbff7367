/*
 * Logs in with a typed or saved account, doing the network call on the background thread. A click
 * on login validates the input and sends MSG_LOGIN. The background handler then calls
 * AccountManager.login and forwards the result as MSG_LOGIN_SUCCESS or MSG_LOGIN_FAILED. Success
 * hands the user to onAccountChanged. The input fields are filled from the last registered user, a
 * picked saved account or a new-password broadcast.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.EventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.listener.LoginListener;
import com.zaltatro.game.sdk.ui.dialog.OptionListDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 登录/切换账号页面. Offers the accounts saved on this device, and links to password recovery and
 * registration. from_key is handed on to registration.
 */
public class LoginActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

	/**
	 * Codes shared by the two handlers: MSG_LOGIN goes to the background thread, and the other two
	 * come back to the UI thread.
	 */
	private static final int MSG_LOGIN = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_FAILED = 3;

	private EditText accountInput;
	private EditText passwordInput;
	private LoadingView loadingView;
	/**
	 * Holds from_key as received, 3 when absent, and is only forwarded to registration.
	 */
	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.loginActivity);
		setCommonTitle("登录");
		fromType = getIntent().getIntExtra("from_key", 3);
		accountInput = (EditText) findViewById(ResourceIds.Id.accountInput);
		passwordInput = (EditText) findViewById(ResourceIds.Id.passwordInput);
		loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);
		findViewById(ResourceIds.Id.loginButton).setOnClickListener(this);
		findViewById(ResourceIds.Id.savedAccountsButton).setOnClickListener(this);
		findViewById(ResourceIds.Id.forgetPassword).setOnClickListener(this);
		findViewById(ResourceIds.Id.registerText).setOnClickListener(this);
		User lastUser = AccountManager.getInstance().getLastUser();
		// Only a registered last user is prefilled, with both name and password.
		if (lastUser != null && lastUser.isRegistered()) {
			fillAccount(lastUser.getUserName(), lastUser.getPassword());
		}
	}

	private void fillAccount(String userName, String password) {
		accountInput.setText(userName);
		passwordInput.setText(password);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.Id.loginButton) {
			// The account must be non-empty after trimming. The password is checked and later sent
			// untrimmed, so spaces count in it.
			if (TextUtils.isEmpty(accountInput.getText().toString().trim()) || TextUtils.isEmpty(passwordInput.getText())) {
				showToast("请输入账号和密码");
			} else {
				hideSoftInput(this);
				// The loading view stays up until handleUiMessage gets success or failure.
				loadingView.setVisibility(View.VISIBLE);
				sendEmptyBackgroundMessage(MSG_LOGIN);
			}
		} else if (id == ResourceIds.Id.savedAccountsButton) {
			showSavedAccounts();
		} else if (id == ResourceIds.Id.forgetPassword) {
			Intent intent = new Intent(this, GetBackPasswordActivity.class);
			// The trimmed typed account, possibly empty, is passed to recovery under
			// user_nickname_key.
			intent.putExtra("user_nickname_key", accountInput.getText().toString().trim());
			startActivity(intent);
		} else if (id == ResourceIds.Id.registerText) {
			Intent intent = new Intent(this, RegisterByPhoneActivity.class);
			intent.putExtra("from_key", fromType);
			startActivity(intent);
		}
	}

	private void showSavedAccounts() {
		final ArrayList<User> savedUsers = AccountManager.getInstance().loadRegisteredUsers();
		// With no saved accounts, the user gets a toast and no dialog.
		if (savedUsers == null || savedUsers.size() == 0) {
			showToast("没有保存的账号");
			return;
		}
		// Names are added in the same order as savedUsers, so the dialog's index picks the
		// matching password.
		ArrayList<String> names = new ArrayList<String>();
		for (User u : savedUsers) {
			names.add(u.getUserName());
		}
		OptionListDialog dialog = new OptionListDialog(this);
		dialog.setTitle("选择账号");
		dialog.addOptions(names);
		dialog.setItemListener(new OptionListDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(String option, int index) {
				fillAccount(option, savedUsers.get(index).getPassword());
			}
		});
		dialog.adjustWindow();
		dialog.show();
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		super.setupActions(actions);
		// The action added here is the one handleBroadcast checks for.
		actions.add("com.zaltatro.game.sdk.action_get_new_password");
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		// A password found again elsewhere is filled in here, ready to log in.
		if ("com.zaltatro.game.sdk.action_get_new_password".equals(intent.getAction())) {
			fillAccount(intent.getStringExtra("user_nickname_key"), intent.getStringExtra("user_password_key"));
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (msg.what == MSG_LOGIN) {
			// One Message is filled by whichever callback runs and is sent after login returns, so
			// login must call back before returning. If neither callback runs, what stays 0 and no
			// UI case matches it.
			final Message message = new Message();
			AccountManager.getInstance().login(accountInput.getText().toString().trim(), passwordInput.getText().toString(),
					SdkCore.getAppId(), 0, SdkCore.getAppId(), new LoginListener() {
						@Override
						public void onSuccess(User user) {
							// Gift status is refreshed on the background thread, before the
							// success is passed to the UI thread.
							AccountManager.getInstance().refreshGiftStatus();
							message.what = MSG_LOGIN_SUCCESS;
							message.obj = user;
						}

						@Override
						public void onFailed(String prompt) {
							message.what = MSG_LOGIN_FAILED;
							message.obj = prompt;
						}
					});
			sendUiMessage(message);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Both outcomes hide the loading view. Success then switches accounts, and failure toasts
		// the server's text.
		case MSG_LOGIN_SUCCESS:
			loadingView.setVisibility(View.GONE);
			onAccountChanged((User) msg.obj);
			break;
		case MSG_LOGIN_FAILED:
			loadingView.setVisibility(View.GONE);
			showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * The game hears of the new account; it restarts when its config asks for that.
	 */
	private void onAccountChanged(User user) {
		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("extra_user", user);
		// Event 3, with the user under extra_user, goes out on every successful login, before any
		// restart.
		EventDispatcher.dispatch(3, dataBundle);
		CodecUtils.notifyEvent(3);
		// When a restart is asked for, event 4 goes out and the app's launch intent is started in
		// a new task. The process then kills itself, so the game starts over with the new account.
		if (SdkCore.isNeedRestartWhenAccountChanged()) {
			EventDispatcher.dispatch(4, dataBundle);
			CodecUtils.prepareRestart();
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Process.killProcess(Process.myPid());
		} else {
			// Otherwise the back-to-game broadcast is sent and this page closes.
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			finish();
		}
	}
}
