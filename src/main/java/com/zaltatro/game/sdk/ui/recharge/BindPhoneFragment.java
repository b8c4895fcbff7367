/*
 * Drives a two-step phone rebinding screen: first the user proves ownership of the currently bound
 * number with an SMS code, then enters a new number, requests a code for it and binds it. Clicks
 * post numeric codes to a background handler (1 send code, 5 bind, 10 verify), which first posts
 * UI code 2 to show loading and then calls AccountManager. The three callbacks turn server results
 * into UI messages that `handleUiMessage` handles on the screen. The `step` field selects which
 * number and which request each button uses, and the unixTime/token from a successful verification
 * are kept for the bind call.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.utils.NetWorkUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.BindPhoneListener;
import com.zaltatro.game.sdk.listener.CheckPhoneListener;
import com.zaltatro.game.sdk.listener.PhoneSendCallback;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.data.prefs.RemindPrefs;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.ui.widget.LoadingView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机界面
 */
public class BindPhoneFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Set from the host activity in onCreate and later used for preferences and broadcasts, so it
	 * is null before onCreate runs.
	 */
	private Context context;
	// 显示绑定信息
	private TextView userNameView;
	private TextView phoneTextView;
	private EditText phoneEditText;

	private EditText smsCodeEditText;
	private TextView tipTextView;
	private View stepIndicatorView;

	// 验证码按钮控制
	private TextView getCodeButton;
	// 下一步按钮
	private TextView successTextView;
	private Button nextButton;
	// 剩余验证次数显示
	private TextView countdownTextView;
	// 返回游戏按钮
	private Button enterGameButton;

	private LoadingView loadingView;

	private View formView;
	private View successView;
	private View bindPhoneRowView;

	private ImageView successImageView;
	/**
	 * Seconds left before "get code" is enabled again; UI code 11 counts it down and cases 8 and
	 * 11 reset it to 60.
	 */
	private int countdownSeconds = 60;
	private User user;

	/**
	 * 0 means verifying the already bound phone and 1 means entering and binding a new one; only
	 * UI code 8 (successful verification) moves it to 1, and nothing moves it back.
	 */
	private int step = 0;

	/**
	 * The sendCodeCallback success arguments are ignored; only the failure message travels on, as
	 * the obj of UI code 4.
	 */
	PhoneSendCallback sendCodeCallback = new PhoneSendCallback() {
		@Override
		public void onFailed(String msg, String code) {
			Message message = new Message();
			message.what = 4;
			message.obj = msg;
			sendUiMessage(message);
		}

		@Override
		public void onSuccess(String unixTime, String token) {
			Message message = new Message();
			message.what = 3;
			sendUiMessage(message);
		}
	};

	/**
	 * On success the verification's unixTime and token ride in the message Bundle so that UI code
	 * 8 can store them for the later bind request.
	 */
	CheckPhoneListener verifyCallback = new CheckPhoneListener() {
		@Override
		public void onSuccess(String unixTime, String token) {
			Message message = new Message();
			message.what = 8;
			Bundle b = new Bundle();
			b.putString("unixtime", unixTime);
			b.putString("token", token);
			message.setData(b);
			sendUiMessage(message);

		}

		@Override
		public void onFailed(String msg) {
			Message message = new Message();
			message.what = 9;
			message.obj = msg;
			sendUiMessage(message);
		}
	};

	// 绑定手机号结果响应
	BindPhoneListener bindCallback = new BindPhoneListener() {

		@Override
		public void onSuccess() {
			Message message = new Message();
			message.what = 6;
			sendUiMessage(message);
		}

		@Override
		public void onFailed(String msg) {
			Message message = new Message();
			message.what = 7;
			message.obj = msg;
			sendUiMessage(message);
		}
	};

	/**
	 * Filled only by a successful old-phone verification (UI code 8) and passed unchanged to
	 * bindPhoneWithToken in step 1.
	 */
	private String unixTime = "";

	private String token = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The user is read once here, so the name and bound number shown and sent come from this
		// snapshot, except in sendSmsCodeRequest, which rereads the bound number.
		user = AccountManager.getInstance().getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned root is attached by the fragment framework.
		View rootView = inflater.inflate(ResourceIds.Layout.bindPhoneFragment, null);
		initViews(rootView);
		setListeners();
		refreshStepViews();
		return rootView;
	}

	private void setListeners() {
		getCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		enterGameButton.setOnClickListener(this);

	}

	private void initViews(View rootView) {
		loadingView = (LoadingView) rootView.findViewById(ResourceIds.Id.loadingView);
		loadingView.setText("正在操作，请稍候…");

		formView = rootView.findViewById(ResourceIds.Id.formLayout);
		successView = rootView.findViewById(ResourceIds.Id.successLayout);

		stepIndicatorView = rootView.findViewById(ResourceIds.Id.stepIndicator);
		bindPhoneRowView = rootView.findViewById(ResourceIds.Id.bindPhoneRow);

		userNameView = (TextView) rootView.findViewById(ResourceIds.Id.userNameText);

		countdownTextView = (TextView) rootView
				.findViewById(ResourceIds.Id.countdownText);

		successTextView = (TextView) rootView
				.findViewById(ResourceIds.Id.successText);

		phoneEditText = (EditText) rootView.findViewById(ResourceIds.Id.phoneEdit);
		smsCodeEditText = (EditText) rootView
				.findViewById(ResourceIds.Id.smsCodeEdit);
		// Code entry stays non-focusable until a code has been sent successfully (UI code 3 turns
		// focus back on).
		smsCodeEditText.setFocusable(false);
		successImageView = (ImageView) rootView
				.findViewById(ResourceIds.Id.successImage);
		getCodeButton = (TextView) rootView.findViewById(ResourceIds.Id.getCodeButton);

		nextButton = (Button) rootView.findViewById(ResourceIds.Id.nextButton);
		enterGameButton = (Button) rootView.findViewById(ResourceIds.Id.enterGameButton);

		phoneTextView = (TextView) rootView.findViewById(ResourceIds.Id.phoneText);
		tipTextView = (TextView) rootView.findViewById(ResourceIds.Id.tipText);
	}

	// 根据当前步骤设置界面显示
	private void refreshStepViews() {
		// Any step other than 0 or 1 leaves the views as they are.
		switch (step) {
		case 0:
			userNameView.setText(user.getUserName());
			phoneEditText.setVisibility(View.GONE);
			phoneTextView.setVisibility(View.VISIBLE);
			bindPhoneRowView.setVisibility(View.VISIBLE);

			stepIndicatorView
					.setBackgroundResource(ResourceIds.StringRes.stepOneBackground);
			getCodeButton.setBackgroundResource(ResourceIds.StringRes.getCodeBackgroundStepOne);

			tipTextView.setVisibility(View.GONE);
			phoneTextView.setText("手机号："
					+ CodecUtils.formatPhoneNumber(user.getBindPhoneNum()));
			nextButton.setText("下一步");
			break;
		case 1:
			userNameView.setText(user.getUserName());
			bindPhoneRowView.setVisibility(View.GONE);
			phoneEditText.setVisibility(View.VISIBLE);
			smsCodeEditText.setText("");
			phoneTextView.setVisibility(View.GONE);
			stepIndicatorView
					.setBackgroundResource(ResourceIds.StringRes.stepTwoBackground);
			getCodeButton.setBackgroundResource(ResourceIds.StringRes.getCodeBackgroundStepTwo);
			tipTextView.setVisibility(View.VISIBLE);
			nextButton.setText("免费绑定手机");

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored once the activity is gone, and no request is posted without a network
		// connection.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		hideSoftInput(getActivity());
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showToast("请先检查您的网络连接！");
			return;
		}
		// In step 0 the code goes to the bound number, so there is nothing to validate; in step 1
		// the typed number must pass the format check first.
		if (v == getCodeButton) {
			if (step == 0) {
				requestSmsCode();
			} else if (step == 1) {
				if (checkPhoneNumber()) {
					requestSmsCode();
				}
			}
		} else if (v == nextButton) {
			if (step == 0) {
				verifyOldPhone();
			} else if (step == 1) {
				bindNewPhone();
			}
		} else if (v == enterGameButton) {
			Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
			context.sendBroadcast(intent);

		}

	}

	/**
	 * Both the new number and a non-empty code are required before the bind request (background
	 * code 5) is posted.
	 */
	private void bindNewPhone() {
		if (checkPhoneNumber()) {
			if (!checkSmsCode()) {
				return;
			}
			sendEmptyBackgroundMessage(5);
		}
	}

	private void verifyOldPhone() {
		if (!checkSmsCode()) {
			return;
		}
		// Only a non-empty code is required here, because the number checked is the bound one.
		sendEmptyBackgroundMessage(10);

	}

	private void requestSmsCode() {

		// If the stored time is more than a day old (for example 25 hours = 90000000 ms >
		// 86400000), the daily counter is reset before the limit check.
		long savedTime = RemindPrefs.getRecordTime(context);
		// 超过一天则重置验证次数
		if (System.currentTimeMillis()
				- savedTime > 86400000L) {
			RemindPrefs.resetCount(context);
		}
		// 每天最多验证 5 次
		if (RemindPrefs.getCount(context) < 5) {
			// The request is recorded right after posting, so a failed send still counts toward
			// the five per day.
			sendEmptyBackgroundMessage(1);
			RemindPrefs.recordRequest(context);
		} else {
			showToast("您今天的验证次数已用完~");
		}

	}

	private boolean checkPhoneNumber() {
		String phoneNum = phoneEditText.getText().toString().trim();
		if (isPhoneNumberValid(phoneNum))
			return true;
		else {
			showToast("请输入正确的手机号");
			return false;
		}
	}

	private boolean isPhoneNumberValid(String phone) {

		boolean isValid = false;
		// 1、第一位为1；
		// 2、第二位为3-8任意数字；
		// 3、第三至十一位可以是0-9任意数字
		String expression = "^[1][3-8]\\d{9}$";

		// Empty input returns false without compiling the pattern; the ^ and $ anchors make find()
		// require the whole trimmed string to be exactly 11 digits.
		if (!TextUtils.isEmpty(phone)) {
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(phone);
			if (matcher.find()) {
				isValid = true;
			}
		}
		return isValid;
	}

	private boolean checkSmsCode() {
		String code = smsCodeEditText.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
			return false;
		} else {
			return true;
		}
	}

	private void showForm() {
		loadingView.setVisibility(View.GONE);
		formView.setVisibility(View.VISIBLE);
		successView.setVisibility(View.GONE);
	}

	private void showLoading() {
		bindPhoneRowView.setVisibility(View.GONE);

		loadingView.setVisibility(View.VISIBLE);
		formView.setVisibility(View.GONE);
		successView.setVisibility(View.GONE);
	}

	private void showSuccess() {
		loadingView.setVisibility(View.GONE);
		formView.setVisibility(View.GONE);
		successView.setVisibility(View.VISIBLE);
	}

	// 获取短信验证码
	private void sendSmsCodeRequest() {
		// Step 0 rereads the bound number from AccountManager's current user; step 1 uses the
		// typed number, which onClick has already validated.
		String phoneNumber;
		if (step == 0) {
			// 发送到当前账户绑定的手机号
			phoneNumber = AccountManager.getInstance().getCurrentUser()
					.getBindPhoneNum();

		} else {
			// 发送到输入的手机号
			phoneNumber = phoneEditText.getText().toString().trim();
		}
		String userName = user.getUserName();
		AccountManager.getInstance().requestValidateCode(userName, 2,
				phoneNumber, sendCodeCallback);
	}

	// 校验当前绑定手机号的验证码
	private void submitVerifyCode() {
		String username = user.getUserName();
		String bindPhone = user.getBindPhoneNum();

		String smscode = smsCodeEditText.getText().toString().trim();
		// The result comes back through verifyCallback as UI code 8 or 9.
		AccountManager.getInstance().checkPhoneBound(username, bindPhone, smscode,
				verifyCallback);

	}

	// 免费绑定手机号
	private void submitBindPhone() {

		String username = user.getUserName();
		String phoneNumber = phoneEditText.getText().toString().trim();
		String smscode = smsCodeEditText.getText().toString().trim();
		// The bind depends on unixTime and token from step 0's verification; the result comes back
		// through bindCallback as UI code 6 or 7.
		AccountManager.getInstance().bindPhoneWithToken(username, phoneNumber, smscode,
				unixTime, token, bindCallback);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// Loading is shown for every background message before the request starts; each result
		// message later swaps the form or success view back in.
		sendEmptyUiMessage(2);
		switch (msg.what) {
		case 1:
			sendSmsCodeRequest();
			break;
		case 5:
			submitBindPhone();
			break;
		case 10:
			submitVerifyCode();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Results can arrive after the user leaves, so messages are dropped once the activity is
		// finishing or the fragment is detached.
		if (getActivity() == null || getActivity().isFinishing()
				|| isDetached())
			return;
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 2:
			showLoading();
			break;
		case 3:
			showForm();
			refreshStepViews();
			// The remaining count is 5 minus the stored count, so if getCount returns 2 after this
			// success, the text reads prefix + 3 + suffix.
			RemindPrefs.recordSuccess(context);
			countdownTextView.setVisibility(View.VISIBLE);
			countdownTextView
					.setText(new StringBuilder(getString(ResourceIds.Strings.remainTimesPrefix))
							.append(5
									- RemindPrefs.getCount(context))
							.append(getString(ResourceIds.Strings.remainTimesSuffix)).toString());
			showToast("发送成功，请等待短信通知");
			// setFocusableInTouchMode(true) also makes the view focusable again, which enables
			// typing the received code.
			smsCodeEditText.setFocusable(false);
			smsCodeEditText.setFocusableInTouchMode(true);
			// Starts the once-per-second countdown that keeps "get code" disabled.
			sendEmptyUiMessageDelayed(11, 1000);
			break;
		case 4:
			showForm();
			refreshStepViews();
			if (msg.obj != null) {
				String info = (String) msg.obj;
				showToast(info);
			}
			break;
		case 6:
			showSuccess();
			successImageView.setImageResource(ResourceIds.StringRes.successIcon);
			successTextView.setText("恭喜你成功绑定手机号码！");
			enterGameButton.setText("进入游戏");
			context.sendBroadcast(new Intent(
					"com.zaltatro.game.sdk.action_update_bind_phone_success"));

			break;
		case 7:
			showForm();
			if (msg.obj != null) {
				String errorMsg = msg.obj.toString();
				showToast(errorMsg);
			}
			break;
		// Keys missing from the Bundle leave unixTime and token unchanged; step 1 is entered
		// either way.
		case 8:
			Bundle data = msg.getData();
			if (data != null) {
				if (data.containsKey("unixtime") && data.containsKey("token")) {
					unixTime = data.getString("unixtime");
					token = data.getString("token");
				}
			}
			step = 1;
			showForm();
			refreshStepViews();
			// The pending countdown tick is removed and the button reset, so the new phone can
			// request a code at once.
			removeUiMessage(11);
			countdownSeconds = 60;
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
			countdownTextView.setVisibility(View.GONE);
			break;
		case 9:
			showForm();
			refreshStepViews();
			if (msg.obj != null) {
				String errorMsg = msg.obj.toString();
				showToast(errorMsg);
			}
			break;
		case 11:
			// Starting at 60, the ticks show 60, 59 … 1 with the button disabled; the tick that
			// shows 0 immediately resets the text, re-enables the button and stops posting.
			getCodeButton.setText(new StringBuilder(countdownSeconds + ""));
			if (countdownSeconds > 0) {
				getCodeButton.setEnabled(false);
				countdownSeconds--;
				sendEmptyUiMessageDelayed(11, 1000);
			} else {
				countdownSeconds = 60;
				getCodeButton.setEnabled(true);
				getCodeButton.setText("获取验证码");
			}
			break;
		default:
			break;
		}
	}
}
