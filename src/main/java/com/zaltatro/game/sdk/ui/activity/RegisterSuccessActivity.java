/*
 * Shows the phone number and password of a newly registered account, lets the user replace the
 * password, and chooses how to leave the screen from the source code passed in the launching
 * intent. onCreate copies the intent extras into fields, and initViews wires the buttons. The
 * confirm button checks the input and posts background message 1. Its handler shows the loading
 * view through UI message 4 and calls changePassword, which reports back with UI message 2 or 3.
 * The enter-game button, the title back action and the hardware back key all go through
 * returnToGame. The password field holds the old password for the change request and is replaced
 * after a success.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.listener.PasswordChangeCallback;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.EventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 注册成功页面注册成功页面显示的内容是手机号和密码，跳转过来的时候需要带上这两个信息。
 */
public class RegisterSuccessActivity extends BaseCommonTitleFragmentActivity {
	private Button enterGameButton;// 进入游戏

	/** 用户信息 */
	private User user;

	/** 传过来的密码 */
	private String password;

	/** 传过来的手机号 */
	private String phone;
	/** 从哪个页面跳过来的 */
	private int fromType;

	/** 修改密码时需要用的新密码输入框 */
	private EditText newPasswordInput;

	/** "确定"按钮 */
	private Button confirmButton;

	/** 提交修改密码时的加载布局 */
	private LoadingView loadingView;

	private TextView phoneText;

	private TextView passwordText;

	private TextView statusText;

	/** 包含提交状态布局之外的内容布局 */
	private ScrollView contentScrollView;

