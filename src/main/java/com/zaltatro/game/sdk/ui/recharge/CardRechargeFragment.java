/*
 * Runs a prepaid-card recharge form: the user picks a card type and an amount from option dialogs,
 * enters a card number and password, confirms, and the request is sent. The three fields
 * selectedPayType, selectedAmountIndex and selectedAmount are kept in step by selectPayType and
 * the amount dialog listener. Submitting validates the inputs, shows a confirm dialog and queues
 * message 1. The background handler builds a PhoneCardCharge and calls PayManager.payByCardV2. The
 * callbacks post message 2 (success) or 3 (failure) for handleUiMessage.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.CardPayListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.PhoneCardCharge;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.dialog.OptionListDialog;
import com.zaltatro.game.sdk.ui.dialog.RechargeDialog;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastUtil2;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Card recharge fragment.
 */
public class CardRechargeFragment extends RechargeBaseFragment implements View.OnClickListener {
    // Card type names
    private static String[] cardTypeNames = {
            "", "", "",
            ""};

    /**
     * showSelectionDialog receives typeIndexFirst (0) to build the card-type list and
     * typeIndexSecond (1) to build the amount list. fillOptionsForType compares selectedPayType
     * against typeIndexFirst, typeIndexSecond, typeIndexFourth and typeIndexFifth.
     */
    private final int typeIndexFirst = 0;
    private final int typeIndexSecond = 1;
    private final int typeIndexThird = 1;
    private final int typeIndexFourth = 2;
    private final int typeIndexFifth = 3;

    /**
     * Amount tables in yuan, one per card type. Position in a table equals position in the amount
     * dialog, so the selected index maps straight back to an amount.
     */
    private int[] type1Amounts = {10, 20, 30, 50, 100, 300};
    private int[] type0Amounts = {10, 30, 50, 100, 200, 300};
    private int[] type2Amounts = {10, 30, 50, 100, 300, 500, 1000};
    private int[] type3Amounts = {10, 30, 50, 100, 300, 500, 1000};
    /**
     * Indexed by selectedPayType. updateHints and validateCardLength read an entry only when that
     * index is in range.
     */
    private int[] cardNumberLengths = {};
    private int[] passwordLengths = {};

    private Button infoButton;
    private Button payTypeButton;
    private Button amountButton;
    private Button submitButton;
    private TextView tipsView;
    private EditText cardNumberInput;
    private EditText passwordInput;
    private Context activity;

    /**
     * Set in requestCardRecharge and reused when a failure is reported.
     */
    private String cardOrderId;
    private int selectedPayType = 0;
    private int selectedAmountIndex = 0;
    /**
     * Defaults match type 0 with index 0: type0Amounts[0] = 10 yuan.
     */
    private int selectedAmount = 10;

    public static CardRechargeFragment newInstance(boolean rechargeYoubi) {
        CardRechargeFragment fragment = new CardRechargeFragment();
        fragment.isGameRecharge = rechargeYoubi;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached before initViews. showSelectionDialog casts it to Activity.
        activity = getActivity();
        initViews();
        refreshRechargeView();
        // Must run after initViews because it writes to payTypeButton and amountButton.
        selectPayType(selectedPayType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourceIds.Layout.cardRecharge;
        if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = ResourceIds.Layout.cardRechargeLandscape;
        }
        return inflater.inflate(layoutId, null);
    }

