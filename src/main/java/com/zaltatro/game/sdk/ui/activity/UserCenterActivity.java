/*
 * Shows the signed-in player's account centre: name, coin balance, an unread-mail badge, a
 * discount label and an avatar, with entries that open mail, security, recharge, charge history,
 * user info, login and registration screens. onCreate takes the current user once, picks a
 * portrait or landscape layout, wires the views in initViews and, for registered users, fills in
 * the values and starts the avatar load. Later changes arrive as broadcasts that handleBroadcast
 * applies to the same views. Guests get a reduced layout and a dialog urging them to register.
 * Most entries first require a login password, else the set-password screen opens instead.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.SdkPaths;
import com.zaltatro.game.sdk.ui.dialog.AvatarPickDialog;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.recharge.AccountSecurityFragment;
import com.zaltatro.game.sdk.ui.recharge.SetLoginPasswordFragment;
import com.zaltatro.game.sdk.ui.widget.ToolBar;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ImageLoader;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * Is both the click listener for every entry row and the callback target of the avatar
 * ImageLoader.
 */
public class UserCenterActivity extends BaseCommonTitleFragmentActivity implements OnClickListener, ImageLoader.ImageLoadListener {

    /**
     * Captured once in onCreate, so it can go stale; several click and broadcast paths re-read
     * AccountManager instead of using it.
     */
    private User user;
    private TextView userNameText;// 用户昵称
    private TextView kubiNumText;// 酷币余额数字
    private TextView unreadBadgeText;
    private RelativeLayout userInfoLayout;// 用户信息item
    private RelativeLayout rechargeLayout;// 充值item
    private LinearLayout actionContainer;
    private LinearLayout guestPanel;
    private LinearLayout unregisteredTipLayout;
    private RelativeLayout promoLayout;
    private TextView youbiRatioText;
    private RelativeLayout mailLayout;
    private RelativeLayout securityLayout;
    private RelativeLayout switchAccountLayout;
    private RelativeLayout loginLayout;
    private RelativeLayout registerLayout;
    private RelativeLayout chargeHistoryLayout;
    private ImageView headIconView;
    private ImageLoader imageLoader;
    private AvatarPickDialog avatarPickDialog;
    private MessageDialog switchAccountDialog;
    /**
     * Id of the last mail message already subtracted from the badge; starts at 0, and since only
     * ids above 0 are accepted the first one always counts.
     */
    private int lastReadMailId;
    private MessageDialog registerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is built because initViews uses it to choose between the
        // registered and guest arrangement.
        user = AccountManager.getInstance().getCurrentUser();
        int layoutId = ResourceIds.Layout.user_center;
        // The portrait layout is the default; only an explicit landscape orientation swaps it.
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = ResourceIds.Layout.user_center_land;
        }
        // A zero id means the layout resource could not be resolved; then no view is looked up and
        // every view field stays null.
        if (layoutId != 0) {
            setContentView(layoutId);
            setCommonTitle(ResourceIds.Strings.user_center_title);
            setRightButtonVisibility(View.GONE);
            initViews();
            if (user != null && user.isRegistered()) {
                userNameText.setText(TextUtils.isEmpty(user.getUserName()) ? "" : user.getUserName());
                kubiNumText.setText(new StringBuilder(String.valueOf(user.getKubiNum())).append("游币").toString());
                updateUnreadBadge();
                // The loader is only created for registered users, so for guests loadImage and the
                // avatar reload in handleBroadcast do nothing.
                imageLoader = new ImageLoader();
                loadHeadIcon();
                if (PayManager.hasDiscount()) {
                    youbiRatioText.setText("(" + PayManager.getDiscountTitle() + ")");
                } else {
                    youbiRatioText.setText(" ");
                }
            }
        } else {
            showToast(ResourceIds.Strings.layout_missing_tip);
        }
        // Runs whether or not the layout was found, so guests always get the prompt.
        if (user == null || !user.isRegistered()) {
            showRegisterDialog();
        }
    }

    @Override
    public void setupActions(ArrayList<String> actions) {
        // Each action added here is one handleBroadcast below reacts to; an action missing from
        // this list is never delivered to it.
        super.setupActions(actions);
        actions.add("com.zaltatro.game.sdk.action_youbi_ratio_change");
        actions.add("com.zaltatro.game.sdk.action_read_one_email");
        actions.add("com.zaltatro.game.sdk.action_delete_one_unread_email");
        actions.add("com.zaltatro.game.sdk.action_update_bind_phone_success");
        actions.add("com.zaltatro.game.sdk.action_modify_head_success");
        actions.add("com.zaltatro.game.sdk.action_set_login_psd_success");
        actions.add("com.zaltatro.game.sdk.action_kubi_num_change");
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        // The null check covers the case where the layout failed to load and the view was never
        // found.
        if ("com.zaltatro.game.sdk.action_youbi_ratio_change".equals(action) && youbiRatioText != null) {
            if (PayManager.hasDiscount()) {
                youbiRatioText.setText("(" + PayManager.getDiscountTitle() + ")");
            } else {
                youbiRatioText.setText(" ");
            }
        } else if (action != null
                && ("com.zaltatro.game.sdk.action_read_one_email".equals(action) || "com.zaltatro.game.sdk.action_delete_one_unread_email"
                        .equals(action))) {
            // The badge text itself holds the count, so the decrement starts from what is on
            // screen rather than from the user object.
            CharSequence charSequence = unreadBadgeText.getText();
            int msgId = intent.getIntExtra("msg_id", -1);
            // Example: badge shows 3 and msg_id 7 arrives, so lastReadMailId becomes 7 and the
            // badge shows 2; a second broadcast with id 7 is ignored, as is any id of 0 or less or
            // a hidden badge with empty text.
            if (!TextUtils.isEmpty(charSequence) && msgId > 0 && lastReadMailId != msgId) {
                lastReadMailId = msgId;
                int num = Integer.valueOf(charSequence.toString());
                num--;
                // Writes the new count back to the shared user so other screens that read it agree
                // with the badge.
                AccountManager.getInstance().getCurrentUser().setUnreadmails(num);
                // At zero the badge is hidden rather than showing 0; its old text stays, so a
                // later update must set it again.
                if (num <= 0) {
                    unreadBadgeText.setVisibility(View.GONE);
                } else {
                    unreadBadgeText.setText(String.valueOf(num));
                }
            }
        } else if ("com.zaltatro.game.sdk.action_update_bind_phone_success".equals(action)) {
            // Reads a fresh user from AccountManager rather than the field, and keeps the old name
            // when the new one is empty.
            User user = AccountManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                userNameText.setText(user.getUserName());
            }
        } else if ("com.zaltatro.game.sdk.action_modify_head_success".equals(action) && user != null) {
            if (imageLoader != null) {
                imageLoader.clearCache();
            }
            loadHeadIcon();
        } else if ("com.zaltatro.game.sdk.action_kubi_num_change".equals(action) && user != null) {
            // Uses the user captured in onCreate, so the shown balance only changes if that same
            // object was updated.
            kubiNumText.setText(new StringBuilder(String.valueOf(user.getKubiNum())).append("游币").toString());
        } else if ("com.zaltatro.game.sdk.action_set_login_psd_success".equals(action) && user != null) {
            // After a login password is set the badge is recomputed from the stored unread count.
            updateUnreadBadge();
        }
    }

    /**
     * Prompt for trial-mode users; the cancel button only closes it, the OK button opens phone
     * registration with from_key 1.
     */
    private void showRegisterDialog() {
        registerDialog = new MessageDialog(this);
        registerDialog.setTitle("温馨提示");
        registerDialog.setMessage("尊敬的主人：\n您目前处于试玩模式，想要永久保存您的游戏记录，只要完成注册激活即可");
        registerDialog.setCancelText("知道了");
        registerDialog.setOkText("激活账号");
        registerDialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDialog.dismiss();
            }
        });
        registerDialog.setOkListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                registerDialog.dismiss();
                Intent intent = new Intent(UserCenterActivity.this, RegisterByPhoneActivity.class);
                intent.putExtra("from_key", 1);
                startActivity(intent);
            }
        });
        registerDialog.show();
    }

    /**
     * Warning shown before a guest switches account: here the cancel button is the one that
     * switches, while OK opens registration instead.
     */
    private void showSwitchAccountDialog() {
        switchAccountDialog = new MessageDialog(this);
        switchAccountDialog.setCloseVisibility(View.VISIBLE);
        switchAccountDialog.setTitle("温馨提示");
        switchAccountDialog.setMessage("尊敬的主人：\n您目前处于试玩模式，若切换账号，会丢失当前的游戏记录，建议注册并激活游戏账号，保存游戏记录！");
        switchAccountDialog.setCancelText("切换账号");
        switchAccountDialog.setOkText("激活账号");
        switchAccountDialog.setCancelListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // from_key 3 matches the value goToLogin uses for registered users; this activity
                // is then finished so it does not stay behind the login screen.
                Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                intent.putExtra("from_key", 3);
                startActivity(intent);
                UserCenterActivity.this.finish();
            }
        });
        switchAccountDialog.setOkListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the OK path dismisses the dialog explicitly; the switch path relies on
                // finishing the activity.
                switchAccountDialog.dismiss();
                Intent intent = new Intent(UserCenterActivity.this, RegisterByPhoneActivity.class);
                intent.putExtra("from_key", 1);
                startActivity(intent);
            }
        });
        switchAccountDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is dismissed so it does not outlive the activity window it was
        // attached to.
        super.onDestroy();
        if (avatarPickDialog != null && avatarPickDialog.isShowing()) {
            avatarPickDialog.dismiss();
        }
        if (switchAccountDialog != null && switchAccountDialog.isShowing()) {
            switchAccountDialog.dismiss();
        }
        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.dismiss();
        }
    }

    /**
     * The lint suppression covers View.setBackground, which requires API 16.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        guestPanel = (LinearLayout) findViewById(ResourceIds.Id.guest_panel);
        unregisteredTipLayout = (LinearLayout) findViewById(ResourceIds.Id.unregistered_tip_layout);
        userInfoLayout = (RelativeLayout) findViewById(ResourceIds.Id.user_info_layout);
        userInfoLayout.setOnClickListener(this);
        rechargeLayout = (RelativeLayout) findViewById(ResourceIds.Id.recharge_layout);
        rechargeLayout.setOnClickListener(this);
        actionContainer = (LinearLayout) findViewById(ResourceIds.Id.action_container);
        promoLayout = (RelativeLayout) findViewById(ResourceIds.Id.promo_layout);
        // An empty listener consumes taps on the promo area so they do not fall through to views
        // behind it.
        promoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拦截点击，不做处理
            }
        });
        userNameText = (TextView) findViewById(ResourceIds.Id.user_name_text);
        kubiNumText = (TextView) findViewById(ResourceIds.Id.kubi_num_text);
        unreadBadgeText = (TextView) findViewById(ResourceIds.Id.unread_badge_text);
        // Hidden until updateUnreadBadge finds a positive count.
        unreadBadgeText.setVisibility(View.GONE);
        youbiRatioText = (TextView) findViewById(ResourceIds.Id.youbi_ratio_text);
        mailLayout = (RelativeLayout) findViewById(ResourceIds.Id.mail_layout);
        headIconView = (ImageView) findViewById(ResourceIds.Id.head_icon_view);
        headIconView.setOnClickListener(this);
        registerLayout = (RelativeLayout) findViewById(ResourceIds.Id.register_layout);
        registerLayout.setOnClickListener(this);
        switchAccountLayout = (RelativeLayout) findViewById(ResourceIds.Id.switch_account_layout);
        switchAccountLayout.setOnClickListener(this);
        loginLayout = (RelativeLayout) findViewById(ResourceIds.Id.login_layout);
        // This is the only lookup that is null-checked, so a layout without this view still works;
        // every other lookup assumes the view exists.
        if (loginLayout != null) {
            loginLayout.setOnClickListener(this);
        }
        chargeHistoryLayout = (RelativeLayout) findViewById(ResourceIds.Id.charge_history_layout);
        chargeHistoryLayout.setOnClickListener(this);
        // Charge history is hidden when the SDK is configured to hide the pay module.
        if (SdkCore.isNeedHidePayModule()) {
            chargeHistoryLayout.setVisibility(View.GONE);
        }
        securityLayout = (RelativeLayout) findViewById(ResourceIds.Id.security_layout);
        securityLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
        // Registered users only lose the guest tip; guests get the tip while the promo, guest
        // panel and action container background go and the container shrinks to its content
        // height.
        if (user != null && user.isRegistered()) {
            unregisteredTipLayout.setVisibility(View.GONE);
        } else {
            actionContainer.setBackground(null);
            // The existing params are reused so other layout settings of the container are kept
            // and only the height changes.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionContainer.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            actionContainer.setLayoutParams(params);
            promoLayout.setVisibility(View.GONE);
            guestPanel.setVisibility(View.GONE);
            unregisteredTipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so each row must be the exact instance stored by
        // initViews.
        if (v == registerLayout) {
            Intent intent = new Intent(this, RegisterByPhoneActivity.class);
            startActivity(intent);
        } else if (v == mailLayout) {
            User user = AccountManager.getInstance().getCurrentUser();
            // With unread mail, the user is marked as reminded and the toolbar is told to refresh
            // before the mail screen opens.
            if (user != null && user.getUnreadmails() > 0) {
                user.setUnreadMailReminded(true);
                ToolBar.createAndSendUpdateIntent(this);
            }
            if (user == null) {
                return;
            }
            // Mail, security and user info all open only after a login password exists; otherwise
            // the set-password screen opens first.
            if (user.isSetKugouPsd()) {
                Intent intent = new Intent(this, MessageListActivity.class);
                startActivity(intent);
            } else {
                startActivity(CommonSdkActivity.createIntent(this, SetLoginPasswordFragment.class.getName(), ResourceIds.Strings.set_login_password_title));
            }
        } else if (v == securityLayout) {
            User user = AccountManager.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
            if (user.isSetKugouPsd()) {
                startActivity(CommonSdkActivity.createIntent(this, AccountSecurityFragment.class.getName(), ResourceIds.Strings.account_security_title));
            } else {
                startActivity(CommonSdkActivity.createIntent(this, SetLoginPasswordFragment.class.getName(), ResourceIds.Strings.set_login_password_title));
            }
        } else if (v == rechargeLayout) {
            Intent intent = new Intent(this, RechargeActivity.class);
            // The extra asks the recharge screen to open in coin recharge mode.
            intent.putExtra("is_recharge_youbi", true);
            startActivity(intent);
        } else if (v == chargeHistoryLayout) {
            User user = AccountManager.getInstance().getCurrentUser();
            // Example: no user leads to the toast; a user with a password but not registered also
            // gets the toast; a registered user with a password opens history; a user without a
            // password is sent to set one.
            if (user == null || user.isSetKugouPsd()) {
                if (user != null && user.isRegistered()) {
                    Intent intent = new Intent(this, ChargeHistoryActivity.class);
                    startActivity(intent);
                } else {
                    showToast("非正式帐号，不能查看消费记录");
                }
            } else {
                startActivity(CommonSdkActivity.createIntent(this, SetLoginPasswordFragment.class.getName(), ResourceIds.Strings.set_login_password_title));
            }
        } else if (v == userInfoLayout) {
            User user = AccountManager.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }
            if (user.isSetKugouPsd()) {
                Intent intent = new Intent(this, UserInfoActivity.class);
                startActivity(intent);
            } else {
                startActivity(CommonSdkActivity.createIntent(this, SetLoginPasswordFragment.class.getName(), ResourceIds.Strings.set_login_password_title));
            }
        } else if (v == switchAccountLayout) {
            goToLogin();
        } else if (v == loginLayout) {
            goToLogin();
        }
    }

    /**
     * Registered users go straight to login with from_key 3, while this activity stays open;
     * guests see the dialog warning that trial records would be lost.
     */
    private void goToLogin() {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null && user.isRegistered()) {
            Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
            intent.putExtra("from_key", 3);
            startActivity(intent);
        } else {
            showSwitchAccountDialog();
        }
    }

    /**
     * 加载头像
     */
    private void loadHeadIcon() {
        // The cache file name is the encoded URL appended to the image cache directory, so each
        // distinct URL gets its own file.
        String imageUrl = user.getHeadIconUrl();
        String savePath = new StringBuilder(String.valueOf(SdkPaths.IMAGE_CACHE_DIR)).append(
                CodecUtils.encode(imageUrl)).toString();
        loadImage(imageUrl, savePath);
    }

    /**
     * 刷新未读消息小红点的显示
     */
    private void updateUnreadBadge() {
        // Reads the count from the field user, so it reflects whatever that object holds at call
        // time.
        int unreadMailsNum = user.getUnreadmails();
        if (unreadMailsNum > 0) {
            unreadBadgeText.setText(new StringBuilder(String.valueOf(unreadMailsNum)).toString());
            unreadBadgeText.setVisibility(View.VISIBLE);
        } else {
            unreadBadgeText.setVisibility(View.GONE);
        }
    }

    /**
     * The key is not checked because only the avatar is loaded here; a null bitmap leaves the
     * current image in place.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String key) {
        if (bitmap != null) {
            headIconView.setImageBitmap(bitmap);
        }
    }

    private void loadImage(String imageUrl, String savePath) {
        if (imageLoader != null) {
            // The URL is passed as both source and cache key, which is why clearCache is needed
            // before reloading a changed avatar.
            imageLoader.load(this, imageUrl, imageUrl, savePath, this);
        }
    }
}
