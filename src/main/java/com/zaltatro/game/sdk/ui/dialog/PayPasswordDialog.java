/*
 * Asks for a six-digit payment password in a centered dialog and passes it to a PasswordListener
 * as soon as six characters are typed. On completion the keyboard closes, a loading view replaces
 * the input area, and the field is cleared. The caller then either dismisses the dialog or calls
 * resetPassword, which shows the error text and the recover link and brings the input back. The
 * recover link opens the reset-password screen in CommonSdkActivity and closes this dialog. The
 * width is 90% of the shorter screen side.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.recharge.ResetPayPasswordFragment;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class PayPasswordDialog extends Dialog{
    private TextView payDescText;
    private TextView youbiText;
    private TextView errorText;
    private TextView forgotText;
    private EditText passwordEdit;
    private LoadingView loadingView;
    private LinearLayout inputLayout;
    
    private PasswordListener listener;
    /**
     * Used for the display metrics, the input method service and starting the reset screen.
     */
    private Activity activity;
    
    public PayPasswordDialog(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Assigned before setContentView, because that call runs onContentChanged and therefore
        // initViews, whose handlers use activity.
        activity = context;
        setContentView(ResourceIds.Layout.payPasswordDialog);
        setCanceledOnTouchOutside(false);
        // adjustWindow reads activity, so it must come after the assignment above.
        adjustWindow();
        initViews();
    }
    
    private void initViews() {
        payDescText = (TextView) findViewById(ResourceIds.Id.payDescText);
        youbiText = (TextView) findViewById(ResourceIds.Id.youbiText);
        errorText = (TextView) findViewById(ResourceIds.Id.errorText);
        errorText.setText("支付密码输入错误，请重新输入");
        forgotText = (TextView) findViewById(ResourceIds.Id.forgotText);
        forgotText.setText("找回支付密码");
        // setFlags replaces all paint flags with underline alone, so the next line turns
        // anti-aliasing back on.
        forgotText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotText.getPaint().setAntiAlias(true);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Skipped while the activity is finishing, and the dialog then stays open.
				if (activity != null && !activity.isFinishing()) {
					activity.startActivity(CommonSdkActivity.createIntent(activity, ResetPayPasswordFragment.class.getName(), ResourceIds.Text.resetPayPassword));
					PayPasswordDialog.this.dismiss();
				}
			}
        });
        passwordEdit = (EditText) findViewById(ResourceIds.Id.payPasswordEdit);
        loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);
        inputLayout = (LinearLayout) findViewById(ResourceIds.Id.inputLayout);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                synchronized (this) {
                    String newStr = passwordEdit.getText().toString();
                    // 输满6位后自动提交
                    if (newStr.length() == 6) {
                        hideKeyboard();
                        showLoading();
                        // Clearing the field runs this watcher again with an empty string. That
                        // fails the length check, so the listener fires once per six-character
                        // entry.
                        passwordEdit.setText("");
                        // setPasswordListener must be called before a full entry is typed, because
                        // listener is used here with no null check.
                        listener.onPasswordComplete(newStr);
                    }
                }
            }
        });
        
        ImageView closeBtn = (ImageView) findViewById(ResourceIds.Id.payCloseImage);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
            }
        });
    }
    
    /**
     * 隐藏输入框软键盘
     */
    public void hideKeyboard(){
    	// Skipped if the views are not bound yet. Any failure from the input method is caught and
    	// printed.
    	if(passwordEdit != null){
			try {
				IBinder token = passwordEdit.getWindowToken();
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(token, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    private void adjustWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        DisplayMetrics dm = new DisplayMetrics();       
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int parentWidth = dm.widthPixels;
        int parentHeight = dm.heightPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Uses the shorter side so the width is the same in both orientations: 1080x1920 and
        // 1920x1080 both give 972 pixels.
        if(parentWidth < parentHeight) {
        	lp.width = (int)(parentWidth * 0.90);
        } else {
        	lp.width = (int)(parentHeight * 0.90);
        }

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initViews();
    }
    
    private void setErrorVisible(boolean visibility) {
        // The error text and the recover link are shown and hidden together.
        errorText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        forgotText.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
    
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the space of the input area, so the dialog keeps its size while loading.
        inputLayout.setVisibility(View.INVISIBLE);
    }
    
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
    }
    
    public void setPayInfo(String gameName, String youbiAccount) {
        // Both values are placed into HTML as orange text between fixed grey text.
        payDescText.setText(Html.fromHtml("<font color=#666666>通过游币钱包向</font><font color=#fc5f28>" + gameName + "</font><font color=#666666>游戏支付</font>"));
        youbiText.setText(Html.fromHtml("<font color=#666666>游币：</font><font color=#fc5f28>" + youbiAccount + "</font><font color=#666666>个</font>"));
    }
    
    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }
    
    /**
     * For a rejected password: shows the error and recover link, brings back the input area, and
     * empties the field.
     */
    public void resetPassword() {
        setErrorVisible(true);
        hideLoading();
        passwordEdit.setText("");
    }
    
    public void clearPassword() {
        // Unlike resetPassword, leaves the error and loading views unchanged.
        passwordEdit.setText("");
    }
    
    public interface PasswordListener {
        public void onPasswordComplete(String password);
    }
}
