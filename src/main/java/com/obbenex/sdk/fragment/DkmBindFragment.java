/*
 * Builds a form in code for binding a phone number or email. The form has an input for the phone
 * or email, a row with a verification-code input and a request button, a password field when not
 * rebinding, and a submit button. onCreateView creates the views and keeps them in fields. onClick
 * reads those fields to validate what was typed, and both buttons use this fragment as their click
 * listener. The type and rebind flag given to the constructor decide the hint, the fields and the
 * button text, and checkBindInfo uses the same type to choose a phone or email check.
 */
package com.obbenex.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.activity.DkmMainActivity;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.util.CommonUtils;
import com.obbenex.sdk.util.ToastUtil;
import com.obbenex.sdk.util.VerifyUtil;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 绑定
 *
 */
public class DkmBindFragment extends DkmBaseFragment implements View.OnClickListener {
    /**
     * Taken from the inflater in onCreateView and used by initSize for dp conversion, so it must
     * be set before initSize runs.
     */
    private Context context;
    private Button verCodeBtn;
    private Button submitBtn;
    private EditText verCodeEt;
    private EditText passwordEt;
    private EditText bindInfoEt;
    /**
     * Pixel values for 1, 3, 15, 40 and 45 dp, filled by initSize through CommonUtils.dip2px. They
     * stay zero until onCreateView has run.
     */
    private int dip_1, dip_3, dip_15,dip_40,dip_45;
    /**
     * Compared with TYPE_BIND_PHONE and TYPE_BIND_EMAIL. Any other value gets the email hint in
     * onCreateView, but checkBindInfo returns false for it, so every click stops at the first
     * check.
     */
    private String bindType;
    public static final String TYPE_BIND_PHONE="phone";
    public static final String TYPE_BIND_EMAIL="email";
    private String oldVerCode;
    private String oldBindInfo;
    /**
     * When true, the bind field is prefilled from oldBindInfo and disabled, no password field is
     * built, and the submit button reads "下一步" instead of "确定提交".
     */
    private boolean isRebind = false; 
    public DkmBindFragment(DkmMainActivity activity,String type,boolean isRebind) {
        super(activity);
        this.bindType=type;
        this.isRebind=isRebind;
    }

    /**
     * Each call recomputes the sizes from the current context, so it must follow the context
     * assignment in onCreateView.
     */
    private void initSize() {
        dip_1 = CommonUtils.dip2px(context, 1);
        dip_3 = CommonUtils.dip2px(context, 3);
        dip_15 = CommonUtils.dip2px(context, 15);
        dip_40 = CommonUtils.dip2px(context, 40);
        dip_45 = CommonUtils.dip2px(context, 45);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = inflater.getContext();
        initSize();
        DkmUserInfo userInfo=DkmUserModel.getUser();
        if(null!=userInfo&&TYPE_BIND_PHONE.equals(bindType)){
        }
        // 内容视图最外层布局
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.LTGRAY);

        // 表单布局
        LayoutParams formLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        formLayoutParams.setMargins(dip_15, dip_15, dip_15, dip_15);

