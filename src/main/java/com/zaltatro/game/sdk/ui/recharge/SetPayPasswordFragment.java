/*
 * Sets a first pay password for the current user, after confirming the login password. A submit
 * click checks the network and both fields, hides the form behind a loading view and posts request
 * 11. handleBackgroundMessage sends the user name, login password and new pay password to
 * AccountManager.setPayPassword and turns the result into a reply message. handleUiMessage
 * restores the form, and on success it broadcasts a fixed action and finishes the host activity;
 * on failure it shows the server's text.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.zaltatro.game.sdk.listener.SecurityInfoListener;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class SetPayPasswordFragment extends BaseFragment {
	private Context context;
	private EditText payPasswordInput, loginPasswordInput;
	private TextView loginPwdErrorView, payPwdErrorView, userNameView;
	private User user;
	private Button submitButton;
	private LoadingView loadingView;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceIds.Layout.set_pay_password,
				null);
		initViews(v);
		return v;
	}

	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		loadingView = (LoadingView) view
				.findViewById(ResourceIds.Id.loading_view);
		loadingView.setText("正在操作，请稍候…");
		contentView = view.findViewById(ResourceIds.Id.content_layout);
		userNameView = (TextView) view
				.findViewById(ResourceIds.Id.user_name);
		// The user comes from onCreate, which runs before onCreateView; a missing current user
		// would throw here.
		userNameView.setText(user.getUserName());
		loginPwdErrorView = (TextView) view
				.findViewById(ResourceIds.Id.first_error_tip);
		payPwdErrorView = (TextView) view
				.findViewById(ResourceIds.Id.second_error_tip);
		payPasswordInput = (EditText) view.findViewById(ResourceIds.Id.secondary_edit);
		loginPasswordInput = (EditText) view.findViewById(ResourceIds.Id.password_edit);
		submitButton = (Button) view
				.findViewById(ResourceIds.Id.submit_button);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(context);
				// 检查网络
				if (!NetWorkUtil.isNetworkAvailable(context)) {
					showToast("请检查您的网络连接");
					return;
				}
				// The login password only has to be non-empty; the pay password must be exactly 6
				// characters after trimming, and its content is not checked.
				String loginPsd = loginPasswordInput.getText().toString().trim();
				if (TextUtils.isEmpty(loginPsd)) {
					showToast("请输入登录密码");
					loginPwdErrorView.setText("请输入登录密码");
					loginPwdErrorView.setVisibility(View.VISIBLE);
					return;
				} else {
					loginPwdErrorView.setVisibility(View.GONE);
				}
				String payPsd = payPasswordInput.getText().toString().trim();
				if (TextUtils.isEmpty(payPsd) || payPsd.length() != 6) {
					showToast("请输入6位支付密码");
					payPwdErrorView.setText("请输入6位支付密码");
					payPwdErrorView.setVisibility(View.VISIBLE);
					return;
				} else {
					payPwdErrorView.setVisibility(View.GONE);
				}
				loginPwdErrorView.setVisibility(View.GONE);
				payPwdErrorView.setVisibility(View.GONE);
				// 操作
				loadingView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				// 11 is the request code that handleBackgroundMessage switches on.
				SetPayPasswordFragment.this.sendEmptyBackgroundMessage(11);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// The listener fills this reply: what 12 on success, or what 13 with the failure text in
		// obj.
		final Message message = new Message();
		String username = user.getUserName();
		String password = loginPasswordInput.getText().toString().trim();
		String paypassword = payPasswordInput.getText().toString().trim();
		switch (msg.what) {
		case 11:
			AccountManager.getInstance().setPayPassword(username,
					password, paypassword, new SecurityInfoListener() {

						@Override
						public void onSuccess(AccountInfo info) {
							message.what = 12;
						}

						@Override
						public void onFailed(String msg) {
							message.what = 13;
							message.obj = msg;
						}
					});
			break;
		}
		// The reply goes out after setPayPassword returns, so it has a result only if a listener
		// method ran by then; otherwise what stays 0 and the form is simply restored.
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		if (getActivity() == null || getActivity().isFinishing() || isDetached()
				|| !isAdded()) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		switch (msg.what) {
		case 12:
			// The broadcast uses the context saved in onCreate and goes out before the activity is
			// finished.
			context.sendBroadcast(new Intent(
					 "com.zaltatro.game.sdk.action_set_pay_psd_success"));
			getActivity().finish();
			break;
		case 13:
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			break;
		}
	}
}
