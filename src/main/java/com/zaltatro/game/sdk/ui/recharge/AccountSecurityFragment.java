/*
 * Loading follows one cycle: load shows the loading view and posts MSG_LOAD to the background
 * handler, handleBackgroundMessage asks AccountManager for the security info and posts the outcome
 * to the UI handler, and handleUiMessage hides the loading view and fills the rows or shows the
 * error. The AccountInfo kept in info is shared between the row texts and onClick, which picks the
 * screen to open from the same fields. The actions added in setupActions lead to handleBroadcast,
 * which runs the cycle again.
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
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.listener.SecurityInfoListener;
import com.zaltatro.game.sdk.ui.activity.BindSecurityEmailActivity;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.activity.UserInfoActivity;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 账号安全: the security score and one row each for pay password, security question, security email,
 * bound phone and identity. Each row opens the screen that sets or changes it; their success
 * broadcasts reload the rows.
 */
public class AccountSecurityFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * what codes of the messages between the handlers: MSG_LOAD goes to the background handler,
	 * the other two back to the UI handler.
	 */
	private static final int MSG_LOAD = 1;
	private static final int MSG_LOADED = 2;
	private static final int MSG_LOAD_FAILED = 3;

	/**
	 * Root of the inflated layout; row texts and the loading view are looked up in it each time
	 * they change.
	 */
	private View view;
	/**
	 * Last loaded security info; null until the first MSG_LOADED, and replaced on every later one.
	 */
	private AccountInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(ResourceIds.Layout.accountSecurityFragment, null);
		// All five rows share this fragment as listener; onClick tells them apart by view id.
		view.findViewById(ResourceIds.Id.payPasswordLayout).setOnClickListener(this);
		view.findViewById(ResourceIds.Id.questionLayout).setOnClickListener(this);
		view.findViewById(ResourceIds.Id.emailLayout).setOnClickListener(this);
		view.findViewById(ResourceIds.Id.phoneLayout).setOnClickListener(this);
		view.findViewById(ResourceIds.Id.identityLayout).setOnClickListener(this);
		// The first load starts while the view is being created, so the loading view covers the
		// rows until the answer arrives.
		load();
		return view;
	}

	private void load() {
		// Shown before every request and hidden in handleUiMessage on both outcomes, so a reload
		// after a broadcast covers the rows again.
		view.findViewById(ResourceIds.Id.loadingView).setVisibility(View.VISIBLE);
		sendEmptyBackgroundMessage(MSG_LOAD);
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		// Keeps the parent's actions and adds four success actions: pay password, security
		// question, security email and bound phone. No action for identity is added here.
		super.setupActions(actions);
		actions.add("com.zaltatro.game.sdk.action_set_pay_psd_success");
		actions.add("com.zaltatro.game.sdk.action_set_security_question_success");
		actions.add("com.zaltatro.game.sdk.action_update_bind_security_email_success");
		actions.add("com.zaltatro.game.sdk.action_update_bind_phone_success");
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		// Any broadcast that reaches here reloads, whichever action it carries.
		load();
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (msg.what == MSG_LOAD) {
			final Message message = new Message();
			// The listener records the outcome in message: MSG_LOADED with the AccountInfo, or
			// MSG_LOAD_FAILED with the error text.
			AccountManager.getInstance().loadSecurityInfo(new SecurityInfoListener() {
				@Override
				public void onSuccess(AccountInfo accountInfo) {
					message.what = MSG_LOADED;
					message.obj = accountInfo;
				}

				@Override
				public void onFailed(String errorMsg) {
					message.what = MSG_LOAD_FAILED;
					message.obj = errorMsg;
				}
			});
			sendUiMessage(message);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// The answer can arrive after the fragment has left its activity; the views are then left
		// untouched.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// Hidden for both outcomes before branching.
		view.findViewById(ResourceIds.Id.loadingView).setVisibility(View.GONE);
		if (msg.what == MSG_LOADED) {
			info = (AccountInfo) msg.obj;
			// A score of 80 shows as 您当前账号安全评分：80分.
			setText(ResourceIds.Id.securityScoreText, "您当前账号安全评分：" + info.getSecurityScore() + "分");
			// A pay-password flag of 1 means set, so the row offers 修改; any other value shows 未设置.
			setText(ResourceIds.Id.payPasswordState, info.getPayPsd() == 1 ? "修改" : "未设置");
			setText(ResourceIds.Id.questionState, isQuestionSet() ? "已设置" : "未设置");
			// An empty or null security email shows 未绑定, otherwise the address itself.
			setText(ResourceIds.Id.emailState, TextUtils.isEmpty(info.getSecurityEmail()) ? "未绑定" : info.getSecurityEmail());
			// The phone comes from the current user held by AccountManager, not from info.
			String phone = AccountManager.getInstance().getCurrentUser().getBindPhoneNum();
			setText(ResourceIds.Id.phoneState, TextUtils.isEmpty(phone) ? "未绑定" : phone);
			setText(ResourceIds.Id.identityState, info.isSetIdentity() ? "已认证" : "未认证");
		} else if (msg.what == MSG_LOAD_FAILED) {
			// Here msg.obj holds the listener's error text.
			showToast((String) msg.obj);
		}
	}

	private void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/** Only non-negative ids other than 255 count as a question set. */
	private boolean isQuestionSet() {
		// Example: id 3 counts as set; -1 and 255 count as unset.
		return info.getSecurityQuestionId() >= 0 && info.getSecurityQuestionId() != 255;
	}

	@Override
	public void onClick(View v) {
		// Rows tapped before the first successful load only show a toast, because every branch
		// below reads info.
		if (info == null) {
			showToast("正在获取账号安全信息");
			return;
		}
		Context context = getActivity();
		int id = v.getId();
		if (id == ResourceIds.Id.payPasswordLayout) {
			// Same flag test as the row text: 1 opens the change screen, any other value the set
			// screen.
			if (info.getPayPsd() == 1) {
				startActivity(CommonSdkActivity.createIntent(context, ChangePayPasswordFragment.class.getName(), ResourceIds.Strings.changePayPasswordTitle));
			} else {
				startActivity(CommonSdkActivity.createIntent(context, SetPayPasswordFragment.class.getName(), ResourceIds.Strings.setPayPasswordTitle));
			}
		} else if (id == ResourceIds.Id.questionLayout) {
			startActivity(CommonSdkActivity.createIntent(context, SecurityQuestionFragment2.class.getName(), ResourceIds.Strings.securityQuestionTitle));
		} else if (id == ResourceIds.Id.emailLayout) {
			if (TextUtils.isEmpty(info.getSecurityEmail())) {
				startActivity(new Intent(context, BindSecurityEmailActivity.class));
			} else if (info.getSecurityEmail().equalsIgnoreCase(info.getLoginEmail())) {
				// The login email is changed through the link mailed to it, which can be sent again.
				startActivity(CommonSdkActivity.createIntent(context, ResendEmailFragment.class.getName(), ResourceIds.Strings.securityEmailTitle));
			} else {
				startActivity(CommonSdkActivity.createIntent(context, ChangeEmailFragment.class.getName(), ResourceIds.Strings.securityEmailTitle));
			}
		} else if (id == ResourceIds.Id.phoneLayout) {
			// Read again from the current user, matching the row text: empty opens
			// PhoneBindFragment, a bound number opens BindPhoneFragment.
			if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentUser().getBindPhoneNum())) {
				startActivity(CommonSdkActivity.createIntent(context, PhoneBindFragment.class.getName(), ResourceIds.Strings.bindPhoneTitle));
			} else {
				startActivity(CommonSdkActivity.createIntent(context, BindPhoneFragment.class.getName(), ResourceIds.Strings.bindPhoneTitle));
			}
		} else if (id == ResourceIds.Id.identityLayout && !info.isSetIdentity()) {
			// The real name is entered on the user info screen.
			startActivity(new Intent(context, UserInfoActivity.class));
		}
	}
}
