/*
 * Lets the current user recharge by typing an amount and picking one of two pay modes, then
 * reports the outcome and closes with a result. A submit click checks the amount and posts a
 * message to handleBackgroundMessage. In mode 0 that handler asks AliPayTask for an order, and
 * handleUiMessage relays a usable reply back to the background handler, which calls
 * PayManager.payByAlipay. In mode 1 a card charge goes to PayManager.startUPPay, and its outcome
 * returns through onActivityResult. The fields amount, payMode and orderId are shared by both
 * handlers, so amount is refreshed by validateAmount just before any submit message is posted.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.listener.AliPayListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.EventDispatcher;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.CardCharge;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.task.AliPayTask;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.dialog.OptionListDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class NoKubiRechargeActivity extends BaseCommonTitleFragmentActivity {
    EditText amountEdit;
    /**
     * Exchange text for the current pay type and amount, recomputed by refreshAmountText and
     * returned as the result extra by finishWithResult.
     */
    String amountDescription;
    LinearLayout panelLayout;
    private TextView payModeView;
    private TextView payDescView;
    private LoadingView loadingView;

    /**
     * Request code given to PayManager.startUPPay; onActivityResult reads only results under this
     * code as a pay result, and any other code cancels and finishes.
     */
    private final int requestCodePay = 100;

    /**
     * Codes matched in handleUiMessage and handleBackgroundMessage; the mode 0 submit posts the
     * literal 1001, which none of these fields hold.
     */
    private final int msgChargeSuccess = 1002;
    private final int msgChargeFailed = 1003;
    private final int msgShowLoading = 1004;
    private final int msgStartCarCharge = 1005;
    private final int msgHideLoadingAfterResult = 1006;
    private final int msgRechargeOk = 1007;
    private final int msgRechargeError = 1008;
    private final int msgBackgroundRecharge = 1009;

    /**
     * 0 selects the type-29 request path and 1 the type-48 card path; set from the option dialog's
     * selected index.
     */
    int payMode = 0;
    int amount = 0;
    int retryCount = 0;
    boolean paying = false;
    boolean canSubmit = true;
    /**
     * Replaced by a fresh SdkCore.createOrderId() on each request, so onActivityResult reports the
     * order id of the latest card request.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId;
        // Landscape gets its own layout; any other orientation value falls back to the portrait
        // layout.
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = ResourceIds.Layout.noKubiRechargeLandscape;
        } else {
            layoutId = ResourceIds.Layout.noKubiRechargePortrait;
        }
        setContentView(layoutId);
        initViews();
    }

    private void initViews() {
        setCommonTitle("");
        loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);

        TextView userNameTextView = (TextView) findViewById(ResourceIds.Id.currentAccountText);
        userNameTextView.setText(Html.fromHtml("<font color=#ff666666>当前账号：</font><font color=#fd9526>"
                + AccountManager.getInstance().getDisplayName() + "</font>"));

        TextView kubiTextView = (TextView) findViewById(ResourceIds.Id.kubiBalanceText);
        kubiTextView.setText(Html.fromHtml("<font color=#666666>游币余额：</font><font color=#FE8E35>"
                + AccountManager.getInstance().getCurrentUser().getKubiNum() + ""));

        TextView gameTextView = (TextView) findViewById(ResourceIds.Id.gameNameText);
        gameTextView.setText("<" + CodecUtils.getGameName(this) + "");

        payDescView = (TextView) findViewById(ResourceIds.Id.payDescText);
        // The starting description matches the default payMode 0, which uses charge type 29.
        payDescView.setText(PayManager.getRatioDescription(29, false));

        payModeView = (TextView) findViewById(ResourceIds.Id.payModeText);
        payModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayModeDialog();
            }
        });

        amountEdit = (EditText) findViewById(ResourceIds.Id.amountEdit);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps amount in step with the field so the exchange text follows typing; an
                // empty field counts as 0, and Integer.parseInt throws NumberFormatException on
                // text that is not a plain int, such as eleven digits.
                if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                    amount = 0;
                } else {
                    amount = Integer.parseInt(amountEdit.getText().toString().trim());
                }
                refreshAmountText();
            }
        });

        Button summitButton = (Button) findViewById(ResourceIds.Id.submitButton);
        summitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });

        Button finishBtn = (Button) findViewById(ResourceIds.Id.finishButton);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finish button always broadcasts the back-to-game action before closing,
                // unlike the back key, which does so only while the panel is visible.
                sendBackToGameBroadcast();
                finish();
            }
        });

        panelLayout = (LinearLayout) findViewById(ResourceIds.Id.panelLayout);
        // Computes the starting description for amount 0 before any typing.
        refreshAmountText();
    }

    /**
     * Broadcasts the fixed back-to-game action; used by the finish button and by both back
     * handlers while the panel is visible.
     */
    private void sendBackToGameBroadcast() {
        Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
        sendBroadcast(intent);
    }

    /**
     * Hides the loading view and ends the activity with result code 1002 and amountDescription as
     * an extra; reached from msgChargeSuccess and from a card pay_result of 1.
     */
    private void finishWithResult() {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("", amountDescription);
        setResult(1002, intent);
        finish();
    }

    /**
     * payMode 1 maps to charge type 48, and any other value maps to 29; for example, payMode 0
     * gives 29.
     */
    private int getPayType() {
        int type = 29;
        if (payMode == 1) {
            type = 48;
        }
        return type;
    }

    /**
     * Uses the pay type for the current mode, so the text depends on both payMode and amount.
     */
    private void refreshAmountText() {
        amountDescription = PayManager.getExchangeText(getPayType(), amount);
    }

    /**
     * After validation the request is posted as a background message chosen by payMode, so the
     * network or pay call does not run inside the click handler.
     */
    private void submitRecharge() {
        if (!validateAmount()) {
            showToast("");
        } else if (payMode == 0) {
            sendEmptyBackgroundMessage(1001);
        } else if (payMode == 1) {
            sendEmptyBackgroundMessage(msgStartCarCharge);
        }
    }

    /**
     * Re-reads the field and stores it in amount, returning true only for a positive value; "0" or
     * "-5" shows a toast and returns false, and an empty field returns false without a toast here.
     */
    private boolean validateAmount() {
        boolean ok = false;
        if (!TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
            amount = Integer.parseInt(amountEdit.getText().toString().trim());
            if (amount <= 0) {
                showToast("");
            } else {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Opens a two-option list preselected at payMode; the chosen index becomes payMode and
     * switches the ratio description between types 29 and 48.
     */
    private void showPayModeDialog() {
        OptionListDialog dialog = new OptionListDialog(this);
        ArrayList<String> options = new ArrayList<String>();
        dialog.setSelectedIndex(payMode);
        dialog.setTitle("请选择充值方式");
        options.add("");
        options.add("");
        dialog.addOptions(options);
        dialog.setItemListener(new OptionListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(String option, int index) {
                payMode = index;
                if (payMode == 0) {
                    payDescView.setText(PayManager.getRatioDescription(29, false));
                } else {
                    payDescView.setText(PayManager.getRatioDescription(48, false));
                }
                payModeView.setText(option);
            }
        });
        dialog.show();
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // Loading is shown through a UI message first, because this handler goes on to
                // make the blocking request.
                sendEmptyUiMessage(msgShowLoading);
                requestKubiCharge();
                break;
            case msgStartCarCharge:
                sendEmptyUiMessage(msgShowLoading);
                startCarRecharge("");
                break;
            case msgBackgroundRecharge: //在后台启动充值
                // msg.obj holds the order info string from requestKubiCharge, passed on unchanged
                // by the msgRechargeOk branch.
                PayManager.payByAlipay(this, (String) msg.obj, payCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Drops UI messages once the activity is finishing or destroyed, so no dialog or view
        // update runs on a closing screen; Activity.isDestroyed needs API level 17 or higher.
        if (isFinishing() || this.isDestroyed()) {
            return;
        }
        switch (msg.what) {
            case msgChargeSuccess:
                finishWithResult();
                break;
            case msgChargeFailed:
                hideLoading();
                // Only errorMsg is read from the listener's Bundle; statusCode is carried but not
                // used here.
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String errorMsg = bundle.getString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showErrorDialog(errorMsg);
                    }
                }
                break;
            case msgRechargeOk:
                // A successful order reply is handed back to the background handler as
                // msgBackgroundRecharge, carrying the same info string.
                Message ok = Message.obtain();
                ok.what = msgBackgroundRecharge;
                ok.obj = msg.obj;
                sendBackgroundMessage(ok);
                break;
            case msgRechargeError:
                // Any error text is shown in a dialog before the loading view is hidden, and the
                // user stays on the form to retry.
                final String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    showErrorDialog(errorMsg);
                }
                hideLoading();
                break;
            case msgShowLoading:
                // Hides the keyboard so it does not cover the loading view.
                hideSoftInput(this);
                showLoading();
                break;
            case msgHideLoadingAfterResult:
                hideLoading();
                break;
            default:
                break;
        }

    }

    private void showLoading() {
        loadingView.setText("充值中，请稍候!");
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Single-button dialog with the fixed failure title; OK only dismisses it.
     */
    private void showErrorDialog(String tips) {
        final MessageDialog failedDialog = new MessageDialog(this);
        failedDialog.setTitle(ResourceIds.StringRes.rechargeFailed);
        failedDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
        failedDialog.setCancelButtonVisibility(View.GONE);
        failedDialog.setMessageGravity(Gravity.CENTER);
        failedDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
        failedDialog.show();
    }

    /**
     * Builds a type-29 direct-charge order and calls requestAliPay synchronously, then maps the
     * reply to one UI message. An ok and successful reply with result code "0" and non-empty
     * result text gives msgRechargeOk with that text. A successful reply with any other code gives
     * msgRechargeError with the result text, and an unsuccessful one gives msgRechargeError with
     * the prompt.
     */
    private void requestKubiCharge() {
        ChargeOrder requestParams = new ChargeOrder();
        orderId = SdkCore.createOrderId();
        User user = AccountManager.getInstance().getCurrentUser();
        requestParams.setUserName(user.getUserName());
        requestParams.setChargeType(29);
        // For example, an amount of 12 becomes 1200; int arithmetic wraps for amounts above
        // 21474836.
        requestParams.setMoney(amount * 100); //金额的单位是 分
        requestParams.setDirectCharge(1);
        requestParams.setOutOrderId(orderId);
        requestParams.setRole(SdkCore.getRoleName());
        requestParams.setServerId(SdkCore.getServerId());
        requestParams.setExtension1(SdkCore.getExtension1());
        AliPayTask httpTask = new AliPayTask();
        AliPayTask.AliPayResult response = httpTask.requestAliPay(requestParams);
        Message msg = Message.obtain();
        if (response != null && response.isOk()) {
            if (response.isSuccess()) {
                if ("0".equals(response.getResultCode()) && !TextUtils.isEmpty(response.getResultMsg())) {
                    final String info = response.getResultMsg();
                    msg.what = msgRechargeOk;
                    msg.obj = info;
                } else { //充值失败
                    msg.what = msgRechargeError;
                    msg.obj = response.getResultMsg();
                }
            } else {
                msg.what = msgRechargeError;
                msg.obj = response.getPrompt();
            }
        } else {
            // A null or not-ok response gives msgRechargeError with no text, so no dialog opens
            // and only the loading view is hidden.
            msg.what = msgRechargeError;
            msg.obj = "";
        }
        sendUiMessage(msg);
    }

    /**
     * Builds a type-48 card charge with directCharge 0 and the given card type (empty when called
     * from the background handler), marks paying, and launches the pay screen, whose outcome
     * arrives in onActivityResult under requestCodePay.
     */
    private void startCarRecharge(String carType) {
        paying = true;
        CardCharge requestParams = new CardCharge();
        orderId = SdkCore.createOrderId();
        User user = AccountManager.getInstance().getCurrentUser();
        requestParams.setUserName(user.getUserName());
        requestParams.setChargeType(48);
        requestParams.setMoney(amount * 100); //金额的单位是 分
        requestParams.setDirectCharge(0);
        requestParams.setOutOrderId(orderId);
        requestParams.setRole(SdkCore.getRoleName());
        requestParams.setServerId(SdkCore.getServerId());
        requestParams.setExtension1(SdkCore.getExtension1());
        requestParams.setCardType(carType);
        PayManager.startUPPay(this, requestCodePay, requestParams);
    }

    /**
     * Listener for payByAlipay: each outcome clears paying and becomes a UI message, with success
     * going to msgChargeSuccess and failure going to msgChargeFailed with errorMsg and statusCode
     * in a Bundle.
     */
    AliPayListener payCallback = new AliPayListener() {
        @Override
        public void onPaySuccess() {
            paying = false;
            Message msg = new Message();
            msg.what = msgChargeSuccess;
            sendUiMessage(msg);
        }

        @Override
        public void onPayFailed(String errorMsg, String statusCode) {
            paying = false;
            //发送错误通知
            Message msg = new Message();
            msg.what = msgChargeFailed;
            Bundle bundle = new Bundle();
            bundle.putString("errorMsg", errorMsg);
            bundle.putString("statusCode", statusCode);
            msg.setData(bundle);
            sendUiMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears paying and hides loading for every result before checking it, so a cancelled or
        // empty result also returns the user to the form.
        paying = false;
        sendEmptyUiMessage(msgHideLoadingAfterResult);
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case requestCodePay: {
                Intent valueIntent = data;
                Bundle extras = valueIntent.getExtras();
                // pay_result 1 closes with the result and dispatches event 6 with order id, amount
                // and pay fields; 2 and 3 show result_description if present; 0 and other codes do
                // nothing.
                int code = extras.getInt("pay_result", 0);
                String resultMsg = valueIntent.getStringExtra("result_description");
                switch (code) {
                    case 0:
                        break;
                    case 1:
                        // finish() only schedules teardown, so the event dispatch below still runs
                        // after finishWithResult.
                        finishWithResult();
                        Bundle b = new Bundle();
                        b.putString("orderid", orderId);
                        b.putInt("optype", 2);
                        b.putInt("paytype", 0);
                        b.putInt("paymoney", amount);
                        EventDispatcher.dispatch(6, b);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(resultMsg)) {
                            showErrorDialog(resultMsg);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(resultMsg)) {
                            showErrorDialog(resultMsg);
                        }
                        break;
                }
                break;
            }
            default: {
                // Results under any other request code cancel this screen as a whole.
                setResult(RESULT_CANCELED);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onTitleBackClick() {
        // While the panel is visible, the title back button returns to the game through the
        // broadcast; otherwise the base class handles it.
        if (panelLayout.getVisibility() == View.VISIBLE) {
            sendBackToGameBroadcast();
            finish();
        } else {
            super.onTitleBackClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors onTitleBackClick for the device back key.
        if (panelLayout.getVisibility() == View.VISIBLE) {
            sendBackToGameBroadcast();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
