/*
 * Collects a recharge amount in yuan and starts a payment through
 * PayManager.startUPPayFromFragment; the button is labelled for UnionPay. The amount comes from a
 * preset in newInstance, a grid of fixed options, or a custom numeric field, and is always kept in
 * selectedAmount. A pay tap validates that amount, posts a UI message to show loading, and 500 ms
 * later posts a background message that builds the CardCharge request in startPay. The payment
 * result comes back in onActivityResult under payRequestCode. There, success notifies the event
 * listener and dispatches the order event, while failure and cancel hide the loading, can show a
 * dialog, and report the result, all using the same orderId and selectedAmount.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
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

import com.zaltatro.game.sdk.adapter.KubiAmountAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.CardCharge;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.UUID;

/**
 * 银联支付充值页
 */
public class WechatPayFragment extends RechargeBaseFragment implements AdapterView.OnItemClickListener {
    private GridView amountGrid;
    private KubiAmountAdapter amountAdapter;
    /**
     * Looked up only when the id resource is non-zero; otherwise it stays null.
     */
    protected TextView payAmountTv;
    protected TextView customAmountTv;
    private Context activity;
    private EditText customAmountEdit;
    private Button payButton;
    private LinearLayout customAmountLayout, amountLayout;
    /**
     * Request code passed to startUPPayFromFragment and matched in onActivityResult.
     */
    private final int payRequestCode = 100;
    /**
     * The UI switch handles 1 and the background switch handles 2.
     */
    private final int uiPayMessage = 1;
    private final int backgroundPayMessage = 2;
    /**
     * 预设金额
     */
    private int presetAmount = -1;
    /**
     * 选择或输入的金额
     */
    private int selectedAmount = 10;
    /**
     * 订单号
     */
    private String orderId = "";
    /**
     * 充值金额选项
     */
    private int[] amountOptions = new int[]{10, 20, 30, 50, 100, 200};

