/*
 * Resets a password in two steps via a security question. setAccount stores the user name and
 * question index and posts UI message 10000 to show the question. The next button posts background
 * message 10001, which checks the answer with AccountManager.verifySecurityAnswer and, on success,
 * keeps the returned token and unixTime and switches to the password step (10002). Commit checks
 * for a length of 6 to 16 and posts 10005, which calls resetPasswordByToken with that token;
 * success (10006) broadcasts the new credentials and shows a closing dialog. Every callback here
 * posts its own UI message, and each result branch posts 10009 to hide the loading view.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.ChangePasswordCallback;
import com.zaltatro.game.sdk.listener.SecurityQuestionListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 通过密保问题重置密码页面
 * 
 * 
 */
public class SecurityQuestionFragment extends BaseFragment {

	/**
	 * Questions looked up by the questionIndex given to setAccount; index 2 shows the third entry,
	 * and the same index is sent along with the answer, so the order of entries matters.
	 */
	private static String[] securityQuestions = { "你在哪所中学读高中？", "你的宠物叫什么名字？",
			"你最喜欢的音乐是？", "你最喜欢的球队是？", "你最喜欢的书是？", "你最好的朋友是？", "你的出生年月是？",
			"你爱人的名字是？", "你父亲的名字是？", "你母亲的名字是？" };

	private LinearLayout questionStepLayout;

	private LinearLayout passwordStepLayout;

	private TextView accountText;

	private EditText answerInput;

	private TextView questionText;

	private EditText passwordInput;

	private TextView errorText;

	private String userName;

	/**
	 * Index into securityQuestions; with ten entries, 0 to 9 show a question and 10 or more show
	 * the contact-support text instead.
	 */
	private int questionIndex;

	/**
	 * Set only in verifySecurityAnswer's onSuccess, before the password step is shown, and passed
	 * to resetPasswordByToken in the second step.
	 */
	private String token;

	private String unixTime;

	private ScrollView scrollView;

