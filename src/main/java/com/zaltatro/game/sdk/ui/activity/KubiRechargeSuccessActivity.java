/*
 * Shows the result of a recharge: the amount from the start intent, the current account and its
 * coin balance, which a background fetch refreshes on start. initViews picks one of three paths
 * from getPayPsd(). With state 0 and isSetKugouPsd() true, it asks for two passwords and submits
 * them. With state 1, a score under 100 and both remind checks passing, it shows the security
 * panel. Otherwise confirm just closes. Network work starts in handleBackgroundMessage, and its
 * results return as UI messages that swap the loading view and the content. The security panel can
 * also follow a successful pay-password submit, built from the returned AccountInfo.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.listener.KubiNumListener;
import com.zaltatro.game.sdk.listener.SecurityInfoListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.data.prefs.RemindPrefs;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.ui.recharge.SecuritySettingFragment;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class KubiRechargeSuccessActivity extends BaseCommonTitleFragmentActivity {

	private float rechargeValue;
	private Button confirmButton;
	private EditText loginPasswordEdit;
	private EditText payPasswordEdit;
	private TextView resultText;
	private TextView kubiBalanceText;
	private LoadingView loadingView;
	private LinearLayout setPayPasswordLayout;
	private LinearLayout securityLayout;
	private LinearLayout successLayout;
	private LinearLayout scoreLayout;
	private LinearLayout contentLayout;
	private ImageView bindPhoneIcon;
	private ImageView emailIcon;
	private ImageView questionIcon;
	private ImageView identityIcon;
	private User user;


	/**
	 * The amount travels under "rechargeValue" and is read back in onCreate with a default of 0.
	 */
	public static Intent getStartIntent(Context context, float rechargeValue){
		Intent intent = new Intent();
		intent.setClass(context, KubiRechargeSuccessActivity.class);
		intent.putExtra("rechargeValue", rechargeValue);
		return intent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		rechargeValue = intent.getFloatExtra("rechargeValue", 0);
		// Only SCREEN_ORIENTATION_LANDSCAPE gets the landscape layout; any other orientation value
		// gets the portrait one.
		int layoutId = SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ResourceIds.Layout.kubiRechargeSuccessLandscape : ResourceIds.Layout.kubiRechargeSuccessPortrait;
		setContentView(layoutId);
		// user must be set before initViews, whose security check reads user.getOpenId().
		user = AccountManager.getInstance().getCurrentUser();
		initViews();
		// Queued after initViews because its SHOW_LOADING step swaps contentLayout and
		// loadingView, which initViews looks up.
		sendEmptyBackgroundMessage(LOAD_KUBI_NUM);
	}

	private void initViews() {
		// Captured once as final, so the confirm listener keeps using the state read at creation
		// even if the user object changes later.
		final int payPsdState = AccountManager.getInstance().getCurrentUser().getPayPsd();
		if(payPsdState == -1){
			sendEmptyBackgroundMessage(LOAD_SECURITY_INFO);
		}
		setCommonTitle("充值成功");
		loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);
		contentLayout = (LinearLayout) findViewById(ResourceIds.Id.contentLayout);

		setPayPasswordLayout = (LinearLayout) findViewById(ResourceIds.Id.setPayPasswordLayout);
		securityLayout = (LinearLayout) findViewById(ResourceIds.Id.securityLayout);
		successLayout = (LinearLayout) findViewById(ResourceIds.Id.successLayout);
		resultText = (TextView) findViewById(ResourceIds.Id.resultText);
		TextView successAccountTV = (TextView) findViewById(ResourceIds.Id.currentAccountText);
		successAccountTV.setText("当前账号："+ AccountManager.getInstance().getDisplayName());

		kubiBalanceText = (TextView) findViewById(ResourceIds.Id.kubiBalanceText);
		// rechargeValue is a float, so an amount of 10 prints as "10.0".
		resultText.setText("恭喜主人，成功充值" + rechargeValue +"游币");
		// Shows the cached balance until LOAD_KUBI_NUM_SUCCESS replaces it with the fetched one.
		kubiBalanceText.setText("游币余额："+ AccountManager.getInstance().getCurrentUser().getKubiNum() +"游币");

		confirmButton = (Button) findViewById(ResourceIds.Id.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The same condition that reveals the password fields below, so the button submits
				// only when those fields are visible.
				if(payPsdState == 0 && AccountManager.getInstance().getCurrentUser().isSetKugouPsd()){
					sendEmptyBackgroundMessage(SUBMIT_PAY_PASSWORD);
				}else{
					finish();
				}

			}
		});
		loginPasswordEdit = (EditText) findViewById(ResourceIds.Id.loginPasswordEdit);
		payPasswordEdit = (EditText) findViewById(ResourceIds.Id.payPasswordEdit);
		if(payPsdState == 0 && AccountManager.getInstance().getCurrentUser().isSetKugouPsd()){
			confirmButton.setText("确认");
			setPayPasswordLayout.setVisibility(View.VISIBLE);
		}

		scoreLayout = (LinearLayout) findViewById(ResourceIds.Id.scoreLayout);
		questionIcon = (ImageView) findViewById(ResourceIds.Id.questionIcon);
		emailIcon = (ImageView) findViewById(ResourceIds.Id.emailIcon);
		bindPhoneIcon = (ImageView) findViewById(ResourceIds.Id.bindPhoneIcon);
		identityIcon = (ImageView) findViewById(ResourceIds.Id.identityIcon);

		securityScoreText = (TextView) findViewById(ResourceIds.Id.securityScoreText);
		// The panel hides the main confirm button, so the panel's own button is the only way
		// forward.
		if(payPsdState == 1
				&& AccountManager.getInstance().getCurrentUser().getSecurityScore() < 100
				&& RemindPrefs.shouldRemind(this, user.getOpenId())
				&& PayManager.shouldShowSecuritySetting(user.getOpenId())){
			confirmButton.setVisibility(View.GONE);
			securityLayout.setVisibility(View.VISIBLE);
			showSecurityInfo(AccountManager.getInstance().getCurrentUser());
		}
	}

	TextView securityScoreText;

	/**
	 * info is either the current user or the AccountInfo returned after a pay-password submit. The
	 * opt-out is written before the condition below is rechecked. The same three-part condition
	 * then decides whether the settings screen opens; the activity finishes in either case.
	 */
	private void showSecurityInfo(final AccountInfo info) {
		final CheckBox hideSecurityTipCheck = (CheckBox) findViewById(ResourceIds.Id.hideSecurityTipCheck);
		Button confirmBtn = (Button) findViewById(ResourceIds.Id.securityConfirmButton);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (hideSecurityTipCheck.isChecked()) {
					RemindPrefs.setRemindEnabled(KubiRechargeSuccessActivity.this, user.getOpenId(), false);
					PayManager.markSecuritySettingHidden(user.getOpenId());
				}
				if(info.getSecurityScore() < 100
						&& RemindPrefs.shouldRemind(KubiRechargeSuccessActivity.this, user.getOpenId())
						&& PayManager.shouldShowSecuritySetting(user.getOpenId())){
					startActivity(CommonSdkActivity.createIntent(KubiRechargeSuccessActivity.this, SecuritySettingFragment.class.getName(), ResourceIds.Text.securitySettingTitle));
				}
				finish();
			}
		});

		if(info.getSecurityScore() < 100
				&& RemindPrefs.shouldRemind(KubiRechargeSuccessActivity.this, user.getOpenId())
				&& PayManager.shouldShowSecuritySetting(AccountManager.getInstance().getCurrentUser().getOpenId())){
			scoreLayout.setVisibility(View.VISIBLE);
			securityScoreText.setText("您当前账号安全评分："+info.getSecurityScore()+"分");
			confirmBtn.setText("立即设置");
			// A question counts as set only for a non-negative id other than 255. For example, id
			// 3 with an empty email swaps only the question icon, leaving the email icon as laid
			// out.
			if(info.getSecurityQuestionId() >= 0 && info.getSecurityQuestionId() != 255){
				questionIcon.setImageResource(ResourceIds.StringRes.questionSetIcon);
			}

			if( ! TextUtils.isEmpty(info.getSecurityEmail())){
				emailIcon.setImageResource(ResourceIds.StringRes.emailSetIcon);
			}

			if( ! TextUtils.isEmpty(AccountManager.getInstance().getCurrentUser().getBindPhoneNum())){
				bindPhoneIcon.setImageResource(ResourceIds.StringRes.phoneBoundIcon);
			}

			if(info.isSetIdentity()){
				identityIcon.setImageResource(ResourceIds.StringRes.identitySetIcon);
			}
		}else{
			// When the condition fails, the panel shows no score and its button just finishes,
			// since the recheck on click fails the same way.
			confirmBtn.setText("确认");
		}
	}

	/**
	 * SUBMIT_PAY_PASSWORD, LOAD_SECURITY_INFO and LOAD_KUBI_NUM go to the background handler;
	 * the rest go to the UI handler.
	 */
	private static final int LOAD_KUBI_NUM = 10006;
	private static final int LOAD_KUBI_NUM_SUCCESS = 10007;
	private static final int LOAD_KUBI_NUM_FAILD = 10008;
	private static final int LOAD_SECURITY_INFO = 10005;
	private static final int SUBMIT_PAY_PASSWORD_SUCCESS = 10002;
	private static final int SUBMIT_PAY_PASSWORD_FAILD = 10001;
	private static final int SUBMIT_PAY_PASSWORD = 10000;
	private static final int SHOW_LOADING = 10003;
	private static final int HIDE_LOADING = 10004;

	@Override
	public void handleUiMessage(Message msg) {
		// Each result case sends HIDE_LOADING first, so the content returns whether the call
		// succeeded or failed.
		super.handleUiMessage(msg);
		switch (msg.what) {
			case SUBMIT_PAY_PASSWORD_FAILD:
				sendEmptyUiMessage(HIDE_LOADING);
				showToast((String) msg.obj);
				break;
			case SUBMIT_PAY_PASSWORD_SUCCESS:
				sendEmptyUiMessage(HIDE_LOADING);
				// A score under 100 replaces the success view with the security panel built from
				// the returned info; otherwise the screen closes at once.
				if(((AccountInfo) msg.obj).getSecurityScore() < 100){
					successLayout.setVisibility(View.GONE);
					securityLayout.setVisibility(View.VISIBLE);
					resultText.setText("支付密码设置成功");
					showSecurityInfo((AccountInfo) msg.obj);
				}else{
					finish();
				}
				break;
			case LOAD_KUBI_NUM_SUCCESS:
				sendEmptyUiMessage(HIDE_LOADING);
				kubiBalanceText.setText("游币余额："+ AccountManager.getInstance().getCurrentUser().getKubiNum() +"游币");
				break;
			case SHOW_LOADING:
				contentLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				break;
			case HIDE_LOADING:
				contentLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				break;
			case LOAD_KUBI_NUM_FAILD:
				// The content shows again, with the balance cached on the current user.
				sendEmptyUiMessage(HIDE_LOADING);
				break;
			default:
				break;
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
			case SUBMIT_PAY_PASSWORD:
				// Validation runs before SHOW_LOADING, so a rejected entry only toasts and the
				// content stays visible.
				if (checkPayPassword()) {
					sendEmptyUiMessage(SHOW_LOADING);
					submitPayPassword();
				}
				break;
			case LOAD_SECURITY_INFO:
				AccountManager.getInstance().loadSecurityInfo(new SecurityInfoListener() {

					public void onSuccess(AccountInfo info) {
					}

					public void onFailed(String errorMsg) {
					}
				});
				break;
			case LOAD_KUBI_NUM:
				sendEmptyUiMessage(SHOW_LOADING);
				AccountManager.getInstance().fetchKubiNum(new KubiNumListener() {

					public void onSuccess(int kubiNum) {
						// The new balance is stored on the current user before the UI message,
						// because the success case reads it from there rather than from the
						// message.
						AccountManager.getInstance().getCurrentUser().setKubiNum(kubiNum);
						sendEmptyUiMessage(LOAD_KUBI_NUM_SUCCESS);
					}

					public void onFailed(String error) {
						sendEmptyUiMessage(LOAD_KUBI_NUM_FAILD);
					}
				});
				break;
		}
	}

	/**
	 * The login password must be non-empty and the pay password at least six characters; only
	 * length is checked, so "12345" fails while "123456" and "1234567" pass.
	 */
	private boolean checkPayPassword() {
		boolean checkPass = false;
		if (TextUtils.isEmpty(loginPasswordEdit.getText())) {
			showToast("登录密码不能为空");
		} else if (TextUtils.isEmpty(payPasswordEdit.getText()) || payPasswordEdit.getText().toString().length() < 6) {
			showToast("支付密码必须为6位数字");
		} else {
			checkPass = true;
		}
		return checkPass;
	}

	private void submitPayPassword() {
		String userName = AccountManager.getInstance().getDisplayName();
		// The display name is sent as the account name. On success, the returned AccountInfo goes
		// to the UI handler in obj; on failure, the error text does.
		AccountManager.getInstance().setPayPassword(userName, loginPasswordEdit.getText().toString(), payPasswordEdit.getText().toString(),
				new SecurityInfoListener() {

					public void onSuccess(AccountInfo info) {
						Message msg = Message.obtain();
						msg.what = SUBMIT_PAY_PASSWORD_SUCCESS;
						msg.obj = info;
						sendUiMessage(msg);
					}

					public void onFailed(String errorMsg) {
						Message msg = Message.obtain();
						msg.what = SUBMIT_PAY_PASSWORD_FAILD;
						msg.obj = errorMsg;
						sendUiMessage(msg);
					}
				});
	}

}
