/*
 * Changes the current user's pay password, given the old one, from a form with old, new and
 * confirm fields. A submit click checks the network and the three fields, swaps the form for a
 * loading view and posts request 11. handleBackgroundMessage sends the old and new passwords to
 * AccountManager and packs the result into a reply message. handleUiMessage restores the form and
 * shows either a success dialog that finishes the host activity or the failure text. The user
 * loaded in onCreate and the views bound in initViews are shared by both handlers, so onCreate
 * must run before either.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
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
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class ChangePayPasswordFragment extends BaseFragment {
	private Activity activity;
	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
	private TextView forgetPayPsdView, oldPwdErrorView, newPwdErrorView,
			confirmPwdErrorView, userNameView;
	private User user;
	private Button submitButton;
	private LoadingView loadingView;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceIds.Layout.change_pay_password,
					null);
		initViews(v);
		return v;
	}

	private void initViews(View view) {
		loadingView = (LoadingView) view
				.findViewById(ResourceIds.Id.loading_view);
		loadingView.setText("正在操作，请稍候…");
		contentView = view.findViewById(ResourceIds.Id.content_layout);
		userNameView = (TextView) view
				.findViewById(ResourceIds.Id.user_name);
		// user was set in onCreate, which Android runs before onCreateView; with no current user
		// this line would throw.
		userNameView.setText(user.getUserName());
		oldPwdErrorView = (TextView) view
				.findViewById(ResourceIds.Id.first_error_tip);
		newPwdErrorView = (TextView) view
				.findViewById(ResourceIds.Id.second_error_tip);
		confirmPwdErrorView = (TextView) view
				.findViewById(ResourceIds.Id.third_error_tip);
		forgetPayPsdView = (TextView) view
				.findViewById(ResourceIds.Id.forget_pay_password);
		forgetPayPsdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset screen opens in a new CommonSdkActivity through the activity saved in
				// onCreate, and the host is then finished, so going back does not return to this
				// form.
				if (getActivity() != null && !getActivity().isFinishing()) {
					activity.startActivity(CommonSdkActivity.createIntent(activity,
							ResetPayPasswordFragment.class.getName(), ResourceIds.StringRes.reset_pay_password_title));
					getActivity().finish();
				}
			}
		});
		oldPasswordInput = (EditText) view.findViewById(ResourceIds.Id.password_edit);
		newPasswordInput = (EditText) view.findViewById(ResourceIds.Id.secondary_edit);
		confirmPasswordInput = (EditText) view.findViewById(ResourceIds.Id.confirm_password_edit);
		submitButton = (Button) view
				.findViewById(ResourceIds.Id.submit_button);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(activity);
				// 检查网络
				if (!NetWorkUtil.isNetworkAvailable(activity)) {
					showToast("请检查您的网络连接");
					return;
				}
				// Input is trimmed before the length check, so " 123456 " becomes "123456" and
				// passes; only the length is tested, so "abc123" also passes.
				String oldPayPsd = oldPasswordInput.getText().toString().trim();
				if (TextUtils.isEmpty(oldPayPsd) || oldPayPsd.length() != 6) {
					showToast("请输入6位旧支付密码");
					oldPwdErrorView.setText("请输入6位旧支付密码");
					oldPwdErrorView.setVisibility(View.VISIBLE);
					return;
				} else {
					oldPwdErrorView.setVisibility(View.GONE);
				}
				String newPayPsd = newPasswordInput.getText().toString().trim();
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
				// The confirm field is only tested for emptiness here; the equality test below
				// implies its length, because the new password already has exactly 6 characters.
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
				// 操作
				loadingView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				// 11 is the request code that handleBackgroundMessage switches on.
				ChangePayPasswordFragment.this.sendEmptyBackgroundMessage(11);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// The callbacks fill in this reply: what 12 on success, or what 13 with the server's text
		// in obj on failure.
		final Message message = new Message();
		String username = user.getUserName();
		String token = user.getKugouToken();
		// The passwords are read again from the fields and trimmed the same way as in the
		// validation, so they match what was checked.
		String oldPayPassword = oldPasswordInput.getText().toString().trim();
		String newPayPassword = newPasswordInput.getText().toString().trim();
		switch (msg.what) {
		case 11:// 修改支付密码
			AccountManager.getInstance().changePayPassword(username, token,
					oldPayPassword, newPayPassword, new ChangePasswordCallback() {
						@Override
						public void onSuccess() {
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
		// The reply is sent after changePayPassword returns, so it carries a result only if a
		// callback ran before then; otherwise what stays 0 and handleUiMessage just restores the
		// form.
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Replies that arrive after the fragment has left its activity, or while the activity is
		// finishing, are dropped before any view is touched.
		if (getActivity() == null || getActivity().isFinishing() || isDetached()
				|| !isAdded()) {
			return;
		}
		// Runs for every reply, including what 0, so the loading view never stays up after a
		// result.
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		switch (msg.what) {
		case 12:

			showSuccessDialog();

			break;
		case 13:
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			break;
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so its OK button is the only way
	 * out, and that finishes the host activity.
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
