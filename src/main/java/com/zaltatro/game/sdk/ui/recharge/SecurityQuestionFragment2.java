/*
 * Collects a login password, a security question chosen from a fixed list and its answer, then
 * registers them for the current user. onClick validates the network and the three fields in turn,
 * swaps the form for a loading view and posts background message 11. handleBackgroundMessage
 * passes selectedIndex and the trimmed answer and password to AccountManager.setSecurityQuestion,
 * and forwards the outcome as UI message 12 (success) or 13 (failure text). handleUiMessage
 * restores the form, then shows either the failure text or a success dialog plus a broadcast;
 * confirming that dialog finishes the activity. user is read in onCreate and must be non-null
 * before onCreateView, since bindViews and the background handler call getUserName on it.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.utils.NetWorkUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.SecurityInfoListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.dialog.OptionListDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class SecurityQuestionFragment2 extends BaseFragment implements
		View.OnClickListener {

	private Activity activity;
	private User user;

	/**
	 * Position of the chosen question in the dialog's list, 0 to 9; it stays -1 until an option is
	 * picked.
	 */
	private int selectedIndex = -1;

	/**
	 * Built lazily on first open and reused afterwards, so the option list is assembled only once.
	 */
	OptionListDialog questionDialog = null;

	private LoadingView loadingView;
	private View contentLayout;
	private TextView userNameText;
	private TextView questionText;
	private EditText answerInput;
	private EditText passwordInput;
	private ImageView arrowIcon;
	private Button submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		user = AccountManager.getInstance().getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourceIds.Layout.set_security_question, null);
		bindViews(rootView);
		bindClickListeners();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void bindViews(View view) {
		loadingView = (LoadingView) view.findViewById(ResourceIds.Id.security_question_loading);
		// The loading view stays hidden until submit; its text asks the user to wait while the
		// operation runs.
		loadingView.setText("正在操作，请稍候…");
		contentLayout = view.findViewById(ResourceIds.Id.security_question_content);

		userNameText = (TextView) view.findViewById(ResourceIds.Id.security_question_user_name); // 显示当前用户名
		userNameText.setText(user.getUserName());

		passwordInput = (EditText) view.findViewById(ResourceIds.Id.security_question_password_input); // 登录密码
		questionText = (TextView) view.findViewById(ResourceIds.Id.security_question_text); // 密保问题
		answerInput = (EditText) view.findViewById(ResourceIds.Id.security_question_answer_input); // 密保答案
		arrowIcon = (ImageView) view.findViewById(ResourceIds.Id.security_question_arrow);
		arrowIcon.setOnClickListener(this); // 密保问题下拉框
		submitButton = (Button) view.findViewById(ResourceIds.Id.security_question_submit_button); // 提交按钮

	}

	private void bindClickListeners() {
		arrowIcon.setOnClickListener(this);
		questionText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The arrow icon and the question text both open the picker, because the question field is
		// filled only by a dialog choice.
		if (v == arrowIcon || v == questionText) {
			showQuestionDialog();
		} else if (v == submitButton) {
			// Checks run in this order: network, password, question, answer. The first failure
			// shows a toast and returns with the form still visible.
			hideSoftInput(activity);
			if (!NetWorkUtil.isNetworkAvailable(activity)) {
				showToast("");
				return;
			}
			String password = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				showToast("");
				return;
			}

			// Validated by the displayed text rather than by selectedIndex.
			String question = questionText.getText().toString().trim();
			if (TextUtils.isEmpty(question)) {
				showToast("");
				return;
			}

			String answer = answerInput.getText().toString().trim();
			if (TextUtils.isEmpty(answer)) {
				showToast("");
				return;
			}
			// Hiding the form and showing the loading view is reversed at the start of
			// handleUiMessage.
			loadingView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			sendEmptyBackgroundMessage(11);
		}
	}

	private void showQuestionDialog() {

		if (questionDialog == null) {
			questionDialog = new OptionListDialog(
					this.getActivity());
			questionDialog.setTitle("");
			ArrayList<String> questions = new ArrayList<String>();
			questions.add("你在哪所中学读高中？");
			questions.add("你的宠物叫什么名字？");
			questions.add("你最喜欢的音乐是？");
			questions.add("你最喜欢的球队是？");
			questions.add("你最喜欢的书是？");
			questions.add("你最好的朋友是？");
			questions.add("你的出生年月是？");
			questions.add("你爱人的名字是？");
			questions.add("你父亲的名字是？");
			questions.add("你母亲的名字是？");

			questionDialog.addOptions(questions);
			questionDialog.adjustWindow();
			questionDialog
					.setItemListener(new OptionListDialog.OnItemSelectListener() {

						@Override
						public void onItemSelected(String option, int index) {
							LogUtil.d("", option + " -- " + index);
							// The index follows the order in which the options were added, so
							// picking the third question stores 2.
							selectedIndex = index;
							questionText.setText(option);
						}
					});
		}

		// Reapplies the last choice so the dialog reopens with it selected.
		questionDialog.setSelectedIndex(selectedIndex);

		questionDialog.show();

	}

	@Override
	public void handleBackgroundMessage(Message msg) {

		// The listener fills this message: what 12 on success, or 13 with the error text as obj on
		// failure. It is sent after the switch, so any other what code still produces a UI
		// message, with what 0.
		final Message message = new Message();
		final String username = user.getUserName();
		final String answer = answerInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();

		switch (msg.what) {
		case 11:
			AccountManager.getInstance().setSecurityQuestion(username, selectedIndex,
					answer, password, new SecurityInfoListener() {

						@Override
						public void onSuccess(AccountInfo entity) {
							message.what = 12;
						}

						@Override
						public void onFailed(String data) {
							message.what = 13;
							message.obj = data;
						}
					});
			break;
		}
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {

		// Drops the result if the fragment is no longer attached to a live activity, since the
		// views and showToast need one.
		if (getActivity() == null || getActivity().isFinishing()
				|| this.isDetached() || !this.isAdded()) {
			return;
		}

		// Restored first, so the form is usable again after both failure and success.
		loadingView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		switch (msg.what) {
		case 13:
			// A failure that carries no text restores the form without a toast.
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			break;
		case 12:
			showSuccessDialog();
			// Broadcast so other components can react to the newly set question.
			Intent intent = new Intent("com.zaltatro.game.sdk.action_set_security_question_success");
			activity.sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	private void showSuccessDialog() {
		// The dialog has no cancel button, cannot be cancelled and ignores outside touches. The
		// user must press OK, which dismisses it and finishes the host activity.
		final MessageDialog dialog = new MessageDialog(activity);
		dialog.setMessage("密保问题设置成功");
		dialog.setConfirmButtonVisibility(View.VISIBLE);
		dialog.setOkText("");
		dialog.setCancelButtonVisibility(View.GONE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelText("");
		dialog.setPositiveButtonBackground(ResourceIds.StringRes.dialog_confirm);
		dialog.setCancelable(false);
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Re-checked because the activity may be gone by the time the button is pressed.
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().finish();
				}
			}
		});
		dialog.show();
	}
}