	/** 如果要传给充值页面，此字段用来传固定金额 */
	private int fixedMoneyNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is the default layout id; the landscape branch below only swaps it.
		int resId = ResourceIds.Layout.register_success;
		// Landscape selects the landscape layout; any other orientation keeps the
		// portrait one.
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			resId = ResourceIds.Layout.register_success_landscape;
		}
		if (resId != 0) {// 布局资源检查
			setContentView(resId);
			setCommonTitle(ResourceIds.Strings.register_success_title);
			// A missing from_key gives 1, which no branch in returnToGame names, so it takes the
			// final else. A missing fixed_money_num gives -1, which is passed as it is to the
			// recharge screen.
			fromType = getIntent().getIntExtra("from_key", 1);
			fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
			phone = getIntent().getStringExtra("phone");
			password = getIntent().getStringExtra("password");
			// The user is only forwarded: it goes into event bundles under "extra_user", and its
			// name goes to the recharge screen.
			user = (User) getIntent().getSerializableExtra("user");
			initViews();
		} else {
			showToast(ResourceIds.Strings.layout_load_failed);
		}
	}

	private void initViews() {
		contentScrollView = (ScrollView) findViewById(ResourceIds.Id.content_scroll);
		loadingView = (LoadingView) findViewById(ResourceIds.Id.loading_view);
		loadingView.setText("正在修改密码，请稍候...");
		statusText = (TextView) findViewById(ResourceIds.Id.status_text);
		phoneText = (TextView) findViewById(ResourceIds.Id.phone_text);
		// The phone number is appended to whatever label text the layout already holds, so this
		// must run only once per view.
		phoneText.setText(phoneText.getText() + phone);
		passwordText = (TextView) findViewById(ResourceIds.Id.password_text);
		// The first render shows the password entirely in grey. After a successful change,
		// handleUiMessage redraws it with the new value in orange.
		passwordText.setText(Html.fromHtml("<font color=#666666>密码：" + password + "</font>"));
		newPasswordInput = (EditText) findViewById(ResourceIds.Id.new_password_input);

		confirmButton = (Button) findViewById(ResourceIds.Id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String newPasswd = newPasswordInput.getText().toString().trim();
				// Only a trimmed input of 6 to 20 letters or digits that differs from the current
				// password starts the change.
				if (!TextUtils.isEmpty(newPasswd) && newPasswd.matches("[0-9a-zA-Z]{6,20}")) {
					if (newPasswd.equals(password)) {
						showToast("请输入新密码");
					} else {
						hideSoftInput(RegisterSuccessActivity.this);
						// The change runs off the UI thread: handleBackgroundMessage picks up what
						// 1 and calls changePassword.
						sendEmptyBackgroundMessage(1);
					}
				} else {
					showToast("密码必须为6-20位字母/数字");
				}

			}
		});

		enterGameButton = (Button) findViewById(ResourceIds.Id.enter_game_button);
		enterGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToGame();
			}
		});
		// 从该来源进入时隐藏进入游戏按钮
		if (fromType == 10) {
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			enterGameButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 注册成功页面只要退出，都要从这个方法走
	 */
	private void returnToGame() {
		// Every branch except 2 and 10 puts the user into this bundle under "extra_user" before
		// dispatching.
		Bundle dataBundle = new Bundle();
		// Source 2 opens the recharge screen with the user name and the fixed amount, then closes
		// this one.
		if (fromType == 2) {
			Intent intent = new Intent(this, RechargeActivity.class);
			intent.putExtra("user_nickname_key", user.getUserName());
			intent.putExtra("fixed_money_num", fixedMoneyNum);
			startActivity(intent);
			finish();
		} else if (fromType == 3) {// 切换账号
			dataBundle.putSerializable("extra_user", user);
			EventDispatcher.dispatch(3, dataBundle);
			CodecUtils.notifyEvent(3);
			LogUtil.d("callback", "RegisterActivity:ACCOUNT_CHANGED_SUCCESS");
			// When a restart is required, the process is relaunched and killed. Otherwise only the
			// back-to-game broadcast is sent.
			boolean isReboot = SdkCore.isNeedRestartWhenAccountChanged();
			if (isReboot) {// 切换完账号需要重启
				EventDispatcher.dispatch(4, dataBundle);
				LogUtil.d("callback", "RegisterActivity:INTENT_TO_REBOOT_APP");
				restartApp();
			} else {
				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			}
		} else if (fromType == 4 || fromType == 6) {
			dataBundle.putSerializable("extra_user", user);
			EventDispatcher.dispatch(1, dataBundle);
			CodecUtils.notifyEvent(1);
			LogUtil.d("callback", "RegisterActivity:ENTER_GAME_SUCCESS");
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			finish();
		} else if (fromType == 9) {
			dataBundle.putSerializable("extra_user", user);
			EventDispatcher.dispatch(5, dataBundle);
			// Only branches 3, 4, 6 and 9 also call CodecUtils.notifyEvent. The final else
			// dispatches event 5 without it.
			CodecUtils.notifyEvent(5); // 通知wheel层注册成功
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));

			Intent intent = new Intent(this, GiftBagActivity.class);
			startActivity(intent);
		} else if (fromType == 10) {
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_register_success"));
			finish();
		} else {
			dataBundle.putSerializable("extra_user", user);
			EventDispatcher.dispatch(5, dataBundle);
			LogUtil.d("callback", "RegisterActivity:REGISTER_SUCCESS");
			sendBroadcast(new Intent("com.zaltatro.game.sdk.action_back_to_game"));
			finish();

		}
	}

	private void changePassword() {
		final Message message = new Message();
		// The account name comes from AccountManager's current user, not from the user passed in
		// the intent.
		String userName = AccountManager.getInstance().getCurrentUser().getUserName();
		String oldPwd = password;
		final String newPwd = newPasswordInput.getText().toString().trim();
		// The callback only fills in the message. The message is posted below, after
		// changePassword returns, and handleUiMessage reads its what and obj.
		AccountManager.getInstance().changePassword(userName, oldPwd, newPwd, new PasswordChangeCallback() {
			@Override
			public void onSuccess() {
				// The message's what is set only here or in onFailed: 2 on success, 3 with the
				// error text on failure.
				message.what = 2;
				// Keeping the new value means the success view shows it and a later change both
				// sends it as the old password and rejects it as the new one.
				password = newPwd;
			}

			@Override
			public void onFailed(String errorMsg) {
				message.what = 3;
				message.obj = errorMsg;
			}

		});
		sendUiMessage(message);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// Only what 1 is handled here. Other values are ignored.
		switch (msg.what) {
		case 1:// 修改密码
			sendEmptyUiMessage(4);
			changePassword();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Message 4 swaps the content for the loading view, and 2 and 3 swap it back. So each
		// request is bracketed by 4 and then 2 or 3.
		switch (msg.what) {
		case 2:// 修改密码成功
			contentScrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast("密码修改成功！");
			statusText.setText("密码修改成功！");
			passwordText.setText(Html.fromHtml("<font color=#666666>密码：</font>" + "<font color=#FE8E35>" + password
					+ "</font>"));
			break;
		case 3:

			contentScrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			showToast((String) msg.obj);

			break;
		case 4:
			contentScrollView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 重启app 这种方式，是让app重启，而不是自己手动关闭所有界面并创建新的栈以完成重启效果。
	 */
	private void restartApp() {
		// Order matters: the restart is prepared first, then a fresh launch is started, and only
		// then is this process killed, so the new task starts in a new process.
		CodecUtils.prepareRestart();

		relaunchApp();

		Process.killProcess(Process.myPid());
	}

	private void relaunchApp() {
		PackageManager packageManager = getBaseContext().getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(getBaseContext().getPackageName());
		// NEW_TASK starts the app's launch activity as a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onTitleBackClick() {
		returnToGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After returnToGame, the back key is still passed on to super.
			returnToGame();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
