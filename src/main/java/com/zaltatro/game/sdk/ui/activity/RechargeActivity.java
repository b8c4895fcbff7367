/*
 * Runs the recharge screen: it confirms a registered account, shows either the payment-mode list
 * or the last used payment page, and routes every payment page's events through one listener. An
 * unregistered user on a working network is first registered as a temporary account on a
 * background message, and the result returns as a UI message that builds the view. With no user,
 * or no network, the user is sent to phone registration and the activity finishes. A shared mode
 * index from 0 to 5 picks the page, the Back behaviour and the tips text. The rechargeTipsShown
 * and isQuerying flags decide what Back does.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import android.support.v4.app.FragmentTransaction;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.listener.RegisterListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.EventDispatcher;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.PayModeMapper;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.dialog.TipsDialog;
import com.zaltatro.game.sdk.ui.recharge.AlipayRechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.CardRechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.CoinPayFragment;
import com.zaltatro.game.sdk.ui.recharge.MobilePayFragment;
import com.zaltatro.game.sdk.ui.recharge.QqPayFragment;
import com.zaltatro.game.sdk.ui.recharge.PayModeListFragment;
import com.zaltatro.game.sdk.ui.recharge.RechargeBaseFragment;
import com.zaltatro.game.sdk.ui.recharge.RechargeFragment;
import com.zaltatro.game.sdk.ui.recharge.ModifyPasswordFragment;
import com.zaltatro.game.sdk.ui.recharge.WechatPayFragment;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastUtil2;

import java.util.ArrayList;

/**
 * 充值界面，功能包括选择充值方式，充值(支付宝充值),充值其他方式等子界面
 */
