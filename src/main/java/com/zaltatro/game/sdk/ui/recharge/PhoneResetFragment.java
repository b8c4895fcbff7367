/*
 * Shows an account's masked security phone, requests an SMS code and resets the password with it.
 * setAccount fills the labels through UI message 10000. The code button posts background message
 * 10002, whose success (10003) starts a 60-second button countdown and keeps the unixtime and
 * token returned with the code. The submit button validates both inputs and posts 10005, which
 * sends phone, name, new password, code, unixtime and token to AccountManager.resetPassword;
 * success (10006) broadcasts the new credentials and shows a closing dialog. Each background call
 * is bracketed by 10008 and 10009, which swap the form for the loading view and back.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.PhoneResetCallback;
import com.zaltatro.game.sdk.listener.PhoneSendCallback;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 手机重置密码页面
 * 
 */
@SuppressLint("NewApi")
public class PhoneResetFragment extends BaseFragment {

	private String userName;

	private String phone;

	private String maskedPhone;

	private TextView accountText;

	private TextView phoneText;

	private EditText smsCodeInput;

	private EditText newPasswordInput;

	private Button getCodeButton;

	private TextView sentHint;

	ScrollView scrollView;

	LoadingView loadingView;

	/**
	 * Seconds left before the code button works again; set to 60 by startCountdown and decremented
	 * once per 10001 message.
	 */
	private int countdown;

	/**
	 * unixTime and token are filled only by a 10003 carrying both keys and stay null until then;
	 * resetPassword receives them as they are.
	 */
	private String unixTime;

	private String token;

	/**
	 * 获取一个实例
	 * 
	 * @return
	 */
	public static PhoneResetFragment newInstance() {
		return new PhoneResetFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int contentId = ResourceIds.Layout.phoneReset;
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			contentId = ResourceIds.Layout.phoneResetLand;
		}
		View v = inflater.inflate(contentId, null);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		accountText = (TextView) v.findViewById(ResourceIds.Id.accountName);
		phoneText = (TextView) v.findViewById(ResourceIds.Id.safePhone);
		smsCodeInput = (EditText) v.findViewById(ResourceIds.Id.verifyCodeInput);
		newPasswordInput = (EditText) v.findViewById(ResourceIds.Id.newPasswordInput);

