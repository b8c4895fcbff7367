/*
 * Shows the page that follows a successful recharge, in one of three states: a reminder with the
 * account name, the current password and a field for a new password; a prompt to bind a phone; or
 * a plain enter-game button. Views are looked up in onActivityCreated, after onCreateView has
 * returned the inflated layout. A password change passes through three steps: the click listener
 * posts msgChangePassword with the trimmed text to the background handler, changePassword calls
 * AccountManager, and its callback posts msgPasswordChanged or msgPasswordFailed to the UI
 * handler, which toasts and, on success, broadcasts the back-to-game action.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.PasswordChangeCallback;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastUtil2;

/**
 * 充值成功后的修改密码页
 */
public class ModifyPasswordFragment extends BaseFragment {
    /**
     * Hosting activity, captured in onCreate; used to send broadcasts, start activities and
     * convert dip to pixels.
     */
    private Context context;
    private TextView nickNameTv, passwordTv, inputErrorTv;
    private EditText newPasswordEdit;
    private Button changePasswordButton, enterGameButton, bindPhoneButton;
    private LinearLayout remindLayout, bindPhoneLayout;
    /**
     * User captured once in onCreate and read by the click listener; initViews and changePassword
     * fetch the current user again instead.
     */
    private User user;
    private TextView successTv;
    /**
     * The background switch matches 160, and the UI switch matches 161 and 162.
     */
    private final int msgChangePassword = 160;
    private final int msgPasswordChanged = 161;
    private final int msgPasswordFailed = 162;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        user = AccountManager.getInstance().getCurrentUser();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already returned the layout by now, so findView can reach the views
        // that initViews looks up.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Portrait layout by default; only an exact SCREEN_ORIENTATION_LANDSCAPE from SdkCore
        // selects the landscape variant.
        int resid = ResourceIds.Layout.rechargeSuccess;
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            resid = ResourceIds.Layout.rechargeSuccessLand;
        }
        // Inflated without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(resid, null);
    }

    private void initViews() {
        remindLayout = (LinearLayout) findView(ResourceIds.Id.remindLayout);
        bindPhoneLayout = (LinearLayout) findView(ResourceIds.Id.bindPhoneLayout);
        passwordTv = (TextView) findView(ResourceIds.Id.passwordText);
        nickNameTv = (TextView) findView(ResourceIds.Id.nickNameText);
        inputErrorTv = (TextView) findView(ResourceIds.Id.inputErrorText);
        bindPhoneButton = (Button) findView(ResourceIds.Id.bindPhoneButton);
        changePasswordButton = (Button) findView(ResourceIds.Id.changePasswordButton);
        enterGameButton = (Button) findView(ResourceIds.Id.enterGameButton);
        newPasswordEdit = (EditText) findView(ResourceIds.Id.newPasswordEdit);
        successTv = (TextView) findView(ResourceIds.Id.successText);
        // One shared listener serves all three buttons and tells them apart by view id.
        bindPhoneButton.setOnClickListener(clickListener);
        changePasswordButton.setOnClickListener(clickListener);
        enterGameButton.setOnClickListener(clickListener);
        successTv.setText("恭喜主人，成功充值!");

        // The branches are checked in order, so a user who needs the reminder and also has no
        // bound phone sees only the reminder. A null user falls to the last branch.
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null && user.isNeedRemindModifyPsd()) {
            nickNameTv.setText("酷狗账号：" + user.getNickName());
            passwordTv.setText("密        码：" + user.getPassword());
            remindLayout.setVisibility(View.VISIBLE);
            // Clearing the flag on this User object makes a later pass through initViews with the
            // same object skip the reminder.
            user.setNeedRemindModifyPsd(false);
        } else if (user != null && TextUtils.isEmpty(user.getBindPhoneNum())) {
            bindPhoneLayout.setVisibility(View.VISIBLE);
            // Stat 407 is reported every time the bind-phone prompt is shown.
            StatReporter.reportStat(407);
        } else {
            remindLayout.setVisibility(View.GONE);
            // The bind-phone block is made INVISIBLE rather than GONE, with its height fixed at
            // 60dp, so it still takes up space above the relabelled enter-game button.
            bindPhoneLayout.getLayoutParams().height = CodecUtils.dipToPx(context, 60f);
            bindPhoneLayout.setVisibility(View.INVISIBLE);
            enterGameButton.setText("进入游戏");
        }
    }

    /**
     * Runs from the background handler. It uses the current user's nickname as the account name
     * and the stored password as the old one. The result returns only through the callback, which
     * posts a UI message so the toast and broadcast run in handleUiMessage; the failure text
     * passed to onFailed is not shown.
     */
    private void changePassword(String newPwd) {
        User user = AccountManager.getInstance().getCurrentUser();
        String userName = user.getNickName();
        String oldPwd = user.getPassword();
        AccountManager.getInstance().changePassword(userName, oldPwd, newPwd, new PasswordChangeCallback() {
            @Override
            public void onSuccess() {
                sendEmptyUiMessage(msgPasswordChanged);
            }

            @Override
            public void onFailed(String s) {
                sendEmptyUiMessage(msgPasswordFailed);
            }
        });
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case msgChangePassword:
                // msg.obj holds the trimmed new password that the click listener put there.
                changePassword((String) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The callback can arrive after the fragment has left its activity; returning early skips
        // both the base handler and this switch.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || !isAdded()) {
            return;
        }
        super.handleUiMessage(msg);
        switch (msg.what) {
            case msgPasswordChanged: {
                final Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
                // Sends the same broadcast as backToGame, then toasts the success.
                context.sendBroadcast(intent);
                ToastUtil2.show("密码修改成功");
            }
            break;
            case msgPasswordFailed: {
                ToastUtil2.show("修改密码失败");
            }
            break;
            default:
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.Id.bindPhoneButton) {
                // Stat 408 is reported on every tap, before choosing where to go.
                StatReporter.reportStat(408);
                // With no phone bound, PhoneBindFragment opens only when isSetKugouPsd is true;
                // otherwise SetLoginPasswordFragment opens first. With a phone already bound,
                // BindPhoneFragment opens.
                if (TextUtils.isEmpty(user.getBindPhoneNum())) {
                    if (AccountManager.getInstance().getCurrentUser().isSetKugouPsd()) {
                        context.startActivity(CommonSdkActivity.createIntent(context, PhoneBindFragment.class.getName(), ResourceIds.Misc.bindPhoneTitle));
                    } else {
                        startActivity(CommonSdkActivity.createIntent(getActivity(), SetLoginPasswordFragment.class.getName(), ResourceIds.Misc.setPasswordTitle));
                    }
                } else {
                    context.startActivity(CommonSdkActivity.createIntent(context, BindPhoneFragment.class.getName(), ResourceIds.Misc.bindPhoneTitle));
                }
            } else if (v.getId() == ResourceIds.Id.changePasswordButton) {
                // Because the text is trimmed, input of only spaces counts as empty and shows the
                // error text instead of sending a request.
                final String newPassword = newPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    inputErrorTv.setVisibility(View.VISIBLE);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = newPassword;
                    msg.what = msgChangePassword;
                    // The password change itself happens in handleBackgroundMessage, not in this
                    // click handler.
                    sendBackgroundMessage(msg);
                }

            } else {
                // Only three views use this listener, so this branch is the enter-game button.
                backToGame();
            }
        }
    };

    /**
     * Sends the same back-to-game broadcast that a successful password change sends.
     */
    private void backToGame() {
        final Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
        context.sendBroadcast(intent);
    }
}