public class RechargeActivity extends
        BaseCommonTitleFragmentActivity {
    //支付宝充值页面
    AlipayRechargeFragment alipayFragment;
    //微信支付页面
    WechatPayFragment wechatPayFragment;
    //qq钱包支付页面
    QqPayFragment qqPayFragment;
    //手机充值界面
    MobilePayFragment mobilePayFragment;
    //网银充值
    CardRechargeFragment bankPayFragment;
    //平台币支付页面
     CoinPayFragment coinPayFragment;
    /**
     * 充值界面列表
     */
    PayModeListFragment payModeListFragment;
    /**
     * 充值金额
     */
    private int fixedMoneyNum;
    /**
     * 充值金额是否固定
     */
    private boolean hasFixedMoney;
    /**
     * 是否显示充值提示
     */
    private boolean rechargeTipsShown;
    /**
     * 检测账号提示框
     */
    private ProgressDialog progressDialog;
    /**
     * Message codes: MSG_CHECK_USER starts the background account check, and the two outcome codes
     * tell handleUiMessage which result to act on.
     */
    private final int MSG_CHECK_USER = 0xa3;
    private final int MSG_USER_LOADED = 0xa4;
    private final int MSG_USER_ERROR = 0xa5;
    /**
     * 当前选择哪一种充值模式。默认0。
     */
    private int currentModeIndex = 0;
    /**
     * 是否是充值游币
     */
    private boolean isYoubiRecharge = false;

    /**
     * True while a payment page reports it is checking. onBackPressed then blocks Back with a
     * toast.
     */
    private boolean isQuerying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceIds.Layout.rechargeActivity;
        // A landscape orientation picks the landscape layout; any other value keeps the default
        // layout.
        if(SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            layoutId = ResourceIds.Layout.rechargeActivityLand;
        }
        setContentView(layoutId);
        // A missing extra gives -1, and hasFixedMoney is true only for a positive amount, so 0
        // also means no fixed amount.
        fixedMoneyNum = getIntent().getIntExtra("fixed_money_num", -1);
        isYoubiRecharge = getIntent().getBooleanExtra(
                "is_recharge_youbi", false);
        hasFixedMoney = (fixedMoneyNum > 0);

        //检查当前账号是否已经注册，未注册时先检测账号
        User currentUser = AccountManager.getInstance().getCurrentUser();
        // Each early return below leaves the view unbuilt: the check path builds it later in
        // handleUiMessage, and the register path finishes the activity.
        if (currentUser != null) {
            if (!currentUser.isRegistered()) {
                if (ContextUtil.isNetworkAvailable(this)) {
                    // The dialog cannot be dismissed by the user; handleUiMessage closes it when
                    // the check result arrives.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在检测支付安全环境，请稍候...");
                    progressDialog.show();
                    sendEmptyBackgroundMessage(MSG_CHECK_USER);
                    return;
                } else {
                    goToRegister();
                    return;
                }
            }
        } else {
            goToRegister();
            return;
        }
        // This line and the exchange-ratio refresh are reached only when the user is already
        // registered.
        initRechargeView();

        //刷新兑换比
        PayManager.refreshExchangeRatio();
    }

    /**
     * Needs the current user to be non-null, because initFragments reads its balance.
     */
    private void initRechargeView() {
        initFragments();
        if (isYoubiRecharge) {
            setCommonTitle("游币充值");
        } else {
            setCommonTitle(ResourceIds.Strings.rechargeTitle);
        }
        //上次选择的充值方式
        int lastModePos = PayManager.getSavedPayMode();
        //固定金额时不直接进入QQ钱包、网银、平台币支付，充值游币时不直接进入手机充值，此时显示支付方式选择界面
        if(lastModePos >= 0 && (!hasFixedMoney || (lastModePos!=2&&lastModePos!=2&&lastModePos!=4&&lastModePos!=5)) && (lastModePos!=3 || !isYoubiRecharge))
        {
            showPayModeFragment(lastModePos);
        }else
        {
            showPayModeList();
            // Reports 1 for a youbi recharge and 2 otherwise, the same code used by both
            // reportPayType calls.
            StatReporter.reportOptype(isYoubiRecharge?1:2);
        }

    }

    /**
     * Builds every payment page at once, so switching modes reuses the same instances and their
     * state.
     */
    private void initFragments() {
        alipayFragment = AlipayRechargeFragment.newInstance(fixedMoneyNum, isYoubiRecharge);
        wechatPayFragment = WechatPayFragment.newInstance(fixedMoneyNum, isYoubiRecharge);
        mobilePayFragment = MobilePayFragment.newInstance(fixedMoneyNum);
        bankPayFragment = CardRechargeFragment.newInstance(isYoubiRecharge);
        qqPayFragment = QqPayFragment.newInstance(isYoubiRecharge);
        coinPayFragment = CoinPayFragment.newInstance(isYoubiRecharge);
        // The recommendation is shown when a fixed amount fits the balance, or when there is no
        // fixed amount and the balance is positive. For example, a fixed amount of 30 with a
        // balance of 50 gives true, and 60 with a balance of 50 gives false.
        boolean showRecommond = (hasFixedMoney && fixedMoneyNum <= AccountManager.getInstance().getCurrentUser().getKubiNum() || !hasFixedMoney && AccountManager.getInstance().getCurrentUser().getKubiNum() > 0);
        payModeListFragment = PayModeListFragment.newInstance(showRecommond, fixedMoneyNum, isYoubiRecharge);
        //设置充值方式选择界面回调
        payModeListFragment.setModeSelectedListener(new PayModeListFragment.OnModeSelectedListener() {
            @Override
            public void onModeSelected(int mode) {
                // Picking mode 3 also clears the red-point flag, and the choice is reported with
                // event 401, separate from the 402 that showPayModeFragment reports.
                showPayModeFragment(mode);
                //选择手机充值后不再显示红点
                if (mode == 3 && PayManager.isRedPointShown()) {
                    PayManager.setRedPointShown(false);
                }
                StatReporter.reportPayType(401, isYoubiRecharge?1:2, PayModeMapper.convertMode(mode));
            }
        });
        //充值回调设置
        alipayFragment.setEventListener(payCallback);
        // All six pages share payCallback, so their events meet in one place.
        wechatPayFragment.setEventListener(payCallback);
        qqPayFragment.setEventListener(payCallback);
        mobilePayFragment.setEventListener(payCallback);
        bankPayFragment.setEventListener(payCallback);
        coinPayFragment.setEventListener(payCallback);
    }

    /**
     * Returning to the list clears rechargeTipsShown, so a later Back press takes the default
     * action instead of reopening the list.
     */
    private void showPayModeList() {
        hideSoftInput(this);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(ResourceIds.Id.rechargeContainer, payModeListFragment);
        // Commits allowing state loss, so the swap can run from callbacks even after the state has
        // been saved.
        ft.commitAllowingStateLoss();

        //隐藏充值提示
        getHelpMenu().hideRechargeTipsItem();
        rechargeTipsShown = false;

    }

    /**
     * 展开订单充值界面
     *
     * @param remoteOrderId 订单号
     * @param moneyNum      充值金额
     * @param rechargeMode  充值类型代号
     */
    private void showRechargeFragment(String remoteOrderId, int moneyNum,
                   int rechargeMode) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Each order gets a new fragment, which is wired to the shared payCallback.
        RechargeFragment fragment = RechargeFragment.newInstance(
                remoteOrderId, moneyNum, rechargeMode);
        fragment.setEventListener(payCallback);
        ft.replace(ResourceIds.Id.rechargeContainer, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 展开当前选中的充值页面
     *
     * @param modePosition 充值类型代号
     */
    private void showPayModeFragment(int modePosition) {
        // Stored so that onTipsDialogShow can later choose the matching tips text.
        currentModeIndex = modePosition;
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Indices 0 to 5 map to Alipay, WeChat, QQ wallet, mobile, bank card and platform coin.
        // Any other value commits an empty transaction but still reports the choice and shows the
        // tips item.
        if (currentModeIndex == 0) {
            ft.replace(ResourceIds.Id.rechargeContainer, alipayFragment);
        } else if (currentModeIndex == 1) {
            ft.replace(ResourceIds.Id.rechargeContainer, wechatPayFragment);
        } else if (currentModeIndex == 2) {
            ft.replace(ResourceIds.Id.rechargeContainer, qqPayFragment);
        } else if (currentModeIndex == 3) {
            ft.replace(ResourceIds.Id.rechargeContainer, mobilePayFragment);
        } else if (currentModeIndex == 4) {
            ft.replace(ResourceIds.Id.rechargeContainer, bankPayFragment);
        }else if(currentModeIndex == 5){
            ft.replace(ResourceIds.Id.rechargeContainer, coinPayFragment);
        }

        ft.commitAllowingStateLoss();
        StatReporter.reportPayType(402, isYoubiRecharge?1:2, PayModeMapper.convertMode(modePosition));
        //显示充值提示
        getHelpMenu().showRechargeTipsItem();
        // Marks a payment page as visible, so Back returns to the mode list.
        rechargeTipsShown = true;
    }

    /**
     * 账号错误，跳转到注册界面.
     */
    private void goToRegister() {
        showToast("为了您充值安全，请先注册成正式账号");
        //跳转注册界面
        Intent registerIntent = new Intent(RechargeActivity.this, RegisterByPhoneActivity.class);
        // Forwards the original fixed amount, defaulting to -1, so the registration screen gets
        // the same amount this screen received.
        registerIntent.putExtra("from_key", 2);
        registerIntent.putExtra("fixed_money_num", getIntent().getIntExtra("fixed_money_num", -1));
        // The activity finishes after starting registration, so Back from registration does not
        // return here.
        RechargeActivity.this.startActivity(registerIntent);
        //界面退出
        RechargeActivity.this.finish();
    }

    /**
     * 显示充值等待界面
     */
    public void showRechargeWait(int modePosition) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Replaces the container with the waiting page and clears isQuerying, so Back works again.
        ft.replace(ResourceIds.Id.rechargeContainer, ModifyPasswordFragment.newInstance());
        ft.commitAllowingStateLoss();
        isQuerying = false;
    }

    /**
     * 游币充值成功，跳转到充值成功界面
     */
    private void onYoubiRechargeSuccess(int rechargeMode, int rechargeValue) {
        // Credited amount = ratio for the mode and value × value × ratio base + bonus for the
        // value. For example, a ratio of 1.0, a value of 10, a base of 10 and a bonus of 5 give
        // 105.
        float kubiMoney = (float) (PayManager.getChargeRatio(PayModeMapper.convertMode(rechargeMode), rechargeValue) * rechargeValue);
        kubiMoney = kubiMoney * PayManager.getRatioBase() + PayManager.getBonusAmount(rechargeValue);
        // The balance refresh is started before moving to the success screen, and this activity
        // then finishes.
        AccountManager.getInstance().refreshKubiNum();
        startActivity(KubiRechargeSuccessActivity.getStartIntent(this, kubiMoney));
        finish();
    }

    /**
     * Driven by onPreferentialChanged; isQuerying is what onBackPressed reads.
     */
    public void setChecking(boolean isChecking) {
        if (isChecking) {
            // The title back button is hidden (View.INVISIBLE) while checking and shown again
            // (View.VISIBLE) after. The querying flag mirrors this state.
            setTitleBackVisibility(View.INVISIBLE);
            isQuerying = true;
        } else {
            setTitleBackVisibility(View.VISIBLE);
            isQuerying = false;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_USER:
                // One Message is filled by whichever registerTemp callback runs, then sent to the
                // UI side.
                final Message message = new Message();
                //用openId为临时用户注册
                User userData = AccountManager.getInstance().getCurrentUser();
                if (userData != null && !userData.isRegistered()) {
                    // The openId of the current user is used as the temporary account name.
                    String tempName = userData.getOpenId();
                    AccountManager.getInstance().registerTemp(tempName, new RegisterListener() {
                        @Override
                        public void onFailed(String msg, String code) {//临时用户注册失败
                            message.what = MSG_USER_ERROR;
                            message.obj = msg;
                        }

                        @Override
                        public void onRecommendNames(ArrayList<String> arrayList) {

                        }

                        @Override
                        public void onSuccess(User user) {
                            // The returned user is saved locally only when the game type is 0.
                            if (SdkCore.getGameType() == 0) {
                                AccountManager.getInstance().saveUserData(user);
                            }
                            //临时用户注册成功
                            message.what = MSG_USER_LOADED;
                            message.obj = user;
                        }

                    });
                    sendUiMessage(message);
                } else {
                    // A user who is missing or already registered goes down the error path, which
                    // leads to goToRegister.
                    message.what = MSG_USER_ERROR;
                    message.obj = "请先登录后再进入充值界面";
                    sendUiMessage(message);
                }
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Skips all handling once the activity is finishing, so no fragment change or redirect
        // happens after that.
        if (isFinishing())
            return;
        // The check dialog is closed before either outcome is handled, and the field is set to
        // null so later messages skip this step.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_USER_LOADED:
                Bundle bundle = new Bundle();
                User user = (User) msg.obj;
                bundle.putSerializable("extra_user", user);
                // Sends event 5 with the new user under "extra_user", then reports event 5.
                EventDispatcher.dispatch(5, bundle);
                //提交用户信息
                CodecUtils.notifyEvent(5);
                //临时用户注册后需提示用户修改密码
                AccountManager.getInstance().getCurrentUser().setNeedRemindModifyPsd(true);
                // Builds the view that onCreate skipped while the account was being checked.
                initRechargeView();
                break;
            case MSG_USER_ERROR:
                goToRegister();
                break;
        }
    }

    /**
     * Shared by the six payment pages and by each order page built in showRechargeFragment.
     */
    RechargeBaseFragment.RechargeEventListener payCallback = new RechargeBaseFragment.RechargeEventListener() {

        @Override
        public void onAccountClick() {
            showPayModeList();
        }

        @Override
        public void onRechargeSelected(int rechargeMode, int rechargeValue) {
            // A youbi recharge goes straight to the success screen and finishes, while any other
            // recharge shows the waiting page.
            if (isYoubiRecharge) {
                onYoubiRechargeSuccess(rechargeMode, rechargeValue);
            } else {
                showRechargeWait(rechargeMode);
            }
            // 记录充值方式选择
            PayManager.savePayMode(rechargeMode);
            // 隐藏充值提示
            getHelpMenu().hideRechargeTipsItem();
            rechargeTipsShown = false;
        }

        @Override
        public void onPreferentialChanged(boolean isChecking) {
            setChecking(isChecking);
        }

        @Override
        public void onPayRequested(String remoteOrderId, int rechargeValue,
                                   int rechargeMode) {
            // Clearing rechargeTipsShown means Back from the order page takes the default action
            // rather than returning to the mode list.
            showRechargeFragment(remoteOrderId, rechargeValue, rechargeMode);
            getHelpMenu().hideRechargeTipsItem();
            rechargeTipsShown = false;
        }

    };

    @Override
    public void onBackPressed() {
        // The order of checks matters: an active query always blocks Back, then an open payment
        // page returns to the list, and only otherwise does Back take its default action.
        if (isQuerying) {
            ToastUtil2.show("正在查询充值结果...");
        } else if (rechargeTipsShown) {
            showPayModeList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets only the fixed amount. "is_recharge_youbi" is left unset, so onCreate reads false and
     * treats it as a normal recharge.
     */
    public static Intent createIntent(Context context, int fixedMoneyNum) {
        Intent rechargeIntent = new Intent(context, RechargeActivity.class);
        rechargeIntent.putExtra("fixed_money_num", fixedMoneyNum);

        return rechargeIntent;
    }

    @Override
    protected int getPageType() {
        return 4;
    }

    @Override
    protected void onTipsDialogShow(TipsDialog dialog, int type) {
        // Only tips dialogs of type 3 get mode-specific text, chosen by the index stored in
        // showPayModeFragment; other types and indices leave the dialog unchanged.
        if(type==3){
            if(currentModeIndex==2){//QQ充值
                dialog.setTipsText(getResources().getString(ResourceIds.Strings.qqPayTips));
            }
            else if(currentModeIndex==0 || currentModeIndex==1){//支付宝充值或者微信支付
                dialog.setTipsText(context.getResources().getString(ResourceIds.Strings.alipayWechatPayTips));
            }else if(currentModeIndex==3){//手机充值
                dialog.setTipsText(getResources().getString(ResourceIds.Strings.mobilePayTips));
            }else if(currentModeIndex == 4){//银联充值
                dialog.setTipsText(getResources().getString(ResourceIds.Strings.bankPayTips));
            }else if(currentModeIndex == 5){//平台币支付页面
                dialog.setTipsText(getResources().getString(ResourceIds.Strings.coinPayTips));
            }
        }
    }

}
