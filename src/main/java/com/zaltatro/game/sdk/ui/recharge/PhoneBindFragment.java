/*
 * Binds a phone number to the current user's account in two steps: request an SMS code, then
 * submit the phone, the code and the login password. A click goes ahead only with a live activity
 * and a network connection. It is then validated and becomes background code 1 (send code) or 5
 * (bind), and that handler first posts UI code 2 for the loading view before calling
 * AccountManager. Listener results return as UI codes 3/4 for the code request and 6/7 for the
 * bind. RemindPrefs keeps a per-window send count, and UI code 8 drives a one-second countdown on
 * the code button.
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

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.BindPhoneListener;
import com.zaltatro.game.sdk.listener.PhoneSendCallback;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.data.prefs.RemindPrefs;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机绑定Fragment
 */
public class PhoneBindFragment extends BaseFragment implements View.OnClickListener {

	private Context context;
	/**
	 * Fetched once in onCreate; its user name is displayed and sent with both the code request and
	 * the bind request.
	 */
	private User user;
	private View successView, formView, headerView;
	private LoadingView loadingView;
	private ImageView statusImage;
	private TextView userNameView, fetchCodeButton, hintView, successTextView;
	private EditText phoneEdit, codeEdit, passwordEdit;
	private Button bindButton, enterGameButton;
	/**
	 * Seconds left on the code button; case 8 counts it from 60 down to 0 and resets it to 60 at
	 * the end.
	 */
	private int countdownSeconds = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.Layout.fragmentBindPhone, null);
		initViews(view);
		setListeners();
		return view;
	}

	private void setListeners() {
		fetchCodeButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		enterGameButton.setOnClickListener(this);
	}

	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(ResourceIds.Id.loadingView);
		loadingView.setText("正在操作，请稍候…");
		formView = view.findViewById(ResourceIds.Id.bindFormLayout);
		successView = view.findViewById(ResourceIds.Id.bindSuccessLayout);
		headerView = view.findViewById(ResourceIds.Id.headerLayout);

		userNameView = (TextView) view.findViewById(ResourceIds.Id.userNameText);
		hintView = (TextView) view.findViewById(ResourceIds.Id.sendCountHint);
		successTextView = (TextView) view.findViewById(ResourceIds.Id.bindSuccessText);
		phoneEdit = (EditText) view.findViewById(ResourceIds.Id.phoneInput);
		codeEdit = (EditText) view.findViewById(ResourceIds.Id.verifyCodeInput);
		// The code field cannot take focus until a send succeeds; case 3 then makes it focusable
		// in touch mode, which also makes it focusable.
		codeEdit.setFocusable(false);
		passwordEdit = (EditText) view.findViewById(ResourceIds.Id.passwordInput);
		statusImage = (ImageView) view.findViewById(ResourceIds.Id.bindStatusImage);
		fetchCodeButton = (TextView) view.findViewById(ResourceIds.Id.getVerifyCodeButton);
		bindButton = (Button) view.findViewById(ResourceIds.Id.bindPhoneButton);
		enterGameButton = (Button) view.findViewById(ResourceIds.Id.enterGameButton);
		// 设置显示内容
		userNameView.setText(user.getUserName());
		headerView.setBackgroundResource(ResourceIds.StringRes.headerBackground);
		fetchCodeButton.setBackgroundResource(ResourceIds.StringRes.verifyCodeButtonBackground);
		bindButton.setText("免费绑定手机");
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive while the activity is missing or finishing are ignored, because every
		// branch below uses the context or posts messages.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		hideSoftInput(context);
		// The network check comes before all three buttons, so without a connection even the
		// enter-game broadcast is not sent.
		if (!ContextUtil.isNetworkAvailable(context)) {
			showToast("请先检查您的网络连接！");
			return;
		}
		if (v == fetchCodeButton) {
			// 点击获取验证码
			if (checkPhone()) {
				requestCodeWithinLimit();
			}
		} else if (v == bindButton) {
			// 点击免费绑定手机
			checkAndBind();
		} else if (v == enterGameButton) {
			// 进入游戏
			Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
			// Leaving is signalled by broadcasting this action, not by finishing the activity
			// here.
			context.sendBroadcast(intent);
		}

	}

	/**
	 * 校验输入后发起绑定请求
	 */
	private void checkAndBind() {
		// The checks run in this order and stop at the first failure, so only one toast appears;
		// for example, an empty password is reported even if the phone number is also invalid.
		if (checkPassword() && checkPhone() && checkCode()) {
			sendEmptyBackgroundMessage(5);
		}
	}

	/**
	 * 按每日次数限制发起获取验证码请求
	 */
	private void requestCodeWithinLimit() {
		// Code requests are limited to 5 per window. The count is cleared once more than
		// 86,400,000 ms (24 h) have passed since the last successful send, so the window runs
		// from that send, not from midnight.
		long date = RemindPrefs.getRecordTime(context);
		if (System.currentTimeMillis() - date > (24 * 60 * 60 * 1000)) {
			RemindPrefs.resetCount(context);
		}
		// With fewer than 5 recorded, the send is posted and recordRequest runs at once, before
		// any reply arrives; at 5 or more, only the limit toast appears.
		if (RemindPrefs.getCount(context) < 5) {
			sendEmptyBackgroundMessage(1);
			RemindPrefs.recordRequest(context);
		} else {
			showToast("您今天的验证次数已用完~");
		}
	}

	/**
	 * 判断输入手机号是否有效
	 */
	private boolean checkPhone() {
		String userPhone = phoneEdit.getText().toString().trim();
		if (isPhoneNumberValid(userPhone)) {
			return true;
		} else {
			showToast("请输入正确的手机号");
			return false;
		}
	}

	/**
	 * 校验手机号格式
	 */
	private boolean isPhoneNumberValid(String userPhone) {
		boolean isMatch = false;
		if (!TextUtils.isEmpty(userPhone)) {
			// Accepts exactly 11 digits that start with 1 followed by a digit from 3 to 8; for
			// example, "13" plus nine digits passes, but "12" plus nine digits or a 10-digit
			// number fails. The ^ and $ anchors make find() match the whole string.
			Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}$");
			Matcher matcher = pattern.matcher(userPhone);
			isMatch = matcher.find();
		}
		return isMatch;
	}

	/**
	 * 判断输入验证码是否为空
	 */
	private boolean checkCode() {
		// The text is trimmed, so input made only of spaces counts as empty; only emptiness is
		// checked here, and the code's correctness is left to the bind request.
		if (!TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
			return true;
		}
		showToast("请输入验证码");
		return false;
	}

	/**
	 * 判断输入密码是否为空
	 */
	private boolean checkPassword() {
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			showToast("请输入登录密码");
			return false;
		}
		return true;
	}

	/**
	 * 显示界面内容
	 */
	private void showContentState() {
		loadingView.setVisibility(View.GONE);
		formView.setVisibility(View.VISIBLE);
		successView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载状态
	 */
	private void showLoadingState() {
		loadingView.setVisibility(View.VISIBLE);
		formView.setVisibility(View.GONE);
		successView.setVisibility(View.GONE);
	}

	/**
	 * 显示绑定成功的界面状态
	 */
	private void showSuccessState() {
		loadingView.setVisibility(View.GONE);
		formView.setVisibility(View.GONE);
		successView.setVisibility(View.VISIBLE);
	}

	private void requestSmsCode() {
		String phoneNum = phoneEdit.getText().toString().trim();
		String userName = user.getUserName();
		// The 2 is passed through unchanged, and the outcome arrives on smsListener.
		AccountManager.getInstance().requestValidateCode(userName, 2, phoneNum, smsListener);
	}

	/**
	 * Turns the code-request outcome into UI messages: 3 on success (unixtime and token are not
	 * used) and 4 on failure, carrying the error text but not the error code.
	 */
	PhoneSendCallback smsListener = new PhoneSendCallback() {

		@Override
		public void onFailed(String errorMsg, String errorCode) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}

		@Override
		public void onSuccess(String unixtime, String token) {
			Message msg = new Message();
			msg.what = 3;
			sendUiMessage(msg);
		}
	};

	private void bindPhone() {
		String userName = user.getUserName();
		String phoneNum = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String validateCode = codeEdit.getText().toString().trim();
		// All inputs are trimmed again at send time, so the values sent match what the checks saw.
		AccountManager.getInstance().bindPhone(userName, phoneNum, validateCode, password, bindListener);
	}

	BindPhoneListener bindListener = new BindPhoneListener() {

		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = 6;
			sendUiMessage(msg);
		}

		@Override
		public void onFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// Every background message, even one with an unhandled code, first switches to the loading
		// view; cases 3, 4, 6 and 7 later bring back the form or the success view.
		sendEmptyUiMessage(2);

		switch (msg.what) {
		case 1:
			requestSmsCode();// 获取验证码
			break;

		case 5:
			bindPhone();// 绑定手机号
			break;

		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 2:
			showLoadingState();
			break;

		case 3:
			showContentState();
			// A send is recorded as successful only here, after the server has confirmed it.
			RemindPrefs.recordSuccess(context);
			hintView.setVisibility(View.VISIBLE);
			// Remaining sends are shown as 5 minus the stored count, with prefix and suffix text
			// from string resources; for example, a count of 2 shows 3.
			hintView.setText(getString(ResourceIds.Strings.sendCountHintPrefix) + (5 - RemindPrefs.getCount(context))
					+ getString(ResourceIds.Strings.sendCountHintSuffix));
			showToast("发送成功，请等待短信通知");
			codeEdit.setFocusable(false);
			codeEdit.setFocusableInTouchMode(true);
			// Starts the countdown; the first tick comes 1 s later. A tick still pending from a send
			// a moment ago is dropped, so one countdown runs.
			removeUiMessage(8);
			sendEmptyUiMessageDelayed(8, 1000);
			break;

		case 4:
			showContentState();
			if (msg.obj != null) {
				String result = (String) msg.obj;
				showToast(result);
			}
			break;

		case 6:
			// On success, stat 302 is reported, the success view replaces the form, and the bind
			// is announced with the update broadcast action.
			StatReporter.reportStat(302);
			showSuccessState();
			statusImage.setImageResource(ResourceIds.StringRes.bindSuccessIcon);
			successTextView.setText("恭喜你成功绑定手机号码！");
			enterGameButton.setText("进入游戏");
			// 更新界面
			context.sendBroadcast(new Intent("com.zaltatro.game.sdk.action_update_bind_phone_success"));
			break;

		case 7:
			showContentState();
			if (msg.obj != null) {
				String errorMsg = msg.obj.toString();
				showToast(errorMsg);
			}
			break;

		case 8:
			// 验证码60秒倒计时
			fetchCodeButton.setText(countdownSeconds + "");
			// Trace: the first tick shows 60 and disables the button, and later ticks show 59 down
			// to 1. The tick that shows 0 takes the else branch, which resets the counter to 60
			// and restores the enabled label. That is 61 ticks, about 60 seconds after the first
			// one.
			if (countdownSeconds > 0) {
				fetchCodeButton.setEnabled(false);
				countdownSeconds--;
				sendEmptyUiMessageDelayed(8, 1000);
			} else {
				countdownSeconds = 60;
				fetchCodeButton.setEnabled(true);
				fetchCodeButton.setText("获取验证码");
			}
			break;

		default:
			break;
		}
	}
}
