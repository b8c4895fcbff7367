/*
 * Binds a security email to the current account in two steps: the user asks for a verification
 * code to be mailed to the typed address, then submits that code with the login password. onClick
 * validates the input and posts message 1 (request code) or 5 (submit). handleBackgroundMessage
 * makes the AccountManager call and forwards the outcome as 2/3 or 6/7 to handleUiMessage, which
 * updates the views. Message 4 is a self-reposting tick that counts down the shared countdown
 * field and keeps the send-code link disabled meanwhile.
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
import com.zaltatro.game.sdk.listener.SecurityInfoListener;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 绑定安全邮箱
 * 
 */
public class BindEmailFragment extends BaseFragment implements OnClickListener {

	/**
	 * Captured in onCreate and used for the keyboard, the network check, the broadcast and the
	 * result dialog.
	 */
	private Activity activity;
	
	private EditText emailInput,codeInput,passwordInput;
	private TextView usernameView,sendCodeView,sentHintView;
	private Button submitButton;
	/**
	 * Loaded in onCreate; initViews reads its name, so with no current user that call throws.
	 */
	private User user;
	
	/**
	 * Seconds left before another code may be requested; set back to 60 when the countdown ends or
	 * the request fails.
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
		View view = inflater.inflate(ResourceIds.Layout.bindSecurityEmailFragment, null);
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
		sentHintView = (TextView)view.findViewById(ResourceIds.Id.sendHintText);
		// In this layout primaryInput is the email to bind and secondaryInput the code;
		// ChangeEmailFragment uses the same ids the other way round.
		emailInput   = (EditText)view.findViewById(ResourceIds.Id.primaryInput);
		codeInput = (EditText)view.findViewById(ResourceIds.Id.secondaryInput);
		passwordInput = (EditText)view.findViewById(ResourceIds.Id.passwordInput);
		sendCodeView = (TextView)view.findViewById(ResourceIds.Id.getCodeText);
		submitButton = (Button)view.findViewById(ResourceIds.Id.submitButton);
	}
	
	private void setListeners() {
		sendCodeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons pass through the keyboard and network checks first, so an offline tap only
		// shows a toast.
		hideSoftInput(activity);
		if (!NetWorkUtil.isNetworkAvailable(activity)) {
			showToast("请检查您的网络连接");
			return;
		}
		
		String email = emailInput.getText().toString().trim();
		if (v == sendCodeView) {
			// The typed address is checked here because the code is mailed to it, not to an
			// address already on the account.
			if (!CodecUtils.isValidEmail(email)) {
				showToast("请填写正确绑定邮箱");
				return;
			}
			sendEmptyBackgroundMessage(1);
		} else if (v == submitButton) {
			String loginPsd = passwordInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			
			// Fields are checked in the order password, email, code; the first failing one shows
			// its toast and nothing is sent.
			if (TextUtils.isEmpty(loginPsd)) {
				showToast("请输入登录密码");
				return;
			}
			
			if (!CodecUtils.isValidEmail(email)) {
				showToast("请填写正确的绑定邮箱");
				return;
			}
			if (TextUtils.isEmpty(code)){
				showToast("请输入邮箱中收到的验证码");
				return;
			}
			
			// The form stays hidden behind the loading view until message 6 or 7 restores it.
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			
			sendEmptyBackgroundMessage(5);
		}
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		// One reply is filled by whichever callback runs and is sent after the switch, so the
		// request must call back before it returns; otherwise what stays 0 and handleUiMessage
		// ignores it.
		final Message message = new Message();
		String username = user.getUserName();
		String kgToken  = user.getKugouToken();
		// Inputs are read from the views when this handler runs, not passed in the message.
		String checkcode = codeInput.getText().toString().trim();
		String securityEmail = emailInput.getText().toString().trim();
		String password  = passwordInput.getText().toString().trim();
		switch (msg.what) {
		case 1:
			// The countdown starts before the request, so the link is disabled at once; a failure
			// (message 3) stops it.
			sendEmptyUiMessage(4);
			// Passes 1 where ChangeEmailFragment and ResendEmailFragment pass 2.
			AccountManager.getInstance().requestEmailBinding(username, kgToken,securityEmail, 1,new ChangePasswordCallback(){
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
			// Sends name, address, code and password, without the token; the AccountInfo put in
			// obj on success is not read by handleUiMessage.
			AccountManager.getInstance().updateSecurityEmail(username, securityEmail, checkcode,password,new SecurityInfoListener(){
				@Override
				public void onSuccess(AccountInfo info) {
					message.what = 6;
					message.obj  = info;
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
		// Replies arriving after the fragment is detached or the activity is finishing are
		// dropped, so no view or toast is touched then.
		if (getActivity() == null||getActivity().isFinishing() || 
				isDetached() || !isAdded()) {
			return;
		}
		
		switch (msg.what) {
		case 2:
			
			showToast("验证码成功发送到邮箱，请注意查收");
			sentHintView.setVisibility(View.VISIBLE);
			sentHintView.setText(Html.fromHtml("已发送验证码到邮箱<font color =\"#249EF6\" >"
					+ CodecUtils.maskEmail(emailInput.getText().toString().trim())
					+ "</font>"));
			
			break;
		case 3:
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			// Removing the queued tick stops the countdown before the link is re-enabled.
			removeUiMessage(4);
			sendCodeView.setText("获取验证码");
			sendCodeView.setEnabled(true);
			countdown = 60;
			break;
		case 4:
			// Starting at 60, the label counts 60 down to 1 at one-second intervals; the 61st
			// tick, about 60 s after the first, restores the link.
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
			// Announces the new security email to any receiver registered for this action.
			activity.sendBroadcast(new Intent("com.zaltatro.game.sdk.action_update_bind_security_email_success"));
			
			 //验证成功后跳转结果的对话框
			final MessageDialog dialog = new MessageDialog(activity);
			// Shows the address held by the cached user object, not the typed input.
			dialog.setMessage(Html.fromHtml("绑定成功，您的安全邮箱为\n<font color =\"#249EF6\" >"+user.getSecurityEmail()+"</font>"));
			dialog.setTitleVisibility(View.VISIBLE);
			dialog.setTitle("提示");
			dialog.setCancelButtonVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOkText("知道了");
			dialog.setPositiveButtonBackground(ResourceIds.StringRes.dialogConfirm);
			// Back and outside taps cannot close the dialog, so OK is the only way out, and it
			// also finishes the activity.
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