    /**
     * The values are put in fields, not arguments, so they are not kept in a saved Bundle;
     * isGameRecharge is inherited from RechargeBaseFragment.
     */
    public static WechatPayFragment newInstance(int amount, boolean isGameRecharge) {
        final WechatPayFragment fragment = new WechatPayFragment();
        fragment.isGameRecharge = isGameRecharge;
        fragment.presetAmount = amount;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a RechargeActivity.
        activity = (RechargeActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Runs after initViews has settled selectedAmount, so the first refresh shows the preset
        // amount or the first option.
        refreshRechargeView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape selects the landscape layout. The same check gives the grid six columns in
        // initViews.
        final int layoutId = SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ResourceIds.Layout.unionPayLand : ResourceIds.Layout.unionPay;
        return inflater.inflate(layoutId, null);
    }

    private void initViews() {
        if (ResourceIds.Id.payAmountText != 0) {
            payAmountTv = (TextView) findView(ResourceIds.Id.payAmountText);
        }
        customAmountEdit = (EditText) findView(ResourceIds.Id.customAmountEdit);
        payButton = (Button) findView(ResourceIds.Id.payButton);
        payButton.setText("去银联支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAmount()) {
                    sendEmptyUiMessage(uiPayMessage);
                    // The loading message is queued first; the payment starts 500 ms later on the
                    // background handler.
                    sendEmptyBackgroundMessageDelayed(backgroundPayMessage, 500);
                    hideSoftInput(activity);
                    // Charge type 48 is the same value used by refreshRechargeView, startPay and
                    // the result reports.
                    reportPayRequest(48, selectedAmount);
                }
            }
        });
        customAmountTv = (TextView) findView(ResourceIds.Id.customAmountText);
        amountLayout = (LinearLayout) findView(ResourceIds.Id.amountLayout);
        customAmountLayout = (LinearLayout) findView(ResourceIds.Id.customAmountLayout);
        amountGrid = (GridView) findView(ResourceIds.Id.amountGrid);
        amountAdapter = new KubiAmountAdapter(activity, amountOptions, 0);
        amountGrid.setAdapter(amountAdapter);
        // Preset branch: for example, presetAmount 30 shows "支付：30元", hides the grid and fixes
        // selectedAmount at 30. The 40dp bottom padding becomes 80px at density 2. No grid or
        // custom-field listeners are attached.
        if (presetAmount > 0) {
            payAmountTv.setVisibility(View.VISIBLE);
            payAmountTv.setText(Html.fromHtml("<font color=#666666>" + "支付：" + "</font><font color=#fd9526>" + presetAmount + "元" + "</font>"));
            amountLayout.setVisibility(View.GONE);
            selectedAmount = presetAmount;
            payAmountTv.setPadding(0, 0, 0, (int) (40 * getResources().getDisplayMetrics().density));
        } else {
            // Without a preset, the first option is preselected, so selectedAmount starts at 10.
            amountAdapter.setSelectedIndex(0);
            selectedAmount = amountOptions[0];
            if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                amountGrid.setNumColumns(6);
            }
            amountGrid.setOnItemClickListener(this);
            customAmountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customAmountLayout.setVisibility(View.VISIBLE);
                    customAmountEdit.requestFocus();
                    // Only the first switch from a grid choice clears the selection and takes the
                    // amount from the field. An empty field gives 0, which validateAmount rejects.
                    if (amountAdapter.getSelectedIndex() != -1) {
                        amountAdapter.setSelectedIndex(-1);
                        amountAdapter.notifyDataSetChanged();
                        selectedAmount = parseAmount(customAmountEdit.getText().toString());
                        refreshRechargeView();
                    }
                }
            });
            customAmountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Ignored while the custom field is hidden. Digits or empty text set the
                    // amount; anything else sets it to 0 and clears the field. For example, "12a"
                    // clears the field, and the cleared text fires this method again with "",
                    // which gives 0 and a refresh.
                    if (customAmountLayout != null && customAmountLayout.getVisibility() == View.VISIBLE) {
                        String curText = s.toString().trim();
                        if (CodecUtils.isNumber(curText) || curText.length() == 0) {
                            selectedAmount = parseAmount(curText);
                            refreshRechargeView();
                        } else {
                            selectedAmount = 0;
                            if (!TextUtils.isEmpty(curText)) {
                                customAmountEdit.setText("");
                            }
                        }
                    }
                }
            });
            customAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showSoftInput();
                    } else {
                        hideSoftInput(activity);
                    }
                }
            });
        }
    }

    /**
     * Empty text gives 0; any other text goes to Integer.valueOf.
     */
    private int parseAmount(String text) {

        return !TextUtils.isEmpty(text) ? Integer.valueOf(text)
                : 0;
    }

    private void refreshRechargeView() {
        // The recharge info is updated only for a game recharge.
        if (isGameRecharge) {
            updateRechargeInfo(selectedAmount, 48);
        }
    }

    private boolean validateAmount() {
        boolean success = true;
        // Zero or negative amounts are rejected with a toast, so an empty custom field blocks
        // payment.
        if (selectedAmount <= 0) {
            showToast("请输入有效的金额");
            success = false;
        }
        return success;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Options with an amount of 0 are ignored. Without network, the selection does not change.
        // A valid choice hides the custom field and takes that option's amount.
        if (amountAdapter.getAmount(position).intValue() != 0) {
            if (!ContextUtil.isNetworkAvailable(activity)) {
                showToast("请检查您的网络连接");
            } else {
                customAmountEdit.clearFocus();
                customAmountLayout.setVisibility(View.GONE);
                amountAdapter.selectItem(parent, view, position, id);
                amountAdapter.notifyDataSetChanged();
                selectedAmount = amountAdapter.getAmount(position);
                refreshRechargeView();
            }
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case uiPayMessage:
                // The loading view stays until onActivityResult hides it on failure or cancel.
                showLoading();
                break;
            default:
                break;
        }
    }

    /**
     * 报告支付结果
     */
    private void reportPayResult(int recordType, int errorCode, String resultMsg) {
        // Only recordType and resultMsg reach the base report, together with type 48, the current
        // amount and orderId.
        reportPayResult(48, selectedAmount, orderId, recordType, resultMsg);
    }

    /**
     * 显示支付失败对话框
     */
    private void showFailedDialog(String text) {
        // Shown only while attached; its single centered button just dismisses it.
        if (!isDetached()) {
            final MessageDialog failedDialog = new MessageDialog(getActivity());
            failedDialog.setIconResource(ResourceIds.StringRes.payFailedHeader);
            failedDialog.setMessageGravity(Gravity.CENTER);
            failedDialog.setMessage(TextUtils.isEmpty(text) ? "" : text);
            failedDialog.setCancelButtonVisibility(View.GONE);
            failedDialog.setButtonGravity(Gravity.CENTER);
            failedDialog.setOkText("知道了");
            failedDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failedDialog.dismiss();
                }
            });
            failedDialog.show();
        }
    }

    private void notifyPaidResult() {
        if (getEventListener() != null) {
            // The listener receives 1 and the amount at the moment of the result.
            getEventListener().onRechargeSelected(1, selectedAmount);
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case backgroundPayMessage:
                // Always starts with an empty card type.
                startPay("");
                break;
            default:
                break;
        }
    }

    private void startPay(final String cardType) {
        final CardCharge requestParams = new CardCharge();
        // The SDK order id is used for direct charges (flag 1). A game recharge replaces it with a
        // random UUID and sets the flag to 0.
        orderId = SdkCore.getOrderId();
        if (isGameRecharge) {
            orderId = UUID.randomUUID().toString();
            requestParams.setDirectCharge(0);
        } else {
            requestParams.setDirectCharge(1);
        }
        final User user = AccountManager.getInstance().getCurrentUser();
        requestParams.setUserName(user.getUserName());
        requestParams.setChargeType(48);
        // Sent in cents; for example, 30 yuan becomes 3000.
        requestParams.setMoney(selectedAmount * 100);
        requestParams.setOutOrderId(orderId);
        requestParams.setRole(SdkCore.getRoleName());
        requestParams.setExtension1(SdkCore.getExtension1());
        requestParams.setExtension2(SdkCore.getExtension2());
        requestParams.setCardType(cardType);
        PayManager.startUPPayFromFragment(this, payRequestCode, requestParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with non-null data is processed; everything else is ignored.
        if (data != null && resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case payRequestCode:
                    final Bundle bundle = data.getExtras();
                    // A missing pay_result reads as 0 and falls to the default branch, which does
                    // nothing.
                    final int payResult = bundle.getInt("pay_result", 0);
                    final String resultDescription = data.getStringExtra("result_description");
                    switch (payResult) {
                        case 1:
                            // On success the listener is notified, then the game gets the order
                            // event with the same order id and amount.
                            notifyPaidResult();
                            dispatchOrderEvent(orderId, 48, selectedAmount);
                            break;
                        case 2:
                            hideLoading();
                            if (!TextUtils.isEmpty(resultDescription)) {
                                showFailedDialog(resultDescription);
                            }
                            // Failure reports record type 1 and cancel reports 0; both are shown
                            // in a dialog only when a description was returned.
                            reportPayResult(1, -10000, "银联支付错误");
                            break;
                        case 3:
                            hideLoading();
                            if (!TextUtils.isEmpty(resultDescription)) {
                                showFailedDialog(resultDescription);
                            }
                            reportPayResult(0, 0, "取消银联支付");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
