/*
 * Shows an account's name and masked security email and asks the server to mail a reset code.
 * setAccount stores the name and address, masks the address and posts UI message 10000 to fill the
 * labels. The send button posts background message 10002, which shows the loading view, calls
 * AccountManager.requestEmailCode, restores the form and forwards the outcome as 10003 (toast,
 * then close the activity) or 10004 (error toast). The views must already exist when 10000 is
 * handled, since that branch writes straight into them.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.EmailCodeListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 邮箱重置密码页面
 * 
 * 
 */
public class EmailResetFragment extends BaseFragment {

	private String userName;

	private String email;

	/**
	 * Masked form of email, computed once in setAccount; only this form is shown on screen, while
	 * the full address goes to the request.
	 */
	private String maskedEmail;

	private TextView accountText;

	private TextView emailText;

	private Button sendButton;

	private TextView sentHint;

	ScrollView scrollView;

	LoadingView loadingView;

	private int countdown;

	/**
	 * 获取该fragment的实例
	 * 
	 * @return
	 */
	public static EmailResetFragment newInstance() {
		return new EmailResetFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Portrait layout by default; only the landscape orientation reported by SdkCore picks the
		// land variant, and both must hold the same ids because initViews reads them the same way.
		int contentId = ResourceIds.Layout.emailReset;
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			contentId = ResourceIds.Layout.emailResetLand;
		}
		View v = inflater.inflate(contentId, null);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		accountText = (TextView) v.findViewById(ResourceIds.Id.accountName);
		emailText = (TextView) v.findViewById(ResourceIds.Id.safeEmail);
		sendButton = (Button) v.findViewById(ResourceIds.Id.sendCodeButton);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The request itself runs in handleBackgroundMessage, not in this click callback.
				sendEmptyBackgroundMessage(10002);
			}
		});
		sentHint = (TextView) v.findViewById(ResourceIds.Id.sentHint);
		scrollView = (ScrollView) v.findViewById(ResourceIds.Id.contentScroll);
		loadingView = (LoadingView) v.findViewById(ResourceIds.Id.loadingView);
	}

	private void showSentNotice() {
		String htmlstring = "<font color=#ff333333>已发送验证码到你的安全邮箱：</font>"
				+ "<font color=#249EF4>" + maskedEmail + "</font>";
		// Html.fromHtml(...).toString() keeps only the text, so the toast shows the sentence and
		// masked address without the color markup.
		showToast(Html.fromHtml(htmlstring).toString());
		// Closes the host activity right after the toast, which ends the reset flow on success.
		getActivity().finish();
	}

	public void setAccount(String userName, String email) {
		this.userName = userName;
		this.email = email;
		this.maskedEmail = CodecUtils.maskEmail(email);
		// The labels are written by the 10000 branch of handleUiMessage, which uses the views
		// created in initViews.
		sendEmptyUiMessage(10000);
	}

	@Override
	@SuppressLint("NewApi")
	public void handleUiMessage(Message message) {
		super.handleUiMessage(message);
		switch (message.what) {
		case 10000:
			accountText.setText("酷狗账号：" + userName);
			String emailHtml = "<font color=#ff333333>安全邮箱：</font>"
					+ "<font color=#249EF4>" + maskedEmail + "</font>";
			emailText.setText(Html.fromHtml(emailHtml));
			break;
		case 10001:
			sendButton.setText(String.valueOf(countdown) + "s");
			if (countdown == 60) {
				String sentEmailHintStr = "<font color=#ff333333>已发送验证码到你的安全邮箱：</font>"
						+ "<font color=#249EF4>" + maskedEmail + "</font>";
				sentHint.setText(Html.fromHtml(sentEmailHintStr));
				sendEmptyUiMessageDelayed(10001, 1000);
			} else if (countdown < 0) {
				sendButton.setText("重新发送取回密码邮件");
			} else {
				sendEmptyUiMessageDelayed(10001, 1000);
			}
			countdown--;
			break;
		case 10003:
			showSentNotice();
			break;
		case 10004:
			// message.obj holds the errorMsg passed to onFailed; a null error is concatenated as
			// the text "null".
			showToast("发送验证码失败：" + message.obj);
			break;
		case 10008:
			hideSoftInput(getActivity());
			// Hides the form and shows the loading view while the request runs; 10009 reverses
			// both.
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
		// A pooled message whose what stays 0 unless a listener callback sets it; 0 falls to the
		// default branch of handleUiMessage and does nothing.
		final Message msg = Message.obtain();
		switch (message.what) {
		case 10002:
			sendEmptyUiMessage(10008);
			// The listener only fills msg and sends nothing itself, so what reaches the UI is
			// whatever a callback had set by the time requestEmailCode returns.
			AccountManager.getInstance().requestEmailCode(userName, email,
					new EmailCodeListener() {

						@Override
						public void onSuccess() {
							msg.what = 10003;

						}

						@Override
						public void onFailed(String errorMsg, String errorCode) {
							msg.what = 10004;
							msg.obj = errorMsg;
						}
					});
			// The form is restored before the result is posted, so the toast or finish follows a
			// visible form.
			sendEmptyUiMessage(10009);
			sendUiMessage(msg);
			break;
		}
	}

}