        LinearLayout formLayout = new LinearLayout(mActivity);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // 手机号或邮箱
        LayoutParams bindInfoEtLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dip_45);
        bindInfoEt = new EditText(mActivity);
        bindInfoEt.setSingleLine();
        bindInfoEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Rebinding takes precedence over the type. The existing value is shown read-only, so the
        // user only confirms it with a code.
        if(isRebind){
            bindInfoEt.setText(oldBindInfo);
            bindInfoEt.setEnabled(false);
        }else if(TYPE_BIND_PHONE.equals(bindType)){
            bindInfoEt.setHint("请输入手机号");
        }else{
            bindInfoEt.setHint("请输入邮箱");
        }
        bindInfoEt.setHighlightColor(Color.TRANSPARENT);
        bindInfoEt.setBackgroundColor(Color.WHITE);
        bindInfoEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        formLayout.addView(bindInfoEt, bindInfoEtLayoutParams);

        /**绑定验证码文本框**/
        addFormLine(formLayout);
        // 验证码
        LayoutParams verCodeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout verCodeLayout = new LinearLayout(mActivity);
        verCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The row's weight sum of 6 is divided between the code input (weight 2) and the request
        // button (weight 4).
        verCodeLayout.setWeightSum(6f);
        LayoutParams verCodeEtLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dip_45);
        verCodeEtLayoutParams.weight = 2f;
        verCodeEt = new EditText(mActivity);
        verCodeEt.setSingleLine();
        verCodeEt.setHint("请输入验证码");
        verCodeEt.setHighlightColor(Color.TRANSPARENT);
        verCodeEt.setBackgroundColor(Color.WHITE);
        verCodeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        verCodeLayout.addView(verCodeEt, verCodeEtLayoutParams);
        // 获取验证码
        LayoutParams verCodeBtnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                dip_40);
        verCodeBtnLayoutParams.weight = 4f;
        verCodeBtnLayoutParams.setMargins(0, dip_3, dip_3, dip_3);
        verCodeBtn = new Button(mActivity);
        verCodeBtn.setText("获取验证码");
        verCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        verCodeBtn.setOnClickListener(this);
        verCodeLayout.addView(verCodeBtn, verCodeBtnLayoutParams);
        verCodeLayout.setBackgroundColor(Color.WHITE);
        formLayout.addView(verCodeLayout, verCodeLayoutParams);
        /**绑定验证码文本框**/
        if(!isRebind){
            addFormLine(formLayout);
            // 密码
            LayoutParams passwordEtLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    dip_45);
            passwordEt = new EditText(mActivity);
            passwordEt.setSingleLine();
            passwordEt.setHighlightColor(Color.TRANSPARENT);
            passwordEt.setBackgroundColor(Color.WHITE);
            passwordEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            formLayout.addView(passwordEt, passwordEtLayoutParams);
        }
        // 下一步按钮
        LayoutParams nextBtnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        nextBtnLayoutParams.topMargin = dip_15;
        nextBtnLayoutParams.bottomMargin = dip_15;
        submitBtn= new Button(mActivity);
        submitBtn.setOnClickListener(this);
        if(isRebind){
            submitBtn.setText("下一步");
        }else{
            submitBtn.setText("确定提交");
        }
        submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        submitBtn.setTextColor(Color.WHITE);
        submitBtn.setBackgroundColor(DKMConfigManager.CX_COLOR);
        formLayout.addView(submitBtn, nextBtnLayoutParams);

        mainLayout.addView(formLayout, formLayoutParams);

        return mainLayout;
    }

    /**
     * 表单分隔线
     *
     * @param formLayout
     */
    private void addFormLine(LinearLayout formLayout) {
        // A 1 dp light-gray strip that separates form rows and matches the outer background
        // colour.
        LinearLayout formLine = new LinearLayout(mActivity);
        formLine.setBackgroundColor(Color.LTGRAY);
        LayoutParams formLineLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, dip_1);
        formLayout.addView(formLine, formLineLayoutParams);
    }

    @Override
    public void onClick(View v) {
        // The phone or email check runs first for either button. This means the code-request
        // button also does nothing beyond a toast until a valid value is entered.
        String bindInfo=bindInfoEt.getText().toString();
        if(!checkBindInfo(bindInfo)){
            String bindTypeText="邮箱";
            if(TYPE_BIND_PHONE.equals(bindType)){
                bindTypeText="手机";
            }
            // The message names the field from bindType: "手机" for phone, otherwise "邮箱".
            ToastUtil.showToast(mActivity, "请输入正确的"+bindTypeText);
            return;
        }
        // On submit, the checks run in order: verification code, then password (only when not
        // rebinding). Each check shows its own toast and returns at the first failure.
        if (v == submitBtn) {
            String verCode=verCodeEt.getText().toString();
            if(StringUtils.isEmpty(verCode)){
                ToastUtil.showToast(mActivity, "请输入验证码");
                return;
            }
            if(!isRebind){
                String password=passwordEt.getText().toString();
                if(StringUtils.isEmpty(password)){
                    ToastUtil.showToast(mActivity, "请输入登录密码");
                    return;
                }
                StringUtils.isEmpty(oldBindInfo);
            }
        }
    }
    /**
     * Stores a verification code passed in from outside the fragment, in the oldVerCode field.
     */
    public void setOldVerCode(String code){
        this.oldVerCode=code;
    }
    
    /**
     * Returns false for empty input or a type other than phone or email. Otherwise it returns the
     * result of VerifyUtil.isPhone or VerifyUtil.isEmail for the configured type.
     */
    private boolean checkBindInfo(String info){
        boolean flag=false;
        if(!StringUtils.isEmpty(info)){
            if(TYPE_BIND_PHONE.equals(bindType)){
                flag=VerifyUtil.isPhone(info);
            }else if(TYPE_BIND_EMAIL.equals(bindType)){
                flag=VerifyUtil.isEmail(info);
            } 
        }
        return flag;
    }
}