		getCodeButton = (Button) v.findViewById(ResourceIds.Id.sendCodeButton);
		getCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sendEmptyBackgroundMessage(10002);
			}
		});
		sentHint = (TextView) v.findViewById(ResourceIds.Id.sentHint);

		Button okButton = (Button) v.findViewById(ResourceIds.Id.submitButton);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Empty inputs stop here with a toast, so 10005 only runs with a non-empty code
				// and password.
				if (validateInput()) {
					sendEmptyBackgroundMessage(10005);
				}
			}
		});
		
		scrollView = (ScrollView) v.findViewById(ResourceIds.Id.contentScroll);
		loadingView = (LoadingView) v.findViewById(ResourceIds.Id.loadingView);
	}

	private boolean validateInput() {
		// Both values are trimmed the same way 10005 and 10006 read them, so surrounding spaces
		// never count and the broadcast password matches the one sent to the server.
		String code = smsCodeInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showToast("验证码不能为空");
		} else if (TextUtils.isEmpty(newPassword)) {
			showToast("新密码不能为空");
		} else {
			return true;
		}
		// Reached only after one of the two toasts above has been shown.
		return false;
	}

	private void showPasswordChangedDialog() {
		final MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setMessage("密码修改成功！");
		dialog.setStyle(0);
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setCancelButtonVisibility(View.GONE);
		dialog.setOkText("知道了");
		// Touching outside does not close the dialog and the cancel button is hidden, so the OK
		// button is the intended exit; it dismisses the dialog and finishes the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		dialog.show();
	}

	private void startCountdown() {
		sentHint.setVisibility(View.VISIBLE);
		countdown = 60;
		sendEmptyUiMessage(10001);
		// Disabling clicks blocks a second code request while the countdown runs; the 10001 branch
		// enables the button again when the count reaches zero.
		getCodeButton.setClickable(false);
	}

	public void setAccount(String userName, String phone) {
		this.userName = userName;
		this.phone = phone;
		maskedPhone = CodecUtils.maskPhone(phone);
		sendEmptyUiMessage(10000);
	}

	@Override
	@SuppressLint("NewApi")
	public void handleUiMessage(Message message) {
		super.handleUiMessage(message);
		switch (message.what) {
		case 10000:
			accountText.setText("酷狗账号：" + userName);
			String phoneHtml = "<font color=#ff333333>安全手机：</font>"
					+ "<font color=#249EF4>" + maskedPhone + "</font>";
			phoneText.setText(Html.fromHtml(phoneHtml));
			break;
		case 10001:
			getCodeButton.setText(String.valueOf(countdown) + "s");
			// Trace from 60: the first tick shows "60s", writes the sent hint and schedules the
			// next tick; ticks 59 down to 1 only reschedule; the tick at 0 shows "0s", then
			// replaces it with the get-code label, re-enables the button and schedules nothing,
			// leaving countdown at -1.
			if (countdown == 60) {
				String hintText = "<font color=#ff333333>已发送验证码到你的安全手机：</font>"
						+ "<font color=#249EF4>" + maskedPhone + "</font>";
				sentHint.setText(Html.fromHtml(hintText));
				sendEmptyUiMessageDelayed(10001, 1000);
			} else if (countdown <= 0) {
				getCodeButton.setText("获取验证码");
				getCodeButton.setClickable(true);
			} else {
				sendEmptyUiMessageDelayed(10001, 1000);
			}
			countdown--;
			break;
		case 10003:
			startCountdown();
			// This bundle was built by onSuccess in 10002; getString with a default yields an
			// empty string where the stored value is null.
			Bundle bundle = message.getData();
			if (bundle != null) {
				if (bundle.containsKey("unixtime")
						&& bundle.containsKey("token")) {
					unixTime = bundle.getString("unixtime", "");
					token = bundle.getString("token", "");
				}
			}
			break;
		case 10004:
			showToast("发送验证码失败：" + message.obj);
			break;
		case 10006:
			Intent passwordChangeIntent = new Intent(
					"com.zaltatro.game.sdk.action_get_new_password");
			String newPasswordString = newPasswordInput.getText().toString()
					.trim();
			passwordChangeIntent.putExtra("user_nickname_key", userName);
			passwordChangeIntent.putExtra("user_password_key",
					newPasswordString);
			// setPackage limits delivery to receivers in this app's own package, since the extras
			// hold the user name and new password in plain text.
			passwordChangeIntent.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(passwordChangeIntent);
			showPasswordChangedDialog();
			break;
		case 10007:
			String prompt = (String) message.obj;
			// Falls back to a generic network-failure toast when the error text is null or empty.
			if (!TextUtils.isEmpty(prompt)) {
				showToast(prompt);
			} else {
				showToast("请求网络失败");
			}
			break;
		case 10008:
			hideSoftInput(getActivity());
			scrollView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			break;
		case 10009:
			scrollView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleBackgroundMessage(Message message) {
		super.handleBackgroundMessage(message);
		// Shared by both cases: the callbacks only set its fields, and it is sent once after the
		// call returns; a what still at 0 falls to the default branch of handleUiMessage.
		final Message msg = Message.obtain();
		switch (message.what) {
		case 10002:
			sendEmptyUiMessage(10008);
			AccountManager.getInstance().requestValidateCode(userName,
					3, phone, new PhoneSendCallback() {

						@Override
						public void onSuccess(String unixtime, String tokenStr) {
							msg.what = 10003;
							Bundle bundle = new Bundle();
							bundle.putString("unixtime", unixtime);
							bundle.putString("token", tokenStr);
							// Carries the server's unixtime and token to branch 10003, which
							// stores them for the later reset.
							msg.setData(bundle);
						}

						@Override
						public void onFailed(String errorMsg, String errorCode) {
							msg.what = 10004;
							msg.obj = errorMsg;
						}
					});
			sendEmptyUiMessage(10009);
			sendUiMessage(msg);
			break;
		case 10005:
			sendEmptyUiMessage(10008);
			// The inputs are read again here rather than passed along from the click, so they
			// reflect the fields when this message is handled.
			String code = smsCodeInput.getText().toString().trim();
			String newPsd = newPasswordInput.getText().toString().trim();
			AccountManager.getInstance().resetPassword(phone, userName, newPsd,
					code, unixTime, token, new PhoneResetCallback() {

						@Override
						public void onSuccess() {
							msg.what = 10006;
						}

						@Override
						public void onFailed(String error) {
							msg.what = 10007;
							msg.obj = error;
						}
					});
			sendEmptyUiMessage(10009);
			sendUiMessage(msg);
			break;
		default:
			break;
		}
	}
}
