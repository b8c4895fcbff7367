/*
 * Sets a new pay password without the old one, using an SMS code sent to the phone bound to the
 * current account. The fragment itself handles clicks on the send-code and submit buttons:
 * send-code posts background request 12, and submit, after checking the code and the new password,
 * posts request 15. handleBackgroundMessage calls AccountManager for either request and answers
 * with one UI message. For a code request, it first starts a countdown of UI messages 11 that
 * disables the send-code button for 60 seconds. countdownSeconds is the one piece of state shared
 * across those ticks, and a failed code request resets it.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.framework.utils.NetWorkUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class ResetPayPasswordFragment extends BaseFragment implements
		OnClickListener {
	private Activity activity;
	private EditText smsCodeInput, newPasswordInput, confirmPasswordInput;
	private TextView accountTipView, sendCodeButton, newPwdErrorView,
			confirmPwdErrorView, phoneView, userNameView;
	private User user;
	private Button submitButton;
	private LoadingView loadingView;
	private View contentView, bottomView;
	private TextView smsSentHintView, servicePhoneView, serviceQqView;
	/**
	 * Seconds left before the send-code button is enabled again: each tick shows it and lowers it
	 * by one, and 60 is restored when the count ends or the request fails.
	 */
	private int countdownSeconds = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceIds.Layout.reset_pay_password,
				null);
		initViews(v);
		bindClickListeners();
		return v;
	}

	private void initViews(View view) {
		loadingView = (LoadingView) view
				.findViewById(ResourceIds.Id.loading_view);
		loadingView.setText("正在操作，请稍候…");
		contentView = view.findViewById(ResourceIds.Id.content_layout);
		userNameView = (TextView) view
				.findViewById(ResourceIds.Id.user_name);
		userNameView.setText(user.getUserName());
		phoneView = (TextView) view.findViewById(ResourceIds.Id.bind_phone);
		// The bound number goes through CodecUtils.formatPhoneNumber before display, here and in
		// the sent-code hint.
		phoneView.setText("安全手机："
				+ CodecUtils.formatPhoneNumber(user
						.getBindPhoneNum()));
		smsSentHintView = (TextView) view
				.findViewById(ResourceIds.Id.sms_sent_tip);
		smsCodeInput = (EditText) view.findViewById(ResourceIds.Id.secondary_edit);
		sendCodeButton = (TextView) view
				.findViewById(ResourceIds.Id.get_code_button);
		newPasswordInput = (EditText) view.findViewById(ResourceIds.Id.password_edit);
		confirmPasswordInput = (EditText) view.findViewById(ResourceIds.Id.confirm_password_edit);
		newPwdErrorView = (TextView) view
				.findViewById(ResourceIds.Id.first_error_tip);
		confirmPwdErrorView = (TextView) view
				.findViewById(ResourceIds.Id.second_error_tip);
		submitButton = (Button) view
				.findViewById(ResourceIds.Id.submit_button);
		bottomView = view.findViewById(ResourceIds.Id.bottom_layout);
		accountTipView = (TextView) view
				.findViewById(ResourceIds.Id.account_tip);
		servicePhoneView = (TextView) view
				.findViewById(ResourceIds.Id.service_phone);
		// Html.fromHtml renders the font tag, so the phone number from resources is shown in a
		// blue colour after its label; the QQ line below does the same.
		servicePhoneView.setText(Html.fromHtml("客服电话：<font color=\"#249EF6\">"
				+ activity.getString(ResourceIds.StringRes.service_phone_number)
				+ "</font>"));
		serviceQqView = (TextView) view
				.findViewById(ResourceIds.Id.service_qq);
		serviceQqView.setText(Html.fromHtml("客服QQ：<font color=\"#249EF6\">"
				+ activity.getString(ResourceIds.StringRes.service_qq_number)
				+ "</font>"));
		// With no bound phone, the code and password form is hidden and the account tip points the
		// user to the service contacts in the bottom layout, which stays visible.
		if (TextUtils.isEmpty(user.getBindPhoneNum())) {
			contentView.setVisibility(View.GONE);
			accountTipView.setText(Html.fromHtml("星乐账号：" + user.getUserName()
					+ "<br><font>账号未绑定手机号码，请联系客服："
					+ "</font>"));
		}
	}

	/**
	 * One listener serves both buttons; onClick tells them apart by comparing the clicked view
	 * with each field.
	 */
	private void bindClickListeners() {
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}

	@Override
	public void onClick(View v) {
		// The network check comes first for both buttons, so with no connection neither a code
		// request nor a reset is sent.
		hideSoftInput(activity);
		// 检查网络
		if (!NetWorkUtil.isNetworkAvailable(activity)) {

			showToast("请检查您的网络连接");

			return;
		} else {
			if (v == sendCodeButton) {
				// A code request needs no form input; the countdown starts from the background
				// handler rather than here.
				sendEmptyBackgroundMessage(12);
				return;
			}
			if (v == submitButton) {
				String code = smsCodeInput.getText().toString().trim();
				// The SMS code is only tested for emptiness; its format is left to the server.
				if (TextUtils.isEmpty(code)) {

					showToast("请输入短信收到的验证码");

					return;
				}
				String newPayPsd = newPasswordInput.getText().toString().trim();
				// As in the change screen, the new password must be exactly 6 characters after
				// trimming, and the confirm field must be non-empty and equal to it.
				if (TextUtils.isEmpty(newPayPsd) || newPayPsd.length() != 6) {

					showToast("请输入6位新支付密码");

					newPwdErrorView.setText("请输入6位新支付密码");
					newPwdErrorView.setVisibility(View.VISIBLE);
					return;
				} else {
					newPwdErrorView.setVisibility(View.GONE);
				}
				String newPayPsdConfirm = confirmPasswordInput.getText()
						.toString().trim();
				if (TextUtils.isEmpty(newPayPsdConfirm)) {

					showToast("请再次输入新支付密码");

					confirmPwdErrorView.setText("请再次输入新支付密码");
					confirmPwdErrorView.setVisibility(View.VISIBLE);
					return;
				} else {
					confirmPwdErrorView.setVisibility(View.GONE);
				}
				if (!newPayPsd.equals(newPayPsdConfirm)) {

					showToast("您两次输入的新支付密码不相同");

					confirmPwdErrorView.setText("您两次输入的新支付密码不相同");
					confirmPwdErrorView.setVisibility(View.VISIBLE);
					return;
				} else {
					confirmPwdErrorView.setVisibility(View.GONE);
				}
				loadingView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				// The bottom layout is hidden along with the form; every reply other than a
				// countdown tick shows both again.
				bottomView.setVisibility(View.GONE);
				sendEmptyBackgroundMessage(15);
			}
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// For request 12 the callbacks set what 13 or 14; for request 15 they set 16 or 17, with
		// any failure text in obj.
		final Message message = new Message();
		String username = user.getUserName();
		String token = user.getKugouToken();
		String smscheckcode = smsCodeInput.getText().toString().trim();
		String newPayPassword = newPasswordInput.getText().toString().trim();
		// The bound phone number is used only by the code request; the reset call sends the token
		// and the typed code instead.
		String mobile = user.getBindPhoneNum();
		switch (msg.what) {
		case 12:
			// The first countdown tick is queued before the code request runs, so the button is
			// disabled even while the request is still pending.
			sendEmptyUiMessage(11);
			// The code is requested through requestPayPasswordCode with the number already bound
			// to the account.
			AccountManager.getInstance().requestPayPasswordCode(username, mobile,
					new ChangePasswordCallback() {
						@Override
						public void onSuccess() {
							message.what = 13;
						}

						@Override
						public void onFailed(String msg) {
							message.what = 14;
							message.obj = msg;
						}
					});
			break;
		case 15:// 重置支付密码
			AccountManager.getInstance().resetPayPassword(username, token,
					smscheckcode, newPayPassword, new ChangePasswordCallback() {
						@Override
						public void onSuccess() {
							message.what = 16;
						}

						@Override
						public void onFailed(String msg) {
							message.what = 17;
							message.obj = msg;
						}

					});
			break;
		}
		// Sent only after the AccountManager call returns, so a result is carried only if a
		// callback ran by then; otherwise what is 0 and handleUiMessage only restores the views.
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		if (getActivity() == null || getActivity().isFinishing() || isDetached()
				|| !isAdded()) {
			return;
		}
		// These run for every UI message but the countdown ticks, which leave a running reset's
		// loading view up.
		if (msg.what != 11) {
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
		}
		switch (msg.what) {
		case 11:
			// Trace: the first tick shows 60, disables the button, lowers the count to 59 and
			// re-posts itself 1000 ms later. After the tick that shows 1, the count is 0, so the
			// next tick restores the label and the button and sets the count back to 60.
			if (countdownSeconds > 0) {
				sendCodeButton.setText(countdownSeconds + "秒");
				sendCodeButton.setEnabled(false);
				countdownSeconds--;
				sendEmptyUiMessageDelayed(11, 1000);
			} else {
				sendCodeButton.setText("获取验证码");
				sendCodeButton.setEnabled(true);
				countdownSeconds = 60;
			}
			break;
		case 13:

			showToast("验证码发送成功请注意查收");

			// The hint names the same formatted bound number that the code was requested for.
			smsSentHintView.setVisibility(View.VISIBLE);
			smsSentHintView.setText(Html
					.fromHtml("已发送验证码到您的安全手机<font color=\"#249EF6\">"
							+ CodecUtils.formatPhoneNumber(user.getBindPhoneNum())
							+ "</font>"));
			break;
		case 14:
			// On failure the pending tick is cancelled, the button is re-enabled at once and the
			// count restored to 60.
			removeUiMessage(11);
			sendCodeButton.setText("获取验证码");
			sendCodeButton.setEnabled(true);
			countdownSeconds = 60;
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			break;
		// On success the dialog finishes the host activity; on failure, what 17, the form stays up
		// with the server's text as a toast.
		case 16:
			showSuccessDialog();
			break;
		case 17:
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			break;
		}
	}

	/**
	 * Same dialog as the change screen: it cannot be cancelled, and OK dismisses it and finishes
	 * the host activity.
	 */
	private void showSuccessDialog() {
		final MessageDialog dialog = new MessageDialog(activity);
		dialog.setMessage("支付密码修改成功，请妥善保存以保证财产安全。");
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitle("提示");
		dialog.setCancelButtonVisibility(View.GONE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOkText("知道了");
		dialog.setPositiveButtonBackground(ResourceIds.Drawable.positive_button_bg);
		dialog.setCancelable(false);
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().finish();
				}
			}
		});
		dialog.show();
	}
}
