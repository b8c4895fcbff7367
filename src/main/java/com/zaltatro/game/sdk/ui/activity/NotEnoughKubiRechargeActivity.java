/*
 * Lets a logged-in user cover an order worth more than their kubi balance. It shows the balance
 * and the cash shortfall, takes the shortfall through Alipay or carrier small-amount payment, and
 * then charges the full order value in kubi. Button handlers post to the base class's background
 * queue, which requests orders and starts payments. Results come back through listener callbacks
 * or onActivityResult and are posted to the UI queue, which updates views and sends the next step.
 * A successful cash payment is what sends msgStartKubiCharge, and only a successful kubi charge
 * dispatches the charge event, refreshes the balance and closes the screen with a result.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.AliPayListener;
import com.zaltatro.game.sdk.listener.KubiPayListener;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.EventDispatcher;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.CardCharge;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.entity.PaymentOrder;
import com.zaltatro.game.sdk.task.AliPayTask;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.dialog.OptionListDialog;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class NotEnoughKubiRechargeActivity extends BaseCommonTitleFragmentActivity {

    /**
     * Request code for the carrier payment screen; onActivityResult parses pay results only when
     * they carry this code.
     */
    private final int requestCodePay = 10000;

    /**
     * What-codes shared by the UI and background queues; the Alipay order step uses the literal
     * 1001 instead of a constant, and msgOrderSuccess is also the result code handed back to the
     * caller in finishWithResult.
     */
    private final int msgOrderSuccess = 1002;
    private final int msgOrderFailed = 1003;
    private final int msgShowLoading = 1004;
    private final int msgStartCarrierPay = 1005;

    private final int msgKubiChargeSuccess = 1009;
    private final int msgKubiChargeFailed = 1010;
    private final int msgStartKubiCharge = 1011;
    private final int msgHideLoading = 1012;
    private final int msgPayUrlReady = 1013;
    private final int msgPayRequestError = 1014;
    private final int msgOpenPayPage = 1015;


    /**
     * Set straight from the index picked in the pay type dialog; submitPayment ignores any value
     * other than 0 or 1, and the value is also reported as "paytype" in the charge event.
     */
    int payType = 0;//0支付宝支付，1小额支付

    /**
     * Order value in yuan from the "order_value" extra, 0 when absent; it sets both the cash
     * shortfall and the kubi amount charged afterwards.
     */
    int payAmount = 0;

    RelativeLayout detailLayout;
    ImageView arrowImage;
    LinearLayout kubiPanel;
    private TextView otherPayView;
    private LoadingView loadingView;
    int pendingState = 0;
    boolean isActive = true;
    /**
     * Replaced by a fresh SdkCore order id each time a cash payment is requested, then reported as
     * "orderid" in the charge-success event.
     */
    private String orderId = "";
    private String resultExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId;
        // Landscape layout only when the SDK orientation is exactly SCREEN_ORIENTATION_LANDSCAPE;
        // every other value gets the portrait layout.
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = ResourceIds.Layout.not_enough_kubi_recharge_land;
        } else {
            layoutId = ResourceIds.Layout.not_enough_kubi_recharge;
        }
        setContentView(layoutId);
        // Read before initViews because the labels and calculatePayValue depend on payAmount.
        payAmount = getIntent().getIntExtra("order_value", 0);
        initViews();
    }

    /**
     * Fills the labels from the current user and payAmount, so a user must be logged in before
     * this screen opens: getCurrentUser is dereferenced directly here.
     */
    private void initViews() {
        setCommonTitle("");
        loadingView = (LoadingView) findViewById(ResourceIds.Id.loading_view);
        TextView userNameTextView = (TextView) findViewById(ResourceIds.Id.user_name_text);
        userNameTextView.setText(Html.fromHtml("<font color=#ff666666>当前账号：</font><font color=#fd9526>" +
                AccountManager.getInstance().getDisplayName() + "</font>"));
        TextView orderTextView = (TextView) findViewById(ResourceIds.Id.order_text);
        orderTextView.setText(Html.fromHtml("<font color=#666666>支付金额：</font><font color=#f32525>" + payAmount + "元</font>"));
        TextView orderAmountTextView = (TextView) findViewById(ResourceIds.Id.order_amount_text);
        orderAmountTextView.setText("" + payAmount + "");
        TextView gameTextView = (TextView) findViewById(ResourceIds.Id.game_name_text);
        gameTextView.setText("<" + CodecUtils.getGameName(this) + "");
        TextView kubiRemainTextView = (TextView) findViewById(ResourceIds.Id.kubi_remain_text);
        kubiRemainTextView.setText(Html.fromHtml("<font color=#666666>游币余额</font><font color=#f32525>" +
                AccountManager.getInstance().getCurrentUser().getKubiNum() + "</font><font color=#FE8E35>游币</font>"
        ));
        TextView kubiRechargeTextView = (TextView) findViewById(ResourceIds.Id.kubi_recharge_text);
        kubiRechargeTextView.setText(Html.fromHtml("<font color=#666666>支付</font><font color=#f32525>" +
                AccountManager.getInstance().getCurrentUser().getKubiNum() + "</font><font color=#666666>游币</font>"
        ));
        // With a zero or negative balance the "pay with kubi" line is hidden and only the cash
        // part stays on screen.
        if (AccountManager.getInstance().getCurrentUser().getKubiNum() <= 0) {
            kubiRechargeTextView.setVisibility(View.GONE);
        }
        // Shows the cash shortfall from calculatePayValue, the same value later charged by
        // requestPayOrder or requestCarrierPay.
        TextView otherRechargeValueTextView = (TextView) findViewById(ResourceIds.Id.other_recharge_value_text);//支付金额
        otherRechargeValueTextView.setText(Html.fromHtml("<font color=#666666>支付</font><font color=#f32525>" +
                calculatePayValue() + "</font><font color=#666666>元</font>"));
        detailLayout = (RelativeLayout) findViewById(ResourceIds.Id.detail_layout);
        arrowImage = (ImageView) findViewById(ResourceIds.Id.arrow_image);
        RelativeLayout gameInfoLayout = (RelativeLayout) findViewById(ResourceIds.Id.game_info_layout);
        // Each tap flips the detail panel between shown and hidden and swaps the arrow icon to
        // match.
        gameInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    detailLayout.setVisibility(View.GONE);
                    arrowImage.setImageResource(ResourceIds.StringRes.arrow_collapsed);
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(ResourceIds.StringRes.arrow_expanded);
                }
            }
        });
        otherPayView = (TextView) findViewById(ResourceIds.Id.other_pay_text);
        otherPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayTypeDialog();
            }
        });
        Button summitButton = (Button) findViewById(ResourceIds.Id.submit_button);
        summitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });
        // Notifies the game through the back-to-game broadcast before closing, the same pair of
        // steps the back handlers use while the kubi panel is visible.
        Button finishBtn = (Button) findViewById(ResourceIds.Id.finish_button);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBackToGame();
                finish();
            }
        });
        kubiPanel = (LinearLayout) findViewById(ResourceIds.Id.kubi_panel);
    }

    /**
     * Only sends the broadcast; callers close the screen themselves afterwards.
     */
    private void sendBackToGame() {
        Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
        sendBroadcast(intent);
    }

    /**
     * Last step of a successful kubi charge: hides the spinner, returns msgOrderSuccess as the
     * result code with resultExtra under an empty key, and closes.
     */
    private void finishWithResult() {
        hideLoadingView();

        Intent intent = new Intent();
        intent.putExtra("", resultExtra);
        setResult(msgOrderSuccess, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hidden before any check so that every return from the payment screen, including a cancel
        // or missing data, clears the spinner shown by msgShowLoading.
        sendEmptyUiMessage(msgHideLoading);
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case requestCodePay:
                Bundle bundle = data.getExtras();
                // A pay_result of 1 goes straight to the kubi charge; 2 and 3 show the description
                // only when it is non-empty; any other value, including the default 0 when the
                // extra is missing, is ignored and the screen stays open.
                int result = bundle.getInt("pay_result", 0);
                String resultString = data.getStringExtra("result_description");
                switch (result) {
                    case 1:
                        sendEmptyBackgroundMessage(msgStartKubiCharge);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(resultString)) {
                            showFailedDialog(resultString);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(resultString)) {
                            showFailedDialog(resultString);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // A result for any other request code cancels and closes this screen.
            default:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Both paths run on the background queue; payType 0 uses code 1001, which
     * handleBackgroundMessage routes to requestPayOrder.
     */
    private void submitPayment() {
        if (payType == 0) {
            sendEmptyBackgroundMessage(1001);
        } else if (payType == 1) {
            sendEmptyBackgroundMessage(msgStartCarrierPay);
        }
    }

    /**
     * Preselects the current payType and stores the chosen index as payType, so the option order
     * must match the 0/1 mapping in submitPayment.
     */
    private void showPayTypeDialog() {
        OptionListDialog dialog = new OptionListDialog(this);
        ArrayList<String> options = new ArrayList<String>();
        dialog.setSelectedIndex(payType);
        dialog.setTitle("请选择支付方式");
        options.add("");
        options.add("");
        dialog.addOptions(options);
        dialog.setItemListener(
                new OptionListDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(String option, int index) {
                        payType = index;
                        otherPayView.setText("其他支付方式：" + option);
                    }
                }
        );
        dialog.show();
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        // The Alipay path shows loading and then calls requestPayOrder, which waits for AliPayTask
        // and posts the outcome to the UI queue; msgOpenPayPage carries the pay info string
        // forwarded from msgPayUrlReady.
        switch (msg.what) {
            case 1001:
                sendEmptyUiMessage(msgShowLoading);
                requestPayOrder();
                break;
            case msgStartCarrierPay:
                sendEmptyUiMessage(msgShowLoading);
                // The carrier path passes an empty card type.
                requestCarrierPay("");
                break;
            case msgStartKubiCharge:
                requestKubiCharge();
                break;
            case msgOpenPayPage:
                PayManager.payByAlipay(this, (String) msg.obj, payCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the Alipay outcome into UI messages: success leads to the kubi charge through
     * msgOrderSuccess, and failure sends errorMsg and statusCode in a Bundle, of which
     * handleUiMessage reads only errorMsg.
     */
    AliPayListener payCallback = new AliPayListener() {

        @Override
        public void onPaySuccess() {
            Message msg = new Message();
            msg.what = msgOrderSuccess;
            NotEnoughKubiRechargeActivity.this.sendUiMessage(msg);
        }

        @Override
        public void onPayFailed(String errorMsg, String statusCode) {
            Message msg = new Message();
            msg.what = msgOrderFailed;
            Bundle bundle = new Bundle();
            bundle.putString("errorMsg", errorMsg);
            bundle.putString("statusCode", statusCode);
            msg.setData(bundle);
            NotEnoughKubiRechargeActivity.this.sendUiMessage(msg);
        }
    };

    /**
     * Passes the kubi charge's data string as msg.obj; on failure handleUiMessage shows it when
     * non-empty.
     */
    KubiPayListener kubiCallback = new KubiPayListener() {

        @Override
        public void onPaySuccess(String data) {
            Message msg = new Message();
            msg.what = msgKubiChargeSuccess;
            msg.obj = data;
            NotEnoughKubiRechargeActivity.this.sendUiMessage(msg);
        }

        @Override
        public void onPayFailed(String data) {

            Message msg = new Message();
            msg.what = msgKubiChargeFailed;
            msg.obj = data;
            NotEnoughKubiRechargeActivity.this.sendUiMessage(msg);
        }

    };

    /**
     * Charges the full order value in kubi rather than the shortfall: payAmount 10 with a ratio
     * base of 100 gives setMoney(1000). Without a current user it returns and nothing is sent back
     * to the UI queue.
     */
    private void requestKubiCharge() {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        PaymentOrder paymentOrder = new PaymentOrder();
        paymentOrder.setMoney(payAmount * PayManager.getRatioBase());//充值游币数
        paymentOrder.setUserName(user.getUserName());//用户名称
        paymentOrder.setOutOrderId(SdkCore.getOrderId());//第三方商户唯一订单号
        paymentOrder.setRole(SdkCore.getRoleName());//角色名称
        paymentOrder.setExtension1(SdkCore.getExtension1());                        //第三方商户自有字段1
        paymentOrder.setExtension2(SdkCore.getExtension2());                        //第三方商户自有字段2
        paymentOrder.setKugouToken(user.getKugouToken());                                    //用户授权
        PayManager.payByKubi(paymentOrder, kubiCallback);
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Final stage of each step: view changes happen here, and work that must go back to the
        // background queue is posted again from here.
        switch (msg.what) {
            case msgOrderSuccess:
                sendEmptyBackgroundMessage(msgStartKubiCharge);
                break;
            case msgOrderFailed:
                hideLoadingView();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String errorMsg = bundle.getString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showFailedDialog(errorMsg);
                    }
                }
                break;
            case msgHideLoading:
                hideLoadingView();
                break;
            case msgShowLoading:
                hideSoftInput(this);
                showLoadingView();
                break;
            case msgKubiChargeSuccess:
                // Event 6 carries the order id, optype 2, payType and payAmount; the balance is
                // refreshed before the screen closes.
                Bundle chargeData = new Bundle();
                chargeData.putString("orderid", orderId);
                chargeData.putInt("optype", 2);
                chargeData.putInt("paytype", payType);
                chargeData.putInt("paymoney", payAmount);
                EventDispatcher.dispatch(6, chargeData);
                AccountManager.getInstance().refreshKubiNum();
                finishWithResult();
                break;
            case msgKubiChargeFailed:
                hideLoadingView();
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    showFailedDialog(msg.obj.toString());
                }
                break;
            case msgPayUrlReady:
                // The pay info is sent back to the background queue, where payByAlipay starts the
                // Alipay page with payCallback.
                Message message = Message.obtain();
                message.what = msgOpenPayPage;
                message.obj = msg.obj;
                sendBackgroundMessage(message);
                break;
            case msgPayRequestError:
                // An empty message, which requestPayOrder sends when the request itself fails,
                // shows no dialog, so the user only sees the spinner disappear.
                String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    showFailedDialog(errorMsg);
                }
                hideLoadingView();
            default:
                break;
        }
    }

    private void showLoadingView() {
        loadingView.setText("充值中，请稍候!");
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A failure dialog with only an OK button that just dismisses it, so the screen stays open and
     * the user can submit again.
     */
    private void showFailedDialog(String tips) {
        final MessageDialog failedDialog = new MessageDialog(this);
        failedDialog.setIconResource(ResourceIds.StringRes.dialog_failed_icon);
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

    private void requestPayOrder() {
        // Bills only the cash shortfall, converted to fen: a shortfall of 8 yuan becomes 800.
        int payValue = calculatePayValue();

        ChargeOrder mChargeOrder = new ChargeOrder();
        orderId = SdkCore.getOrderId();
        User user = AccountManager.getInstance().getCurrentUser();
        mChargeOrder.setUserName(user.getUserName());//游戏用户名
        mChargeOrder.setChargeType(29);//29 代表支付宝移动快捷支付
        mChargeOrder.setMoney(payValue * 100);//付款金额 单位为分
        mChargeOrder.setServerId(0);
        mChargeOrder.setOutOrderId(orderId);//商户唯一id
        mChargeOrder.setRole(SdkCore.getRoleName());//角色名称
        mChargeOrder.setExtension1(SdkCore.getExtension1());
        mChargeOrder.setExtension2(SdkCore.getExtension2());
        AliPayTask aliPayTask = new AliPayTask();
        AliPayTask.AliPayResult payResult = aliPayTask.requestAliPay(mChargeOrder);
        Message msg = Message.obtain();
        // A null or not-ok result gives an error with empty text. A successful result is forwarded
        // as pay info only when its code is "0" and its message is non-empty; otherwise its
        // message is shown. A result that is ok but not successful shows its prompt instead.
        if (payResult == null || !payResult.isOk()) {
            msg.what = msgPayRequestError;
            msg.obj = "";
        } else {
            if (payResult.isSuccess()) {
                if ("0".equals(payResult.getResultCode()) && !TextUtils.isEmpty(payResult.getResultMsg())) {
                    String info = payResult.getResultMsg();
                    msg.what = msgPayUrlReady;
                    msg.obj = info;
                } else {
                    msg.what = msgPayRequestError;
                    msg.obj = payResult.getResultMsg();
                }
            } else {
                msg.what = msgPayRequestError;
                msg.obj = payResult.getPrompt();
            }
        }
        sendUiMessage(msg);
    }

    /**
     * Rounds the shortfall up to whole yuan. The balance is divided by the ratio base before the
     * subtraction: payAmount 10, balance 250 and ratio 100 give 10 - 2.5 = 7.5, which ceil turns
     * into 8. A balance worth more than the order gives zero or a negative number.
     */
    private int calculatePayValue() {
        float kubiNum = (float) AccountManager.getInstance().getCurrentUser().getKubiNum();
        int num = (int) Math.ceil((float) payAmount - kubiNum / PayManager.getRatioBase());
        return num;
    }

    private void requestCarrierPay(String carType) {
        // Same shortfall in fen as requestPayOrder; the payment screen is started under
        // requestCodePay, so its outcome arrives in onActivityResult rather than through a
        // listener.
        int payValue = calculatePayValue();
        CardCharge cardCharge = new CardCharge();
        orderId = SdkCore.getOrderId();
        User user = AccountManager.getInstance().getCurrentUser();
        cardCharge.setUserName(user.getUserName());//游戏用户名
        cardCharge.setChargeType(48);//48 移动小额支付
        cardCharge.setMoney(payValue * 100);//付款金额 单位为分
        cardCharge.setServerId(0);
        cardCharge.setOutOrderId(orderId);//商户唯一id
        cardCharge.setRole(SdkCore.getRoleName());//角色名称
        cardCharge.setExtension1(SdkCore.getExtension1());//第三方商户自有字段1
        cardCharge.setExtension2(SdkCore.getExtension2());//第三方商户自有字段2
        cardCharge.setCardType(carType);
        PayManager.startUPPay(this, requestCodePay, cardCharge);
    }


    @Override
    protected void onTitleBackClick() {
        // While the kubi panel is visible, the title back button does what the finish button does;
        // otherwise it uses the base behaviour.
        if (kubiPanel.getVisibility() == View.VISIBLE) {
            sendBackToGame();
            finish();
        } else {
            super.onTitleBackClick();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the title back button.
        if (kubiPanel.getVisibility() == View.VISIBLE) {
            sendBackToGame();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