    private void initViews() {
        infoButton = (Button) findViewById(ResourceIds.Id.cardInfoButton);
        infoButton.setOnClickListener(this);
        payTypeButton = (Button) findViewById(ResourceIds.Id.payTypeButton);
        payTypeButton.setOnClickListener(this);
        amountButton = (Button) findViewById(ResourceIds.Id.amountButton);
        amountButton.setOnClickListener(this);
        submitButton = (Button) findViewById(ResourceIds.Id.submitButton);
        submitButton.setOnClickListener(this);
        tipsView = (TextView) findViewById(ResourceIds.Id.tipsText);

        cardNumberInput = (EditText) findViewById(ResourceIds.Id.cardNumberInput);
        cardNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardNumberInput.setBackgroundResource(ResourceIds.StringRes.inputFocused);
                } else {
                    cardNumberInput.setBackgroundResource(ResourceIds.StringRes.inputNormal);
                }
                // Re-applies a 12dp left padding after each background change. With density 3.0
                // this is 36px.
                cardNumberInput.setPadding((int) (12.0F * getActivity().getResources().getDisplayMetrics().density), 0, 0, 0);
            }
        });

        passwordInput = (EditText) findViewById(ResourceIds.Id.cardPasswordInput);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordInput.setBackgroundResource(ResourceIds.StringRes.inputFocused);
                } else {
                    passwordInput.setBackgroundResource(ResourceIds.StringRes.inputNormal);
                }
                passwordInput.setPadding((int) (12.0F * getActivity().getResources().getDisplayMetrics().density), 0, 0, 0);
            }
        });

        // Resets the selection to type 0 with its first amount, which matches the defaults.
        selectedPayType = 0;
        selectedAmountIndex = 0;
        selectedAmount = 10;
    }

    private void refreshRechargeView() {
        if (isGameRecharge) {
            // Exchange info is refreshed only for game recharges, using the card charge code 43.
            updateRechargeInfo(selectedAmount, 43);
        }
    }

    private void updateHints(int cardIndex) {
        // Hints are set only when the length tables have an entry for this type.
        if (cardIndex < cardNumberLengths.length) {
            cardNumberInput.setHint("" + cardNumberLengths[cardIndex] + "");
            passwordInput.setHint("" + passwordLengths[cardIndex] + "");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == infoButton) {
            showCardInfoDialog();
        } else if (v == payTypeButton) {
            showSelectionDialog(typeIndexFirst);
        } else if (v == amountButton) {
            showSelectionDialog(typeIndexSecond);
        } else if (v == submitButton && validateInputs()) {
            showAmountConfirmDialog();
            reportPayRequest(43, selectedAmount);
        }
    }

    private void showAmountConfirmDialog() {
        final RechargeDialog dialog = new RechargeDialog(getActivity());
        // Exchange text is added only for game recharges; other recharges pass null.
        dialog.setRechargeInfo(cardTypeNames[selectedPayType], selectedAmount,
                isGameRecharge ? PayManager.getExchangeAmountText(selectedAmount, 43) : null);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Message 1 runs the request on the background handler.
                sendEmptyBackgroundMessage(1);
            }
        });
        dialog.show();
    }

    private void focusInput(EditText editText) {
        // Makes the field focusable before requesting focus so the soft keyboard can attach.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        showSoftInput();
    }

    private boolean validateInputs() {
        // Short-circuits in this order: number, password, then lengths. Only the first failing
        // check shows its tip and moves focus.
        return validateCardNumber() && validatePassword() && validateCardLength();
    }

    private boolean validateCardNumber() {
        boolean valid = false;
        String text = cardNumberInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showTips("请输入正确的卡号");
            focusInput(cardNumberInput);
        } else if (CodecUtils.isValidCardNumber(text)) {
            valid = true;
        } else {
            showTips("");
            focusInput(cardNumberInput);
        }
        return valid;
    }

    private boolean validatePassword() {
        boolean valid = false;
        String text = passwordInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showTips("请输入正确的密码");
            focusInput(passwordInput);
        } else if (CodecUtils.isValidCardPassword(text)) {
            valid = true;
        } else {
            focusInput(passwordInput);
            showTips("密码格式不正确");
        }
        return valid;
    }

    private boolean validateCardLength() {
        boolean valid = false;
        // Passes only when the type has a length entry and both inputs match it exactly. Otherwise
        // it returns false.
        if (selectedPayType <= cardNumberLengths.length - 1) {
            String text = cardNumberInput.getText().toString();
            if (text.length() != cardNumberLengths[selectedPayType]) {
                showTips("请输入正确的卡号");
                focusInput(cardNumberInput);
            } else if (passwordInput.getText().toString().length() != passwordLengths[selectedPayType]) {
                showTips("");
                focusInput(passwordInput);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private void showTips(String tips) {
        // Each tip goes to both the inline text view and a toast.
        tipsView.setText("" + tips);
        ToastUtil2.show(tips);
    }

    private void fillOptionsForType(ArrayList<String> options, int type) {
        // Picks the amount table from selectedPayType: 0 gives type0Amounts, 1 type1Amounts, 2
        // type2Amounts and 3 type3Amounts.
        if (selectedPayType == typeIndexFirst) {
            appendAmountOptions(type0Amounts, options);
        } else if (selectedPayType == typeIndexSecond) {
            appendAmountOptions(type1Amounts, options);
        } else if (selectedPayType == typeIndexFourth) {
            appendAmountOptions(type2Amounts, options);
        } else if (selectedPayType == typeIndexFifth) {
            appendAmountOptions(type3Amounts, options);
        }
    }

    private void appendAmountOptions(int[] values, ArrayList<String> options) {
        for (int i = 0; i < values.length; i++) {
            options.add(values[i] + "");
        }
    }

    /**
     * A what of 0 builds the card-type list. Any other value builds the amount list for the
     * current type.
     */
    private void showSelectionDialog(int what) {
        OptionListDialog dialog = new OptionListDialog((android.app.Activity) activity);
        ArrayList<String> options = new ArrayList<String>();
        if (what == 0) {
            dialog.setSelectedIndex(selectedPayType);
            dialog.setTitle("请选择充值方式");
            options.add(cardTypeNames[0]);
            options.add(cardTypeNames[1]);
            options.add(cardTypeNames[2]);
            options.add(cardTypeNames[3]);
        } else {
            dialog.setSelectedIndex(selectedAmountIndex);
            dialog.setTitle("");
            fillOptionsForType(options, selectedPayType);
        }
        dialog.addOptions(options);
        dialog.setItemListener(new OptionListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(String option, int index) {
                // what is read inside this listener, so it must stay effectively final.
                if (what == 0) {
                    selectPayType(index);
                } else {
                    selectedAmountIndex = index;
                    amountButton.setText(option);
                    // The index maps back to the same table used to build the options. Any type
                    // other than 0, 1 or 2 uses type3Amounts.
                    if (selectedPayType == 0) {
                        selectedAmount = type0Amounts[index];
                    } else if (selectedPayType == 1) {
                        selectedAmount = type1Amounts[index];
                    } else if (selectedPayType == 2) {
                        selectedAmount = type2Amounts[index];
                    } else {
                        selectedAmount = type3Amounts[index];
                    }
                }
                refreshRechargeView();
            }
        });
        dialog.adjustWindow();
        dialog.show();
    }

    /**
     * Switching type resets the amount to the first entry of its table. For type 2 this gives
     * index 0 and 10 yuan.
     */
    private void selectPayType(int index) {
        selectedPayType = index;
        payTypeButton.setText(cardTypeNames[index]);
        selectedAmountIndex = 0;
        if (selectedPayType == 1) {
            amountButton.setText(type1Amounts[0] + "");
            selectedAmount = type1Amounts[0];
        } else if (selectedPayType == 0) {
            amountButton.setText(type0Amounts[0] + "");
            selectedAmount = type0Amounts[0];
        } else if (selectedPayType == 2) {
            amountButton.setText(type2Amounts[0] + "");
            selectedAmount = type2Amounts[0];
        } else {
            amountButton.setText(type3Amounts[0] + "");
            selectedAmount = type3Amounts[0];
        }
        updateHints(index);
    }

    private void showCardInfoDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setCancelButtonVisibility(View.GONE);
        dialog.setOkText("");
        dialog.setIconResource(ResourceIds.StringRes.dialogIcon);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle("");
        // The message text comes from PayManager for charge code 43 and the recharge kind.
        dialog.setMessage(PayManager.getRatioDescription(43, isGameRecharge));
        dialog.show();
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            // Success: msg.obj is the order id from the callback, which goes to the listener with
            // the amount and code 43.
            case 2:
                hideLoading();
                if (getEventListener() != null) {
                    getEventListener().onPayRequested(msg.obj.toString(), selectedAmount, 43);
                }
                break;
            // Failure: the text is shown inline and as a toast, then reported with record type 1
            // and cardOrderId.
            case 3:
                hideLoading();
                tipsView.setText("" + msg.obj.toString());
                ToastUtil2.show(msg.obj.toString());
                reportPayResult(43, selectedAmount, cardOrderId, 1, msg.obj.toString());
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showLoading();
                requestCardRecharge();
                break;
        }
    }

    /**
     * Submits the card recharge request.
     */
    private void requestCardRecharge() {
        PhoneCardCharge requestParams = new PhoneCardCharge();
        // Maps the chosen type to the card type code sent: 0 to 1, 1 to 4, 2 to 3 and 3 to 2. Any
        // other value keeps 1.
        int cardtype = 1;
        if (selectedPayType == 0) {
            cardtype = 1;
        } else if (selectedPayType == 1) {
            cardtype = 4;
        } else if (selectedPayType == 2) {
            cardtype = 3;
        } else if (selectedPayType == 3) {
            cardtype = 2;
        }

        // Uses the SDK order id, or a random UUID for game recharges. The direct-charge flag is 0
        // for game recharges and 1 otherwise.
        cardOrderId = SdkCore.getOrderId();
        if (isGameRecharge) {
            cardOrderId = UUID.randomUUID().toString();
            requestParams.setDirectCharge(0);
        } else {
            requestParams.setDirectCharge(1);
        }

        User user = AccountManager.getInstance().getCurrentUser();
        requestParams.setUserName(user.getUserName());
        requestParams.setChargeType(43);
        // Amount in fen: 50 yuan becomes 5000.
        requestParams.setMoney(selectedAmount * 100);
        requestParams.setOutOrderId(cardOrderId);
        requestParams.setRole(SdkCore.getRoleName());
        // The card number and password are sent as typed, since they already passed validation.
        requestParams.setPhoneCardId(cardNumberInput.getText().toString());
        requestParams.setPhoneCardPwd(passwordInput.getText().toString());
        requestParams.setPhoneCardType(String.valueOf(cardtype));
        requestParams.setExtension1(SdkCore.getExtension1());
        requestParams.setExtension2(SdkCore.getExtension2());

        PayManager.payByCardV2(requestParams, new CardPayListener() {
            @Override
            public void onPaySuccess(String orderId) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = orderId;
                sendUiMessage(msg);
            }

            @Override
            public void onPayFailed(String errorMsg) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = errorMsg;

                // Failure results are delivered after 1000 ms; success results are posted at once.
                sendUiMessageDelayed(msg, 1000L);
            }
        });
    }
}
