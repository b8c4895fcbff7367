/*
 * Lets a user recover a password through three views on one screen: a main view for entering the
 * username, a step-one list of recovery methods, and a container holding the phone, email and
 * security-question fragments. The next-step button posts a background message, and that handler
 * looks the account up through AccountManager. The result comes back as a UI message, which
 * reveals one method row and hands the username and matching data to its fragment for each item
 * returned. Switches among the three views happen only in handleUiMessage, and back walks
 * fragment, then list, then main, before leaving.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.listener.UserInfoListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.ui.recharge.EmailResetFragment;
import com.zaltatro.game.sdk.ui.recharge.PhoneResetFragment;
import com.zaltatro.game.sdk.ui.recharge.SecurityQuestionFragment;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class GetBackPasswordActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener {

	/**
	 * Picks the portrait layout only for SCREEN_ORIENTATION_PORTRAIT and the landscape one for any
	 * other value. If the chosen id is 0, no content is set and initViews is skipped, so only a
	 * toast is shown.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = 0;
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			layoutId = ResourceIds.Layout.getBackPasswordPortrait;
		} else {
			layoutId = ResourceIds.Layout.getBackPasswordLandscape;
		}
		if (layoutId != 0) {
			setContentView(layoutId);
			setCommonTitle("取回密码");
			initViews();
		} else {
			showToast(ResourceIds.Text.pageUnavailable);
		}
	}

	/**
	 * mainLayout, stepOneLayout and fragmentContainer are the three views handleUiMessage toggles
	 * so that one shows at a time; the phone, email and question rows are revealed by a lookup
	 * result and hidden again by SHOW_MAIN.
	 */
	RelativeLayout mainLayout;
	RelativeLayout phoneLayout;
	RelativeLayout emailLayout;
	RelativeLayout questionLayout;
	RelativeLayout otherLayout;
	LinearLayout stepOneLayout;
	FrameLayout fragmentContainer;

	/**
	 * Created or restored by tag in initFragments; onClick shows at most one of them, and the
	 * lookup result passes each its account data.
	 */
	PhoneResetFragment phoneFragment;
	EmailResetFragment emailFragment;
	SecurityQuestionFragment questionFragment;

	private void initViews() {
		mainLayout = (RelativeLayout) findViewById(ResourceIds.Id.getBackMainLayout);
		usernameEdit = (EditText) findViewById(ResourceIds.Id.usernameEdit);
		// Prefilled from the "user_nickname_key" extra; a missing extra leaves the field empty.
		usernameEdit.setText(getIntent().getStringExtra("user_nickname_key"));
		Button nextStepBtn = (Button) findViewById(ResourceIds.Id.nextStepButton);
		nextStepBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The lookup does not start here but in handleBackgroundMessage, which hides the
				// soft keyboard first.
				sendEmptyBackgroundMessage(REQUEST_PASSWORD_INFO);
			}
		});

		fragmentContainer = (FrameLayout) findViewById(ResourceIds.Id.fragmentContainer);
		stepOneLayout = (LinearLayout) findViewById(ResourceIds.Id.stepOneLayout);
		phoneLayout = (RelativeLayout)  findViewById(ResourceIds.Id.phoneResetLayout);
		// The three method rows share this activity's onClick, which tells them apart by view id;
		// otherLayout gets no listener.
		phoneLayout.setOnClickListener(this);
		emailLayout = (RelativeLayout)  findViewById(ResourceIds.Id.emailResetLayout);
		emailLayout.setOnClickListener(this);
		questionLayout = (RelativeLayout)  findViewById(ResourceIds.Id.questionResetLayout);
		questionLayout.setOnClickListener(this);
		otherLayout = (RelativeLayout)  findViewById(ResourceIds.Id.otherResetLayout);

		TextView phoneTv = (TextView) findViewById(ResourceIds.Id.servicePhoneText);
		String servicePhone = getString(ResourceIds.Text.servicePhone);
		// Html.fromHtml renders the label and the resource value as two differently colored spans;
		// the QQ line below is built the same way.
		phoneTv.setText(Html.fromHtml("<font color=#ff333333>客服电话：</font><font color=#249EF4>"+ servicePhone+"</font>"));
		phoneTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callServicePhone();

			}
		});
		TextView qqTv = (TextView) findViewById(ResourceIds.Id.serviceQqText);
		String qq = getString(ResourceIds.Text.serviceQq);
		qqTv.setText(Html.fromHtml("<font color=#ff333333>客服QQ：</font><font color=#249EF4>"+qq+"</font>"));
		qqTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openServiceQq();
			}
		});

		initFragments();
	}

	/**
	 * All three fragments are added to the same container once, here; onClick later only hides and
	 * shows them, so none is ever added twice. When the activity is recreated, the fragment manager
	 * has restored them already: they are found by tag and used instead.
	 */
	private void initFragments() {
		phoneFragment = (PhoneResetFragment) getSupportFragmentManager().findFragmentByTag("phone");
		emailFragment = (EmailResetFragment) getSupportFragmentManager().findFragmentByTag("email");
		questionFragment = (SecurityQuestionFragment) getSupportFragmentManager().findFragmentByTag("question");
		// Only the phone tag is checked, since all three fragments are committed in one
		// transaction and so are restored together.
		if (phoneFragment != null) {
			return;
		}
		phoneFragment = PhoneResetFragment.newInstance();
		emailFragment = EmailResetFragment.newInstance();
		questionFragment = new SecurityQuestionFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(ResourceIds.Id.fragmentContainer, phoneFragment, "phone");
		ft.add(ResourceIds.Id.fragmentContainer, emailFragment, "email");
		ft.add(ResourceIds.Id.fragmentContainer, questionFragment, "question");
		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Set by requestPasswordInfo and read by the success case of handleUiMessage, so the fragments
	 * get the trimmed name that was looked up, not later edits.
	 */
	String username;
	EditText usernameEdit;

	private void requestPasswordInfo() {
		// Trimming makes "  abc " and "abc" look up the same account; an empty or all-space entry
		// stops with a toast before any request.
		username = usernameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			showToast("请输入用户名");
			return;
		}

		// The listener touches no views: it packs email, mobile and questionId into a Bundle, or
		// the error text into obj, and posts it to the UI handler.
		AccountManager.getInstance().loadUserInfo(username, new UserInfoListener() {

			public void onSuccess(String emailName, String mobile, int questionId) {
				Message msg = Message.obtain();
				msg.what = REQUEST_PASSWORD_INFO_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putString("email", emailName);
				bundle.putString("mobile", mobile);
				bundle.putInt("questionId", questionId);
				msg.setData(bundle);
				sendUiMessage(msg);
			}

			public void onFailed(String errorMsg) {
				Message msg = Message.obtain();
				msg.what = REQUEST_PASSWORD_INFO_FAILD;
				msg.obj = errorMsg;
				sendUiMessage(msg);
			}
		});

	}

	/**
	 * REQUEST_PASSWORD_INFO goes to the background handler and the rest to the UI handler; since
	 * both switch on msg.what, the codes must stay distinct.
	 */
	static final int REQUEST_PASSWORD_INFO = 10004;
	static final int REQUEST_PASSWORD_INFO_SUCCESS = 10005;
	static final int REQUEST_PASSWORD_INFO_FAILD = 10006;
	static final int SHOW_MAIN = 10000;
	static final int SHOW_STEP_ONE = 10001;
	static final int SHOW_FRAGMENT = 10002;

	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
			case REQUEST_PASSWORD_INFO_SUCCESS:
				sendEmptyUiMessage(SHOW_STEP_ONE);
				if (msg.getData() != null) {
					if(!TextUtils.isEmpty(msg.getData().getString("email"))){
						emailLayout.setVisibility(View.VISIBLE);
						emailFragment.setAccount(username, msg.getData().getString("email"));
					}

					if( ! TextUtils.isEmpty(msg.getData().getString("mobile"))){
						phoneLayout.setVisibility(View.VISIBLE);
						phoneFragment.setAccount(username, msg.getData().getString("mobile"));
					}

					int questionId = msg.getData().getInt("questionId");
					if(questionId != 255 && questionId >= 0){
						questionLayout.setVisibility(View.VISIBLE);
						questionFragment.setAccount(username, msg.getData().getInt("questionId"));
					}
				}
				break;
			case REQUEST_PASSWORD_INFO_FAILD:
				showToast((String) msg.obj);
				break;
			// Hiding the three method rows here means a new lookup starts with none shown and
			// reveals only those its result supports.
			case SHOW_MAIN:
				mainLayout.setVisibility(View.VISIBLE);
				stepOneLayout.setVisibility(View.GONE);
				fragmentContainer.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.GONE);
				emailLayout.setVisibility(View.GONE);
				questionLayout.setVisibility(View.GONE);
				break;
			case SHOW_STEP_ONE:
				mainLayout.setVisibility(View.GONE);
				stepOneLayout.setVisibility(View.VISIBLE);
				// Row visibility is left as the lookup set it, so returning from a fragment shows
				// the same choices.
				fragmentContainer.setVisibility(View.GONE);
				break;
			case SHOW_FRAGMENT:
				mainLayout.setVisibility(View.GONE);
				stepOneLayout.setVisibility(View.GONE);
				fragmentContainer.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

	}

	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
			case REQUEST_PASSWORD_INFO:
				hideSoftInput(this);
				requestPasswordInfo();
				break;
		}
	}

	/**
	 * Back steps through the views in reverse by reading their visibility: from a fragment to the
	 * method list, from the list to the main view, and only from the main view does it close the
	 * activity.
	 */
	public void onBackPressed() {
		if (fragmentContainer.getVisibility() == View.VISIBLE) {
			sendEmptyUiMessage(SHOW_STEP_ONE);
		} else if (stepOneLayout.getVisibility() == View.VISIBLE) {
			sendEmptyUiMessage(SHOW_MAIN);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Every fragment is hidden and at most one is shown in the same transaction, so no two
	 * overlap. An id that matches no row leaves the container visible but empty. The question
	 * fragment gets showForm before it is shown.
	 */
	public void onClick(View v) {
		sendEmptyUiMessage(SHOW_FRAGMENT);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(emailFragment)
			.hide(phoneFragment)
			.hide(questionFragment);

		if(v.getId() == ResourceIds.Id.phoneResetLayout){
			ft.show(phoneFragment);
		}else if(v.getId() == ResourceIds.Id.questionResetLayout){
			questionFragment.showForm();
			ft.show(questionFragment);
		}else if(v.getId() == ResourceIds.Id.emailResetLayout){
			ft.show(emailFragment);
		}

		ft.commitAllowingStateLoss();
	}
}