	private LoadingView loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int contentId = ResourceIds.Layout.questionReset;
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			contentId = ResourceIds.Layout.questionResetLand;
		}
		View v = inflater.inflate(contentId , null);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		scrollView = (ScrollView) v.findViewById(ResourceIds.Id.contentScroll);
		loadingView = (LoadingView) v.findViewById(ResourceIds.Id.loadingView);
		questionStepLayout = (LinearLayout) v.findViewById(ResourceIds.Id.questionStepLayout);
		passwordStepLayout = (LinearLayout) v.findViewById(ResourceIds.Id.passwordStepLayout);
		answerInput = (EditText) v.findViewById(ResourceIds.Id.answerInput);
		passwordInput = (EditText) v.findViewById(ResourceIds.Id.passwordInput);
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs on every edit, so any change to the password hides an error left by the
				// commit check.
				if (errorText.getVisibility() == View.VISIBLE) {
					errorText.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		accountText = (TextView) v.findViewById(ResourceIds.Id.accountName);
		questionText = (TextView) v.findViewById(ResourceIds.Id.questionText);
		errorText = (TextView) v.findViewById(ResourceIds.Id.passwordErrorText);

		Button nextStepButton = (Button) v.findViewById(ResourceIds.Id.nextStepButton);
		nextStepButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				hideSoftInput(getActivity());
				// The answer is not trimmed, so an answer made only of spaces passes this check
				// and is sent as typed.
				if (TextUtils.isEmpty(answerInput.getText().toString())) {
					showToast("请填写密保问题答案");
				} else {
					sendEmptyBackgroundMessage(10001);
				}
			}
		});

		Button commitButton = (Button) v.findViewById(ResourceIds.Id.commitButton);
		commitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				hideSoftInput(getActivity());
				if (TextUtils.isEmpty(passwordInput.getText().toString())) {
					errorText.setText("请输入密码");
					errorText.setVisibility(View.VISIBLE);
					showToast("请输入密码");
				} else {
					// Length counts the chars of the untrimmed text: "abc12" (5) and any 17-char
					// entry fail, while "abc123" (6) passes.
					if (passwordInput.getText().toString().length() < 6
							|| passwordInput.getText().toString().length() > 16) {
						errorText.setText("请输入6-16位字母/数字密码");
						errorText.setVisibility(View.VISIBLE);
						showToast("请输入6-16位字母/数字密码");
					} else {
						sendEmptyBackgroundMessage(10005);
					}
				}
			}
		});
	}

	public void setAccount(String userName, int questionIndex) {
		this.userName = userName;
		this.questionIndex = questionIndex;
		sendEmptyUiMessage(10000);
	}

	public void showForm() {
		// Shows the question step again and hides the password step; the token, unixTime and
		// inputs are left as they are.
		sendEmptyUiMessage(10004);
	}


	private void showSuccessDialog() {
		final MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setMessage("密码修改成功");
		dialog.setStyle(0);
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setCancelButtonVisibility(View.GONE);
		dialog.setOkText("知道了");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		dialog.show();
	}

	@Override
	public void handleUiMessage(Message message) {
		super.handleUiMessage(message);
		switch (message.what) {
		case 10000:
			accountText.setText("酷狗账号：" + userName);
			if (questionIndex < securityQuestions.length) {
				String quesText = "<font color=#ff333333>问题：</font><font color=#249EF4>"
						+ securityQuestions[questionIndex] + "</font>";
				questionText.setText(Html.fromHtml(quesText));
			} else {
				questionText.setText("密保问题有误，请联系客服");
			}
			break;
		case 10002:
			// Each result branch restores the form itself, because the callbacks post their result
			// directly from inside the request.
			sendEmptyUiMessage(10009);
			questionStepLayout.setVisibility(View.GONE);
			passwordStepLayout.setVisibility(View.VISIBLE);
			break;
		case 10003:
			sendEmptyUiMessage(10009);
			String error = (String) message.obj;
			showToast(error);
			break;
		case 10006:
			Intent passwordChangeIntent = new Intent(
					"com.zaltatro.game.sdk.action_get_new_password");
			// The same untrimmed text that 10005 sent to the server goes into the broadcast.
			String newPassword = passwordInput.getText().toString();// 新密码
			passwordChangeIntent.putExtra("user_nickname_key", userName);
			passwordChangeIntent.putExtra("user_password_key", newPassword);
			// setPackage limits the broadcast to receivers in this app's own package, since the
			// extras carry the user name and new password.
			passwordChangeIntent.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(passwordChangeIntent);
			sendEmptyUiMessage(10009);
			showSuccessDialog();
			break;
		case 10007:
			sendEmptyUiMessage(10009);
			showToast((String) message.obj);
			break;
		case 10004:
			questionStepLayout.setVisibility(View.VISIBLE);
			passwordStepLayout.setVisibility(View.GONE);
			break;
		case 10008:
			hideSoftInput(getActivity());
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
		switch (message.what) {
		case 10001:
			sendEmptyUiMessage(10008);
			AccountManager.getInstance().verifySecurityAnswer(userName,
					answerInput.getText().toString(), questionIndex,
					new SecurityQuestionListener() {

						@Override
						public void onSuccess(String token, String unixTime) {
							// Both values are stored before 10002 is posted, so they are in place
							// by the time the password step can be used.
							SecurityQuestionFragment.this.token = token;
							SecurityQuestionFragment.this.unixTime = unixTime;
							sendEmptyUiMessage(10002);
						}

						@Override
						public void onFailed(String error) {
							Message msg = Message.obtain();
							msg.what = 10003;
							msg.obj = error;
							sendUiMessage(msg);
						}
					});
			break;
		case 10005:
			sendEmptyUiMessage(10008);
			// Uses the token and unixTime kept from the answer check, together with the untrimmed
			// password text.
			AccountManager.getInstance().resetPasswordByToken(userName, token,
					unixTime, passwordInput.getText().toString(),
					new ChangePasswordCallback() {

						@Override
						public void onSuccess() {
							sendEmptyUiMessage(10006);
						}

						@Override
						public void onFailed(String error) {
							// A new message per failure carries the error text to 10007, which
							// hides the loading view and shows the text in a toast.
							Message msg = Message.obtain();
							msg.obj = error;
							msg.what = 10007;
							sendUiMessage(msg);
						}
					});
			break;
		default:
			break;
		}
	}

}
