/*
 * Shown after a change-of-email mail has been sent: it names the security address and lets the
 * user send the mail again or close the activity. Tapping the hint text shows a progress dialog
 * and posts message 0. handleBackgroundMessage picks one of two AccountManager calls and posts 1
 * (success) or 2 (failure) to handleUiMessage, which dismisses the dialog and shows a toast. The
 * code used for resending comes from the fragment arguments.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 重新发送修改邮箱邮件
 * 
 */
public class ResendEmailFragment extends BaseFragment{
	private Context context;
	private User user;
	
	private TextView hintView,tipView;
	/**
	 * Replaced in onActivityCreated only when the arguments contain the checkcode key; otherwise
	 * it keeps this initial value.
	 */
	String checkCode = "";
	private Button closeButton;
	private View contentView;
	private LoadingView loadingView;
	
	/**
	 * Created on the first resend tap and reused afterwards; closed when a reply passes the guard
	 * in handleUiMessage.
	 */
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.Layout.resendEmailFragment, null);
		initViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if(args!=null&&args.containsKey("checkcode")){
			this.checkCode = args.getString("checkcode");
		}
	}
	
	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(ResourceIds.Id.loadingView);
		loadingView.setText("正在操作，请稍候…");
		contentView = view.findViewById(ResourceIds.Id.resendContentLayout);

		tipView = (TextView)view.findViewById(ResourceIds.Id.tipText);
		String tip = "已向<font color=\"#249EF6\">x%</font>发送修改邮箱邮件\n请登录邮箱，点击链接修改。";
		// The x% placeholder is replaced with the full, unmasked security email before
		// Html.fromHtml renders the highlight.
		tipView.setText(Html.fromHtml(tip.replace("x%",user.getSecurityEmail())));
		
		String hint = "2.如果垃圾箱没有，点击<font color=\"#249EF6\">再发一次邮件</font>。";
		
		hintView = (TextView)view.findViewById(ResourceIds.Id.descriptionText);
		hintView.setText(Html.fromHtml(hint));
		// The whole hint line works as the resend button.
		hintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built lazily so repeated taps reuse one dialog instead of creating a new one
				// each time.
				if(progressDialog==null){
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage("正在操作，请稍候...");
				}
				progressDialog.show();
				sendEmptyBackgroundMessage(0);
			}
		});
		closeButton = (Button)view.findViewById(ResourceIds.Id.closeButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity may already be gone when the button is pressed, hence the check
				// before finishing.
				if(getActivity()!=null&&!getActivity().isFinishing()){
					getActivity().finish();	
				}
			}
		});
	}
	
	@Override
	public void handleBackgroundMessage(Message msg) {
		String username = user.getUserName();
		String kgToken  = user.getKugouToken();
		String email  = user.getSecurityEmail();
		
		// Comparing the login address with the security address decides which request resends the
		// mail.
		String lemail  = user.getLoginEmail();
		String semail  = user.getSecurityEmail();
		final Message message = new Message();
		switch (msg.what) {
		case 0:
			// Both addresses must be non-empty and equal ignoring case to request the change mail
			// again with type 2; in every other case the security email is verified again with the
			// stored code.
			if(!TextUtils.isEmpty(lemail)&&!TextUtils.isEmpty(semail)&&lemail.equalsIgnoreCase(semail)){
				AccountManager.getInstance().requestEmailBinding(username, kgToken,
						email, 2,new ChangePasswordCallback(){
					@Override
					public void onSuccess() {
						message.what = 1;
					}
					@Override
					public void onFailed(String errorMsg) {
						message.what = 2;
						message.obj = errorMsg;
					}
				});
			}else{
				AccountManager.getInstance().verifySecurityEmail(username, kgToken, semail, checkCode,new ChangePasswordCallback(){
					@Override
					public void onSuccess() {
						message.what = 1;
					}
					@Override
					public void onFailed(String errorMsg) {
						message.what = 2;
						message.obj = errorMsg;
					}
				});
			}
			
			break;
		default:
			break;
		}
		// Sent after the switch, so it carries 1 or 2 only if the callback ran before the request
		// returned; otherwise what is 0, which matches no case.
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		if (getActivity() == null||getActivity().isFinishing() || 
				isDetached() || !isAdded()) {
			return;
		}
		
		// Every reply that passes the guard closes the progress dialog, whether it reports success
		// or failure.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		switch (msg.what) {
		case 1:
			showToast("已重新发送邮件，请查收。");
			break;
		case 2:
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			break;
		
		default:
			break;
		}
	}
	
}
