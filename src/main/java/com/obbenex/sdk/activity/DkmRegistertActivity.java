/*
 * Register screen whose mode comes from the static RegisterType, read in onCreate and in register.
 * In mobile mode the account field takes a phone number, and a button requests an SMS code. In
 * account mode the code row is hidden and a random name from the server prefills the field. On
 * submit the input is checked locally. Mobile mode then registers directly with the code, while
 * account mode first checks the name on the server and registers only when that check succeeds. On
 * success the name and password go back to the caller and the screen finishes.
 */
package com.obbenex.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmRegisterModel;
import com.obbenex.sdk.util.ResourcesUtil;
import com.obbenex.sdk.util.ToastUtil;

/**
 * Register screen, by mobile number (SMS code) or by account name. It returns the new name and
 * password to the login screen in the "registerName" and "password" extras.
 */
public class DkmRegistertActivity extends DkmBaseActivity {
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_ACCOUNT = 2;

	/** Set by the caller before it starts this screen. */
	public static int RegisterType = TYPE_ACCOUNT;

	private EditText accountEt;
	private EditText codeEt;
	private EditText passwordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(this, "dkm_register"));
		accountEt = (EditText) findViewById(ResourcesUtil.getViewID(this, "dkm_register_et_account"));
		codeEt = (EditText) findViewById(ResourcesUtil.getViewID(this, "dkm_register_et_code"));
		passwordEt = (EditText) findViewById(ResourcesUtil.getViewID(this, "dkm_register_et_pwd"));
		// Final so that the click listener can hand it to getVerCode.
		final Button codeBtn = (Button) findViewById(ResourcesUtil.getViewID(this, "dkm_register_btn_code"));
		if (RegisterType == TYPE_MOBILE) {
			accountEt.setHint(ResourcesUtil.getStringFormResouse(this, "dkm_register_phone_hint"));
			codeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = accountEt.getText().toString().trim();
					// Checked before a code is requested; for example, "1380013800" (10 digits)
					// shows a toast and sends no request.
					if (isMobileNumCorrect(phone)) {
						DkmCommonModel.getVerCode(DkmRegistertActivity.this, codeBtn, phone);
					} else {
						ToastUtil.showToast(DkmRegistertActivity.this, "请输入正确的手机号码");
					}
				}
			});
		} else {
			findViewById(ResourcesUtil.getViewID(this, "dkm_register_ll_code")).setVisibility(View.GONE);
			// The server's random name fills the account field, and the user may still edit it
			// before submitting.
			DkmRegisterModel.getRegisterName(this, new DkmRegisterModel.DkmRandNameCallback() {
				@Override
				public void onSuccess(String uname) {
					accountEt.setText(uname);
				}
			});
		}
		findViewById(ResourcesUtil.getViewID(this, "dkm_register_btn_submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		final String name = accountEt.getText().toString().trim();
		final String password = passwordEt.getText().toString().trim();
		// Mobile mode needs a valid number before the length rule is applied; an 11-digit number
		// always passes the 6-character minimum.
		if (RegisterType == TYPE_MOBILE && !isMobileNumCorrect(name)) {
			ToastUtil.showToast(this, "请输入正确的手机号码");
			return;
		}
		// Both trimmed values need at least 6 characters; for example, the name "abcde" fails even
		// with a long password.
		if (name.length() < 6 || password.length() < 6) {
			ToastUtil.showToast(this, "用户名和密码至少6位");
			return;
		}
		final DkmRegisterModel.DkmRegisterCallBack done = new DkmRegisterModel.DkmRegisterCallBack() {
			@Override
			public void onSuccess(boolean isPhone, String pwd) {
				Intent data = new Intent();
				data.putExtra("registerName", name);
				// The server's pwd is returned when it is non-empty, and the typed password
				// otherwise.
				data.putExtra("password", TextUtils.isEmpty(pwd) ? password : pwd);
				setResult(RESULT_OK, data);
				finish();
			}
		};
		if (RegisterType == TYPE_MOBILE) {
			DkmRegisterModel.registerDKM(this, name, password, codeEt.getText().toString().trim(), true, done);
		} else {
			// registerDKM runs only from the check's success callback, so it never starts before
			// the name check reports success.
			DkmRegisterModel.checkRegisterName(this, name, new DkmRegisterModel.DkmCheckCallback() {
				@Override
				public void onSuccess(String msg) {
					DkmRegisterModel.registerDKM(DkmRegistertActivity.this, name, password, null, false, done);
				}
			});
		}
	}
}
