/*
 * Replaces the account's security email: a code is mailed to the current security address, and the
 * user submits it together with the new address. onClick validates the input and posts message 1
 * (request code) or 5 (submit). handleBackgroundMessage calls AccountManager and forwards 2/3 or
 * 6/7 to handleUiMessage, which also runs the message-4 countdown that keeps the send link
 * disabled for 60 seconds. The message codes match BindEmailFragment; what differs is which
 * address receives the code and which call the submit makes.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.content.Intent;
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
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 变更安全邮箱
 * 
 */
public class ChangeEmailFragment extends BaseFragment implements OnClickListener {

	private Activity activity;
	
	private EditText emailInput,codeInput;
	private TextView usernameView,sendCodeView,securityEmailView,sentHintView;
	private Button submitButton;
	/**
	 * Loaded in onCreate; its stored security email is both displayed and the target of the code
	 * request.
	 */
	private User user;
	
	/**
	 * Seconds left in the resend countdown, reset to 60 when it ends or the request fails.
	 */
	private int countdown = 60;
	private View contentView;
	private LoadingView loadingView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.Layout.changeSecurityEmailFragment, null);
		initViews(view);
		setListeners();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(ResourceIds.Id.loadingView);
		loadingView.setText("正在操作，请稍候…");
		contentView = view.findViewById(ResourceIds.Id.contentLayout);

		usernameView = (TextView)view.findViewById(ResourceIds.Id.usernameText);
		usernameView.setText(user.getUserName());
		securityEmailView = (TextView)view.findViewById(ResourceIds.Id.descriptionText);
		// The current address is shown masked because it is the one that will receive the code.
		securityEmailView.setText("安全邮箱："+CodecUtils.maskEmail(user.getSecurityEmail()));
		sentHintView = (TextView)view.findViewById(ResourceIds.Id.sendHintText);
		// Here primaryInput is the code and secondaryInput the new email, the reverse of
		// BindEmailFragment.
		codeInput   = (EditText)view.findViewById(ResourceIds.Id.primaryInput);
		emailInput = (EditText)view.findViewById(ResourceIds.Id.secondaryInput);
		sendCodeView = (TextView)view.findViewById(ResourceIds.Id.getCodeText);
		submitButton = (Button)view.findViewById(ResourceIds.Id.submitButton);
	}
	
	private void setListeners() {
		sendCodeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		hideSoftInput(activity);
		if (!NetWorkUtil.isNetworkAvailable(activity)) {
			showToast("请检查您的网络连接");
			return;
		}
		
		// No email check on this branch, because the code goes to the stored security address
		// rather than to typed input.
		if (v == sendCodeView) {
			sendEmptyBackgroundMessage(1);
		} else if (v == submitButton) {
			String email = emailInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			// The code is checked before the new email; the first failure shows a toast and stops.
			if (TextUtils.isEmpty(code)) {
				showToast("请输入邮箱中收到的验证码");
				return;
			}
			
			if (!CodecUtils.isValidEmail(email)) {
				showToast("请填写正确绑定邮箱");
				return;
			}
			
			// The form stays hidden until message 6 or 7 brings it back.
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			
			sendEmptyBackgroundMessage(5);
		}
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		// The reply is sent after the switch, so it carries a result only if the callback ran
		// before the request returned; otherwise what is 0 and the reply is ignored.
		final Message message = new Message();
		String username = user.getUserName();
		String kgToken  = user.getKugouToken();
		// Read from the view when this handler runs, not when the button was tapped.
		final String checkcode = codeInput.getText().toString().trim();
		switch (msg.what) {
		case 1:
			// The countdown starts before the request; message 3 cancels it on failure.
			sendEmptyUiMessage(4);
			final String securityEmail = user.getSecurityEmail();
			
			// Passes 2 where BindEmailFragment passes 1, and the stored address rather than a
			// typed one.
			AccountManager.getInstance().requestEmailBinding(username, kgToken,securityEmail, 2, new ChangePasswordCallback(){
				@Override
				public void onSuccess() {
					message.what = 2;
				}
				@Override
				public void onFailed(String errorMsg) {
					message.what = 3;
					message.obj = errorMsg;
				}
			});
			break;
		case 5:
			final String updateEmail = emailInput.getText().toString().trim();
					// Submits the new address with the code and the token; this screen asks for no
					// password.
					AccountManager.getInstance().verifySecurityEmail(username, kgToken,updateEmail, checkcode, new ChangePasswordCallback(){
						@Override
						public void onSuccess() {
							message.what = 6;
						}

						@Override
						public void onFailed(String errorMsg) {
							message.what = 7;
							message.obj  = errorMsg;
						}
					});
				
			break;
		default:
			break;
		}
		sendUiMessage(message);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleUiMessage(Message msg) {
		// Late replies after detach or while the activity is finishing are dropped before any view
		// is touched.
		if (getActivity() == null||getActivity().isFinishing() || 
				isDetached() || !isAdded()) {
			return;
		}
		
		switch (msg.what) {
		case 2:
			
			showToast("验证码成功发送到邮箱，请注意查收");
			sentHintView.setVisibility(View.VISIBLE);
			// Unlike the bind screen, the hint names the stored security address, masked.
			sentHintView.setText(Html.fromHtml("已发送验证码到您的安全邮箱<font color =\"#249EF6\" >"
					+ CodecUtils.maskEmail(user.getSecurityEmail())
					+ "</font>"));
			break;
		case 3:
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			// The queued tick must be removed, or it would keep counting after the link is reset.
			removeUiMessage(4);
			sendCodeView.setText("获取验证码");
			sendCodeView.setEnabled(true);
			countdown = 60;
			break;
		case 4:
			// Each tick shows the value and reposts itself after 1000 ms: 60 down to 1, then the
			// next tick re-enables the link.
			if (countdown > 0) {
				sendCodeView.setText(countdown + "秒");
				sendCodeView.setEnabled(false);
				countdown --;
				sendEmptyUiMessageDelayed(4, 1000);
			} else {
				sendCodeView.setText("获取验证码");
				sendCodeView.setEnabled(true);
				countdown = 60;
			}
			break;
			
		case 6:
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			// Same action as BindEmailFragment, so receivers handle a change like a new binding.
			activity.sendBroadcast(new Intent("com.zaltatro.game.sdk.action_update_bind_security_email_success"));
			
			 //验证成功后跳转结果的对话框
			final MessageDialog dialog = new MessageDialog(activity);
			// Shows the address held by the cached user, not the new one typed into emailInput.
			dialog.setMessage(Html.fromHtml("绑定成功，您的安全邮箱为\n<font color =\"#249EF6\" >"+user.getSecurityEmail()+"</font>"));
			dialog.setTitleVisibility(View.VISIBLE);
			dialog.setTitle("提示");
			dialog.setCancelButtonVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOkText("知道了");
			dialog.setPositiveButtonBackground(ResourceIds.StringRes.dialogConfirm);
			// Only the OK button closes the dialog, and it then finishes the activity if it is
			// still alive.
			dialog.setCancelable(false);
			dialog.setOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(getActivity()!=null&&!getActivity().isFinishing()){
						getActivity().finish();	
					}
				}
			});
			dialog.show();
			break;
		case 7:
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}
	
}
