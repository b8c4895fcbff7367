/*
 * Runs an Alipay recharge screen where the user takes a fixed amount, picks a preset amount from a
 * grid or types a custom one, then pays. Control passes between two message handlers. The pay
 * button queues whatRequestPay on the background handler, which creates an order through
 * AliPayTask and posts whatOrderSuccess or whatOrderError to the UI handler. A successful order is
 * sent back to the background handler as whatPayOrder, which calls PayManager.payByAlipay.
 * payCallback turns the result into whatPayStart or whatPayFailed. selectedAmount and orderId are
 * shared by both handlers and read when results are reported.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.AmountGridAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.AliPayListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.task.AliPayTask;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.UUID;

/**
 * Alipay recharge fragment with payment order flow.
 */
public class AlipayRechargeFragment extends RechargeBaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Preset amounts in yuan for the grid adapter. Entry 0 (10) is the default choice when no
     * fixed amount is given.
     */
    private static int[] presetAmounts = {10, 20, 30, 50, 100, 200};

    protected TextView amountLabel;
    protected TextView customAmountToggle;
    private LinearLayout presetAmountLayout;
    private LinearLayout customAmountLayout;
    private GridView amountGrid;
    private AmountGridAdapter amountAdapter;
    private EditText customAmountInput;
    private Button payButton;
    private Context context;

    /**
     * Message codes shared by both handlers. whatRequestPay and whatPayOrder are handled by
     * handleBackgroundMessage and the rest by handleUiMessage, so each value must stay distinct
     * for the switch statements.
     */
    private final int whatRequestPay = 2;
    private final int whatPayOrder = 3;
    private final int whatOrderSuccess = 4;
    private final int whatOrderError = 5;
    private final int whatPayStart = 6;
    private final int whatPayFailed = 7;

    /**
     * presetAmount of -1 (or any value up to 0) means the user chooses the amount. selectedAmount
     * is in yuan and is the value validated, submitted and reported. orderId is set for each
     * request in requestPayOrder.
     */
    private int presetAmount = -1;
    private int selectedAmount = 10;
    private String orderId = "";

    /**
     * Turns payment outcomes into UI messages so all view work happens in handleUiMessage. On
     * failure the error text and status code travel in a Bundle under the keys that the
     * whatPayFailed case reads back.
     */
    AliPayListener payCallback = new AliPayListener() {
        @Override
        public void onPaySuccess() {
            Message msg = new Message();
            msg.what = whatPayStart;
            sendUiMessage(msg);
        }

        @Override
        public void onPayFailed(String errorMsg, String statusCode) {
            Message msg = new Message();
            msg.what = whatPayFailed;
            Bundle bundle = new Bundle();
            bundle.putString("errorMsg", errorMsg);
            bundle.putString("statusCode", statusCode);
            msg.setData(bundle);
            sendUiMessage(msg);
        }
    };

    /**
     * An amount above 0 fixes the price and hides the preset grid. rechargeYoubi goes to
     * isGameRecharge, which decides how the order id is made, the direct-charge flag and whether
     * exchange info is refreshed.
     */
    public static AlipayRechargeFragment newInstance(int amount, boolean rechargeYoubi) {
        AlipayRechargeFragment fragment = new AlipayRechargeFragment();
        fragment.isGameRecharge = rechargeYoubi;
        fragment.presetAmount = amount;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so it is set before onActivityCreated runs initViews. The adapter, the
        // network check and hideSoftInput all use it.
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because it sets selectedAmount, which refreshRechargeView
        // reads.
        initViews();
        refreshRechargeView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain every view id that initViews looks up.
        int layoutId = ResourceIds.Layout.alipayRecharge;
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = ResourceIds.Layout.alipayRechargeLandscape;
        }
        return inflater.inflate(layoutId, null);
    }

    private void initViews() {
        amountLabel = (TextView) findViewById(ResourceIds.Id.payAmountText);
        customAmountInput = (EditText) findViewById(ResourceIds.Id.customAmountInput);
        payButton = (Button) findViewById(ResourceIds.Id.payButton);
        payButton.setText("去支付宝支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验充值数据
                if (validateAmount()) {
                    // 请求充值
                    sendEmptyBackgroundMessage(whatRequestPay);
                    // The keyboard is hidden only after the request is queued, and only when
                    // validation passed.
                    hideSoftInput(context);
                    reportPayRequest(29, selectedAmount);
                }
            }
        });

        customAmountToggle = (TextView) findViewById(ResourceIds.Id.customAmountToggle);
        presetAmountLayout = (LinearLayout) findViewById(ResourceIds.Id.presetAmountLayout);
        customAmountLayout = (LinearLayout) findViewById(ResourceIds.Id.customAmountLayout);

        amountGrid = (GridView) findViewById(ResourceIds.Id.amountGrid);
        amountAdapter = new AmountGridAdapter(context, presetAmounts, 0);
        amountGrid.setAdapter(amountAdapter);

        // Fixed-amount mode shows the price in the label and skips wiring every grid and
        // custom-input listener.
        if (presetAmount > 0) {
            amountLabel.setVisibility(View.VISIBLE);
            amountLabel.setText(Html.fromHtml("<font color=#666666>支付：</font><font color=#fd9526>" + presetAmount + "元</font>"));
            presetAmountLayout.setVisibility(View.GONE);
            selectedAmount = presetAmount;
            // Adds 40dp of bottom padding converted to pixels. With density 2.0 this gives 80px.
            amountLabel.setPadding(0, 0, 0, (int) (40.0F * getResources().getDisplayMetrics().density));
        } else {
            if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // Six columns so all six presets fit in one row in landscape.
                amountGrid.setNumColumns(6);
            }

            // The adapter selection and selectedAmount start in step: index 0 and presetAmounts[0]
            // = 10.
            amountAdapter.setSelectedIndex(0);
            selectedAmount = presetAmounts[0];
            amountGrid.setOnItemClickListener(this);

            customAmountToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAmountLayout.setVisibility(View.VISIBLE);
                    customAmountInput.requestFocus();
                    // Acts only when a grid item is still selected. The grid highlight is cleared
                    // and the amount is taken from the current text. An empty field gives 0, so
                    // payment stays blocked until the user types an amount.
                    if (amountAdapter.getSelectedIndex() != -1) {
                        amountAdapter.setSelectedIndex(-1);
                        amountAdapter.notifyDataSetChanged();
                        selectedAmount = parseAmount(customAmountInput.getText().toString());
                        refreshRechargeView();
                    }
                }
            });

            customAmountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits count only while the custom layout is visible, so a grid choice is not
                    // overwritten by text changes made while it is hidden.
                    if (customAmountLayout != null && customAmountLayout.getVisibility() == View.VISIBLE) {
                        String inputText = s.toString().trim();
                        // Numeric or empty text is parsed. Any other text sets the amount to 0 and
                        // clears the field. The setText("") call fires this watcher again with
                        // empty text, which parses to 0 and refreshes.
                        if (CodecUtils.isNumber(inputText) || inputText.length() == 0) {
                            selectedAmount = parseAmount(inputText);
                            refreshRechargeView();
                        } else {
                            selectedAmount = 0;
                            if (!TextUtils.isEmpty(inputText)) {
                                customAmountInput.setText("");
                            }
                        }
                    }
                }
            });

            customAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showSoftInput();
                    } else {
                        hideSoftInput(getActivity());
                    }
                }
            });
        }
    }

    /**
     * Empty text gives 0. Callers pass only empty text or text that already passed the number
     * check.
     */
    private int parseAmount(String str) {
        return TextUtils.isEmpty(str) ? 0 : Integer.valueOf(str).intValue();
    }

    private boolean validateAmount() {
        boolean isValid = true;
        // Rejects 0 and negative amounts, which includes an empty custom field and non-numeric
        // input.
        if (selectedAmount <= 0) {
            showToast("请输入有效的金额");
            isValid = false;
        }
        return isValid;
    }

    private void refreshRechargeView() {
        // Exchange info is refreshed only for game recharges, always with the code 29 that this
        // screen uses as its charge type.
        if (isGameRecharge) {
            updateRechargeInfo(selectedAmount, 29);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items whose amount is 0 are ignored. With no network a toast is shown and the current
        // selection is kept.
        if (amountAdapter.getAmount(position).intValue() != 0) {
            if (!ContextUtil.isNetworkAvailable(context)) {
                showToast("");
            } else {
                // The custom layout is hidden first, so the text watcher stops changing
                // selectedAmount once a grid amount is chosen.
                customAmountInput.clearFocus();
                customAmountLayout.setVisibility(View.GONE);
                amountAdapter.selectItem(parent, view, position, id);
                amountAdapter.notifyDataSetChanged();
                selectedAmount = amountAdapter.getAmount(position).intValue();
                refreshRechargeView();
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            // msg.obj holds the order-info string from the response. It is sent on to the
            // background handler because that is where payByAlipay is called. The loading
            // indicator stays on.
            case whatOrderSuccess:
                // Order created, start the payment on the background thread
                Message payMsg = Message.obtain();
                payMsg.what = whatPayOrder;
                payMsg.obj = msg.obj;
                sendBackgroundMessage(payMsg);
                break;
            // An error dialog appears only for a non-empty message. Otherwise the loading
            // indicator is simply hidden.
            case whatOrderError:
                String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    showErrorDialog(errorMsg);
                }
                hideLoading();
                break;
            // Comes from payCallback.onPaySuccess. The event uses the orderId and selectedAmount
            // stored when the order was requested.
            case whatPayStart:
                notifyCallbackSuccess();
                dispatchOrderEvent(orderId, 29, selectedAmount);
                break;
            case whatPayFailed:
                hideLoading();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String payError = bundle.getString("errorMsg");
                    if (!TextUtils.isEmpty(payError)) {
                        showErrorDialog(payError);
                    }
                    String statusCode = bundle.getString("statusCode");
                    // A status code of "6001" gives record type 0. Any other code, including null,
                    // gives 1.
                    int recordtype = "6001".equals(statusCode) ? 0 : 1;
                    reportRechargeResult(recordtype, payError);
                }
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case whatRequestPay:
                // Shows loading before the blocking order request, which runs on this background
                // handler.
                showLoading();
                requestPayOrder();
                break;
            case whatPayOrder:
                // msg.obj is the order-info string passed through from whatOrderSuccess.
                PayManager.payByAlipay(getActivity(), (String) msg.obj, payCallback);
                break;
        }
    }

    private void reportRechargeResult(int recordtype, String errormsg) {
        // Reports with the current selectedAmount and the orderId of the latest request.
        reportPayResult(29, selectedAmount, orderId, recordtype, errormsg);
    }

    private void showErrorDialog(String tips) {
        // The dialog is skipped once the fragment is detached, since it needs the host activity.
        if (!isDetached()) {
            final MessageDialog failedDialog = new MessageDialog(getActivity());
            failedDialog.setIconResource(ResourceIds.StringRes.dialogIcon);
            if (TextUtils.isEmpty(tips)) {
                tips = "";
            }
            failedDialog.setMessage(tips);
            failedDialog.setCancelButtonVisibility(View.GONE);
            failedDialog.setMessageGravity(Gravity.CENTER);
            failedDialog.setOkText("");
            failedDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failedDialog.dismiss();
                }
            });
            failedDialog.show();
        }
    }

    private void notifyCallbackSuccess() {
        if (getEventListener() != null) {
            // Passes 0 and the paid amount to the listener, if one is set.
            getEventListener().onRechargeSelected(0, selectedAmount);
        }
    }

    /**
     * Requests a payment order and passes its info to the UI thread.
     */
    private void requestPayOrder() {
        ChargeOrder requestParams = new ChargeOrder();
        // Starts from the SDK order id. Game recharges replace it with a random UUID and use
        // direct charge 0; all other recharges use 1.
        orderId = SdkCore.getOrderId();
        if (isGameRecharge) {
            orderId = UUID.randomUUID().toString();
            requestParams.setDirectCharge(0);
        } else {
            requestParams.setDirectCharge(1);
        }
        User user = AccountManager.getInstance().getCurrentUser();
        requestParams.setUserName(user.getUserName());
        requestParams.setChargeType(29);
        // Amount in fen: 30 yuan becomes 3000.
        requestParams.setMoney(selectedAmount * 100); // convert to fen
        requestParams.setOutOrderId(orderId);
        requestParams.setRole(SdkCore.getRoleName());
        requestParams.setExtension1(SdkCore.getExtension1());
        requestParams.setExtension2(SdkCore.getExtension2());

        AliPayTask httpTask = new AliPayTask();
        AliPayTask.AliPayResult response = httpTask.requestAliPay(requestParams);
        Message msg = Message.obtain();
        // A null or not-ok response posts an empty error message, so the UI only hides the loading
        // indicator. A success response needs result code "0" and a non-empty resultMsg to count
        // as an order. Otherwise its resultMsg, or the prompt for an unsuccessful response,
        // becomes the error text.
        if (response == null || !response.isOk()) {
            msg.what = whatOrderError;
            msg.obj = "";
        } else if (response.isSuccess()) {
            // Parse payment order info from response
            if ("0".equals(response.getResultCode()) && !TextUtils.isEmpty(response.getResultMsg())) {
                // Use the resultMsg field to store payment order info (orderInfo string)
                msg.what = whatOrderSuccess;
                msg.obj = response.getResultMsg();
            } else {
                msg.what = whatOrderError;
                msg.obj = response.getResultMsg();
            }
        } else {
            msg.what = whatOrderError;
            msg.obj = response.getPrompt();
        }
        // Exactly one UI message is posted per order request.
        sendUiMessage(msg);
    }
}
