/*
 * Drives the account login screen: onCreate inflates the layout, and initView binds the views,
 * calls setListener and then processLogic. processLogic loads the stored users and pre-fills the
 * fields from the first user and the cached last-login name and password. The login button checks
 * the trimmed input and passes it to DkmUserModel.login, flagged as phone or not. The register
 * links start DkmRegistertActivity for a result that refills the fields. The drop-down of saved
 * users is built lazily on the first tap of iv_more, and mAllUsers, shared by processLogic, the
 * drop-down and the user lookups, must be loaded before they run.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.dkmproxy.framework.extend.AkCustomerAct;
import cc.dkmproxy.framework.recharge.RaltatoAlertDailog;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.openapi.AkSDK;

import com.obbenex.sdk.adapter.LoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.model.UserData;
import com.obbenex.sdk.util.AppUtil;
import com.obbenex.sdk.util.LogUtil;
import com.obbenex.sdk.util.ResourcesUtil;
import com.obbenex.sdk.util.ToastUtil;
import com.obbenex.sdk.util.UserDateCacheUtil;
import com.obbenex.sdk.util.VerifyUtil;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DkmLoginActivity extends DkmBaseActivity implements View.OnClickListener {

	/**
	 * Request code for both register screens; onActivityResult only refills the fields when a
	 * result arrives with this code (0x33, that is 51).
	 */
	public static final int REGISTER_REQUEST_CODE = 0x33;
	private Activity context;
	
	private LinearLayout m_ll_userName;
	private LinearLayout m_ll_userPwd;
	private EditText mAccountEditText;
	private EditText mPasswordEditText;
	private ImageView iv_account_delete;
	private ImageView iv_password_delete;
	private TextView mForgetPwdText;
	private Button mLoginButton;
	private TextView mRegisterButton;
	private TextView mMobileRegisterButton;
	private ImageView mCustomerServiceIv;// 客服联系
	private ImageView mCallbackAllow;
	private PopupWindow popView;
	private ImageView iv_more;
	private LoginAdapter dropDownAdapter;
	
	/**
	 * Saved users from AppUtil.getAllUserData; set by processLogic and reloaded by the iv_more
	 * handler until the popup exists. getFilterUserData and getFirstUserData iterate it, so it
	 * must be set before either runs.
	 */
	private ArrayList<UserData> mAllUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(this, "dkm_login"));
		context = this;
		initView();
	}
	
	private void initView() {
		m_ll_userName = (LinearLayout) findViewById(ResourcesUtil.getViewID(
				context, "dkm_login_ll_username"));
		m_ll_userPwd = (LinearLayout) findViewById(ResourcesUtil.getViewID(
				context, "dkm_login_ll_password"));
		mAccountEditText = (EditText) findViewById(ResourcesUtil.getViewID(
				context, "et_username"));
		mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(
				context, "et_pwd"));
		mForgetPwdText = (TextView) findViewById(ResourcesUtil.getViewID(
				context, "tv_forgetpwd"));
		mLoginButton = (Button) findViewById(ResourcesUtil.getViewID(context,
				"btn_login"));
		mRegisterButton = (TextView) findViewById(ResourcesUtil.getViewID(
				context, "btn_register"));
		mMobileRegisterButton = (TextView) findViewById(ResourcesUtil
				.getViewID(context, "btn_mobile_register"));
		mCustomerServiceIv = (ImageView) findViewById(ResourcesUtil.getViewID(
				context, "iv_question"));
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(
				context, "iv_callback"));
		mCallbackAllow.setVisibility(View.GONE);
		// setListener later installs its own anonymous listener on this button and on
		// mCustomerServiceIv, which replaces these, so the empty onClick below is not reached from
		// those two views.
		mLoginButton.setOnClickListener(this);
		mForgetPwdText.setClickable(true);
		mForgetPwdText.setOnClickListener(this);
		mCustomerServiceIv.setOnClickListener(this);
		
		//编辑框
		iv_more = (ImageView) findViewById(ResourcesUtil.getViewID(
				context, "dkm_login_iv_more"));
		iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(
				context, "dkm_iv_account_delete"));
		iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(
				context, "dkm_iv_password_delete"));
		setEditTextWithDelete(mAccountEditText, iv_account_delete);
		setEditTextWithDelete(mPasswordEditText, iv_password_delete);
		setListener();
		
		// Must follow the view lookups above, because it changes the visibility of iv_more and the
		// clear icons and writes into both edit texts.
		processLogic();
	}
	
	/**
	 * Builds the saved-user drop-down; callers must have loaded mAllUsers first. On the first call
	 * the adapter is constructed while popView is still null, so setPopView hands it the real
	 * window once it exists. The width is read from the username row at call time, which has been
	 * measured by the time a tap arrives.
	 */
	private void initPopView() {
		ArrayList<UserData> filterUser = getFilterUserData();
		dropDownAdapter = new LoginAdapter(null, "DkmLoginActivity", this, filterUser, mAccountEditText,
				mPasswordEditText, m_ll_userName, m_ll_userPwd, iv_password_delete, null, iv_more, popView);
		ListView listView = new ListView(this);
		listView.setCacheColorHint(Color.WHITE);
		listView.setFocusable(false);
		listView.setAdapter(dropDownAdapter);

		popView = new PopupWindow(listView, m_ll_userName.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		int popImg = ResourcesUtil.getDrawableId(this, "dkm_login_dropdown_item_bg");
		Drawable popDraw = this.getResources().getDrawable(popImg);
		popView.setBackgroundDrawable(popDraw);
		dropDownAdapter.setPopView(popView);
		dropDownAdapter.notifyDataSetChanged();
	}
	
	protected void setListener() {
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the drop-down. On the first tap the popup does not exist yet: users are
				// reloaded, and if there are none the tap does nothing and the next tap tries
				// again; otherwise the popup is built once and reused later without reloading the
				// list.
				if (popView != null) {
					if (!popView.isShowing()) {
						popView.showAsDropDown(m_ll_userName);
					} else {
						popView.dismiss();
					}
				} else {
					mAllUsers = AppUtil.getAllUserData(context);
					if (mAllUsers == null || mAllUsers.size() <= 0) {
						return;
					}
					initPopView();
					if (!popView.isShowing()) {
						popView.showAsDropDown(m_ll_userName);
					} else {
						popView.dismiss();
					}
				} 
			}
		});
		
		/**
		 * 清除用户账号密码信息，并把输入框置为编辑状态
		 */
		iv_account_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears both fields, re-enables them and restores the active backgrounds, so
				// another account can be typed.
				mAccountEditText.setText(null);
				mPasswordEditText.setText(null);
				mAccountEditText.setEnabled(true);
				mPasswordEditText.setEnabled(true);
				m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(context, "dkm_edit_text_active"));
				m_ll_userPwd.setBackgroundResource(ResourcesUtil.getDrawableId(context, "dkm_edit_text_active"));
			}
		});
		
		/**
		 * 登陆
		 */
		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty name, empty password,
				// name shorter than 6, password shorter than 6. For example, name "abc" gets the
				// short-name toast whatever the password. Lengths are measured after trim, so "
				// abcdef  " counts as 6 characters.
				String userName = mAccountEditText.getText().toString().trim();
				String password = mPasswordEditText.getText().toString().trim();
				if (TextUtils.isEmpty(userName)) {
					ToastUtil.showToast(context, "请输入用户名");
				} else if (TextUtils.isEmpty(password)) {
					ToastUtil.showToast(context, "请输入密码");
				} else if (userName.length() < 6) {
					ToastUtil.showToast(context ,"用户名过短，用户名为6-12个字母或数字");
				} else if (password.length() < 6) {
					ToastUtil.showToast(context ,"用户名或是密码错误");
				} else {
					// The boolean tells DkmUserModel.login whether the name is treated as a phone
					// number, as decided by VerifyUtil.isPhone.
					if (VerifyUtil.isPhone(userName)) {
						DkmUserModel.login(context, userName, password, true);
					} else {
						DkmUserModel.login(context, userName, password, false);
					}
				}
			}
		});
		
		/**
		 * 注册
		 */
		mRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DkmRegistertActivity.class);
				// The register type travels through a static field on DkmRegistertActivity rather
				// than an intent extra, so it is set before the activity starts.
				DkmRegistertActivity.RegisterType = DkmRegistertActivity.TYPE_ACCOUNT;
				startActivityForResult(intent, REGISTER_REQUEST_CODE);
			}
		});
		mMobileRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DkmRegistertActivity.class);
				DkmRegistertActivity.RegisterType = DkmRegistertActivity.TYPE_MOBILE;
				startActivityForResult(intent, REGISTER_REQUEST_CODE);
			}
		});
		/**
		 * 客服联系
		 */
		mCustomerServiceIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RaltatoAlertDailog dialog = new RaltatoAlertDailog(context);
				// Texts are read through the activity held by AkSDK rather than this context; the
				// confirm button opens AkCustomerAct, and the cancel button is shown too.
				dialog.replaceResource("raltato_customcenter", "", ResourcesUtil.getStringFormResouse(AkSDK.getInstance().getActivity(),"raltato_customer_center_goto"), ResourcesUtil.getStringFormResouse(AkSDK.getInstance().getActivity(),"dkm_cancel"));
				dialog.setMessage(ResourcesUtil.getStringFormResouse(AkSDK.getInstance().getActivity(),"raltato_customer_center_content"));
				dialog.setDialogListener(new RaltatoAlertDailog.GameDialogListener() {
					@Override
					public void onclick() {
						Intent intent = new Intent(context, AkCustomerAct.class);
						startActivity(intent);
					}
				});
				dialog.setCancelButtonShow(true);
				dialog.show();
			}
		});
		
		mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String userName = mAccountEditText.getText().toString().trim();

				// The clear icon shows only while the account field has focus and holds non-blank
				// text; losing focus always hides it.
				if (hasFocus && !userName.equals("")) {
					iv_account_delete.setVisibility(View.VISIBLE);
				} else {
					iv_account_delete.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Returns a new list with the same users in the same order. For example, three saved users
	 * give a fresh three-element list, and changing it leaves mAllUsers untouched.
	 */
	private ArrayList<UserData> getFilterUserData() {
		ArrayList<UserData> filterUser = new ArrayList<UserData>();
		for (UserData userData : mAllUsers) {
			filterUser.add(userData);
		}
		return filterUser;
	}

	@Override
	protected boolean isMobileNumCorrect(String phoneNum) {
		boolean isCorrect = false;
		if (!TextUtils.isEmpty(phoneNum)) {
			Pattern pattern = Pattern.compile("^[1][\\d]{10}$");
			Matcher matcher = pattern.matcher(phoneNum);
			isCorrect = matcher.find();
		} 
		return isCorrect;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 判断是否新账号
	 * @return true:新帐号  false:老帐号
	 */
	private boolean isNewAccount(){
		// Returns true when the cached set of logged-in users is null or empty, false otherwise.
		Set<String> allLoginUser = UserDateCacheUtil
				.getAllLoginUserBySDCard(context);
		if (allLoginUser == null || allLoginUser.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super means the base class's handling of the back key is
		// skipped here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful register result with data refills the fields; a cancelled register
		// screen leaves the typed text. A missing extra reaches setText as null.
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == Activity.RESULT_OK && null != data) {
			String userName = data.getStringExtra("registerName");
			String password = data.getStringExtra("password");
			mAccountEditText.setText(userName);
			mPasswordEditText.setText(password);
			
			LogUtil.d("register success : userName = " + userName);
		}
		
	}

	public void gotoFirstLoginActivity(){
		Intent intent=new Intent();
	}

	public void processLogic(){
		// Loads the saved users and hides the drop-down arrow and both clear icons when there are
		// none. If the first user has a user name, it then pre-fills the fields through
		// setTextByUserData.
		mAllUsers = AppUtil.getAllUserData(context);
		ArrayList<UserData> filterUser = getFilterUserData();

		if (filterUser == null || (filterUser != null && filterUser.size() < 1)) {
			iv_more.setVisibility(View.GONE);
			iv_account_delete.setVisibility(View.GONE);
			iv_password_delete.setVisibility(View.GONE);
		}
		

		UserData userData = getFirstUserData();
		if (userData != null && userData.getUserName() != null) {
			setTextByUserData(userData);
		}
	}
	
	/**
	 * Fills the fields from userData first, then overwrites the account with the cached last-login
	 * name if there is one. The password is overwritten only when that name also has a cached
	 * password. For example, last user "player01" with no cached password shows "player01" with
	 * userData's password.
	 */
	private void setTextByUserData(UserData userData) {
		String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(context);
		String passwordByUsername = UserDateCacheUtil.getPasswordByUsername(
				context, lastLoginUserName);
		AKLogUtil.d("lastLoginUserName = " + lastLoginUserName);
		
		mAccountEditText.setText(userData.getPassport());
		mPasswordEditText.setText(userData.getPassword());
		
		if (!TextUtils.isEmpty(lastLoginUserName)) {
			mAccountEditText.setText(lastLoginUserName);
			if (!TextUtils.isEmpty(passwordByUsername)) {
				mPasswordEditText.setText(passwordByUsername);
			}
		}
		iv_account_delete.setVisibility(View.GONE);
		
		iv_password_delete.setVisibility(View.GONE);
		
		
	}

	/**
	 * Returns the first entry of mAllUsers, or null when the list is empty, so the order AppUtil
	 * returns decides which user pre-fills the form.
	 */
	private UserData getFirstUserData() {
		ArrayList<UserData> filterUser = new ArrayList<UserData>();
		UserData lastLoginUser = null;
		for (UserData userData : mAllUsers) {
			if(lastLoginUser == null) {
				lastLoginUser = userData;
			}
			filterUser.add(userData);
		}
		return lastLoginUser;
	}
}
