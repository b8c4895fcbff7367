/*
 * Collects a name, an ID number and a password in a CommonDialog, with an error label under each
 * field. The constructor removes the title and background and sets the layout. setContentView
 * triggers onContentChanged, which binds every view, makes close and cancel dismiss, and sets the
 * default button labels, so all fields can be used once the constructor returns. Callers validate
 * the input themselves, read it through the getters, and show or hide the error labels.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class InputDialog extends CommonDialog {
	
	private Button okButton;
	private Button cancelButton;
	private TextView messageText;
	public EditText nameEdit;
	public EditText idEdit;
	public EditText passwordEdit;
	private TextView nameErrorText;
	private TextView idErrorText;
	private TextView passwordErrorText;
	private ImageView closeImage;
	private View infoLayout;
	private View dividerView;
	private LinearLayout contentLayout;

	/**
	 * Default handlers: both the close image and the cancel button only dismiss the dialog.
	 */
	private android.view.View.OnClickListener closeListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			InputDialog.this.dismiss();
		}
	};

	private android.view.View.OnClickListener cancelListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputDialog.this.dismiss();
		}
	};

	/**
	 * Kept for the input method service lookup in hideKeyboard.
	 */
	protected Activity activity;

	public InputDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		// Must come before setContentView in initLayout, since window features cannot be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.activity = activity;
		initLayout();
	}

	public InputDialog(Activity activity) {
		// Theme 0 makes Dialog use the default dialog theme of the activity.
		this(activity, 0);
	}

	private void initLayout() {
		int layoutId = ResourceIds.Layout.inputDialog;
		setContentView(layoutId);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		contentLayout = (LinearLayout) findViewById(ResourceIds.Id.contentLayout);
		
		okButton = (Button) findViewById(ResourceIds.Id.okButton);
		// A missing required view throws here during setContentView, which means it throws from
		// inside the constructor.
		if (okButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_ok'");
		}
		cancelButton = (Button) findViewById(ResourceIds.Id.cancelButton);
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_cancel'");
		}
		closeImage = (ImageView) findViewById(ResourceIds.Id.closeImage);
		if (closeImage == null) {
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is 'R.id.kg_iv_close'");
		}
		closeImage.setOnClickListener(closeListener);
		// A later setCancelListener replaces this handler, and cancel then dismisses only if the
		// new listener does so.
		cancelButton.setOnClickListener(cancelListener);
		
		nameEdit = (EditText) findViewById(ResourceIds.Id.nameEdit);
		idEdit = (EditText) findViewById(ResourceIds.Id.idEdit);
		passwordEdit = (EditText) findViewById(ResourceIds.Id.passwordEdit);
		
		nameErrorText = (TextView) findViewById(ResourceIds.Id.nameErrorText);
		idErrorText = (TextView) findViewById(ResourceIds.Id.idErrorText);
		passwordErrorText = (TextView) findViewById(ResourceIds.Id.passwordErrorText);
		
		// setMessage writes into the title view.
		messageText = (TextView) findViewById(ResourceIds.Id.titleText);
		
		infoLayout = findViewById(ResourceIds.Id.infoLayout);
		dividerView = findViewById(ResourceIds.Id.dividerLine);

		// Runs on every content change, so labels set earlier are overwritten whenever the content
		// is set again.
		setOkText("确定");
		setCancelText("取消");
	}

	@Override
	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	@Override
	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setMessage(String str) {
		messageText.setText(str);
	}

	@Override
	public void setCancelText(String str) {
		cancelButton.setText(str);
	}

	@Override
	public void setOkText(String str) {
		okButton.setText(str);
	}
	
	public String getName() {
	    // Returns the raw text with no trimming; an untouched field gives an empty string.
	    return nameEdit.getText().toString();
	}
	
	public String getIdCard() {
	    return idEdit.getText().toString();
	}
	
	public String getPassword() {
	    return passwordEdit.getText().toString();
	}
	
	public void showNameError() {
	    nameErrorText.setVisibility(View.VISIBLE);
	    nameErrorText.setText("请输入正确的中文名");
	}
	
	public void showIdError() {
	    idErrorText.setVisibility(View.VISIBLE);
        idErrorText.setText("请输入18位身份证号");
    }
	
	public void showPasswordError() {
	    passwordErrorText.setVisibility(View.VISIBLE);
	    passwordErrorText.setText("请输入登录密码");
	}
	
	public void hideNameError() {
	    // GONE collapses the label's space, so the fields below move up.
	    nameErrorText.setVisibility(View.GONE);
        nameErrorText.setText(null);
	}
	
	public void hideIdError() {
	    idErrorText.setVisibility(View.GONE);
        idErrorText.setText(null);
	}
	
	public void hideKeyboard(){
		try {
	        // If no view has focus, getCurrentFocus returns null. The exception that follows is
	        // caught and printed, and the keyboard is left as it is.
	        IBinder token = getCurrentFocus().getWindowToken();
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
