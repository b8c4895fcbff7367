/*
 * Runs a recharge-card payment form where the user picks an operator and a face value, then enters
 * a card number and password. The operator and face value are chosen through option dialogs, and
 * each operator has its own list of face values. Submitting validates the input, shows a
 * confirmation dialog, and on OK posts msgRequestCharge to the background handler. That handler
 * builds a PhoneCardCharge and calls PayManager.payByCard. payListener posts the result back as a
 * UI message: success forwards the order id to the event listener, while failure updates the tip,
 * shows a toast and reports the error. The selectedOperator, selectedAmountIndex and
 * selectedAmount fields must always describe the same entry, and every selection path updates all
 * three together.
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
 * 充值卡充值页面
 */
public class QqPayFragment extends RechargeBaseFragment implements
		View.OnClickListener {

	/**
	 * onClick tells these buttons apart by comparing references.
	 */
	private Button infoButton, operatorButton, amountButton, submitButton;
	private EditText cardNumberInput, passwordInput;
	private TextView tipsText;
	private Context context;

	private String orderId;

	/**
	 * These constants are both dialog kinds (dialog...) and message codes (msg...).
	 * Being final with constant initializers lets them serve as switch case labels.
	 */
	private final int dialogOperator = 0;
	private final int dialogAmount = 1;
	/**
	 * msgRequestCharge is handled on the background handler. The codes below it are handled on the
	 * UI handler.
	 */
	private final int msgRequestCharge = 2;
	private final int msgShowLoading = 3;
	private final int msgPaySuccess = 4;

	private final int msgPayFailed = 5;
	/**
	 * This array is indexed by selectedOperator - 1.
	 */
	private String[] operators = { "中国移动", "中国联通", "中国电信" };
	/**
	 * Face values for operators 1, 2 and 3 in that order. selectedAmountIndex indexes the current
	 * operator's array.
	 */
	private int[] amounts1 = { 10, 20, 30, 50, 100, 200, 300, 500 };
	private int[] amounts2 = { 20, 30, 50, 100, 200, 300, 500 };
	private int[] amounts3 = { 20, 30, 50, 100 };
	/**
	 * Operators are numbered from 1, so valid values are 1 to 3.
	 */
	private int selectedOperator = 1;
	private int selectedAmountIndex = 0;

	/**
	 * Starts at 10, which is amounts1[0] and matches operator 1 at index 0.
	 */
	private int selectedAmount = 10;

	/**
	 * 根据是否充值游币实例化该fragment
	 * 
	 * @param rechargeYoubi
	 *            true为充值游币
	 */
	public static QqPayFragment newInstance(boolean rechargeYoubi) {
		QqPayFragment fragment = new QqPayFragment();
		fragment.isGameRecharge = rechargeYoubi;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for showSelectDialog, which casts it to Activity.
		context = getActivity();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		refreshRechargeView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutId = ResourceIds.Layout.rechargeCard;

		// Landscape selects the landscape layout.
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			layoutId = ResourceIds.Layout.rechargeCardLand;
		}
		return inflater.inflate(layoutId, null);
	}

	private void initViews() {
		infoButton = (Button) findViewById(ResourceIds.Id.btnRatioInfo);
		infoButton.setOnClickListener(this);

		operatorButton = (Button) findViewById(ResourceIds.Id.btnOperator);
		operatorButton.setOnClickListener(this);

		amountButton = (Button) findViewById(ResourceIds.Id.btnAmount);
		amountButton.setOnClickListener(this);

		submitButton = (Button) findViewById(ResourceIds.Id.btnCardSubmit);
		submitButton.setOnClickListener(this);

		tipsText = (TextView) findViewById(ResourceIds.Id.tvCardTips);

		cardNumberInput = (EditText) findViewById(ResourceIds.Id.etCardNumber);

		cardNumberInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							cardNumberInput.setBackgroundResource(ResourceIds.Drawable.inputBgFocused);
						} else {
							cardNumberInput.setBackgroundResource(ResourceIds.Drawable.inputBgNormal);
						}
						// Changing the background can replace the padding with the drawable's own,
						// so 12dp of left padding is applied again. At density 2.0 that is 24 px.
						cardNumberInput.setPadding(
								(int) (12 * getActivity().getResources()
										.getDisplayMetrics().density), 0, 0, 0);
					}
				});

		passwordInput = (EditText) findViewById(ResourceIds.Id.etCardPassword);

		passwordInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							passwordInput.setBackgroundResource(ResourceIds.Drawable.inputBgFocused);
						} else {
							passwordInput.setBackgroundResource(ResourceIds.Drawable.inputBgNormal);
						}
						// Same padding restore as the card number field.
						passwordInput.setPadding(
								(int) (12 * getActivity().getResources()
										.getDisplayMetrics().density), 0, 0, 0);
					}
				});

		// Resets the selection to operator 1, index 0 and amount 10 so the three fields agree.
		selectedAmount = 10;
		selectedOperator = 1;
		selectedAmountIndex = 0;
	}

	private void refreshRechargeView() {
		if (isGameRecharge) {
			// Exchange info is shown only for game recharge and uses charge type 28.
			updateRechargeInfo(selectedAmount, 28);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == infoButton) {
			showRatioDialog();
		} else if (v == operatorButton) {
			showSelectDialog(dialogOperator);
		} else if (v == amountButton) {
			showSelectDialog(dialogAmount);
		} else if (v == submitButton) {
			// The request is reported at submit time, before the user confirms in the dialog.
			if (isInputValid()) {
				showRechargeDialog();
				reportPayRequest(28, selectedAmount);
			}
		}
	}

	/**
	 * 聚焦输入框
	 */
	private void focusInput(EditText editText) {
		// The field is made focusable before focus is requested, then the soft keyboard is opened.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		showSoftInput();
	}

	/**
	 * 输入内容验证
	 */
	private boolean isInputValid() {
		// Because && short-circuits, the password is checked only when the card number passes.
		// Only one tip, toast and focus change happens per submit.
		return validateCardNumber() && validatePassword();
	}

	/**
	 * 卡号验证
	 */
	private boolean validateCardNumber() {
		boolean ret = true;

		String cardNumber = cardNumberInput.getText().toString();

		// An invalid number sets the tip, shows a toast and moves focus to this field.
		if (!CodecUtils.isValidCardNumber(cardNumber)) {
			ret = false;
			tipsText.setText("提示：充值卡号格式不正确");
			ToastUtil2.show("充值卡号格式不正确");
			focusInput(cardNumberInput);
		}

		return ret;
	}

	/**
	 * 密码验证
	 */
	private boolean validatePassword() {
		boolean ret = true;

		String password = passwordInput.getText().toString();

		if (!CodecUtils.isValidCardPassword(password)) {
			ret = false;
			tipsText.setText("提示：密码格式不正确");
			ToastUtil2.show("密码格式不正确");
			focusInput(passwordInput);
		}

		return ret;
	}

	/**
	 * 显示比例对话框
	 */
	private void showRatioDialog() {
		final MessageDialog dialog = new MessageDialog(getActivity());

		dialog.setMessageGravity(8);
		dialog.setOkText("知道了");
		dialog.setMessageResId(ResourceIds.Drawable.ratioDialogImage);
		dialog.setOkListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setTitle("兑换比例");
		// The ratio text depends on charge type 28 and on whether this is a game recharge.
		dialog.setMessage(PayManager.getRatioDescription(28, isGameRecharge));
		dialog.show();
	}

	/**
	 * 显示充值确认框
	 */
	private void showRechargeDialog() {
		final RechargeDialog dialog = new RechargeDialog(getActivity());

		// The exchange text is passed only for game recharge; otherwise null is sent.
		dialog.setRechargeInfo(operators[selectedOperator - 1], selectedAmount,
				isGameRecharge ? PayManager.getExchangeAmountText(
						selectedAmount, 28) : null);
		dialog.setOkListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The dialog is closed first, then the card request runs on the background
				// handler.
				sendEmptyBackgroundMessage(msgRequestCharge);

			}
		});
		dialog.show();
	}

	/**
	 * 显示选择器
	 */
	private void showSelectDialog(final int what) {
		final OptionListDialog dialog = new OptionListDialog((Activity) context);
		ArrayList<String> options = new ArrayList<String>();

		if (what == dialogOperator) {
			// Dialog indexes start at 0 while operators start at 1, hence the -1.
			dialog.setSelectedIndex(selectedOperator - 1);
			dialog.setTitle("请选择运营商");

			options.add(operators[0]);
			options.add(operators[1]);
			options.add(operators[2]);
		} else {
			dialog.setSelectedIndex(selectedAmountIndex);
			dialog.setTitle("请选择面值");

			fillOptions(options, selectedOperator);
		}

		dialog.addOptions(options);
		dialog.setItemListener(new OptionListDialog.OnItemSelectListener() {

			@Override
			public void onItemSelected(String content, int index) {
				if (what == dialogOperator) {
					// Re-picking the same operator changes nothing. A new operator resets to its
					// first face value, because the old index may not exist in a shorter list. For
					// example, index 2 selects operator 3 with amount 20.
					if (selectedOperator != index + 1) {
						selectedOperator = index + 1;
						operatorButton.setText(content);
						selectedAmountIndex = 0;
						if (selectedOperator == 1) {
							amountButton.setText(amounts1[0] + "元");
							selectedAmount = amounts1[0];
						} else if (selectedOperator == 2) {
							amountButton.setText(amounts2[0] + "元");
							selectedAmount = amounts2[0];
						} else {
							amountButton.setText(amounts3[0] + "元");
							selectedAmount = amounts3[0];
						}

					}

				} else {
					// The index maps straight into the current operator's array, so operator 2 at
					// index 3 gives 100.
					selectedAmountIndex = index;
					amountButton.setText(content);
					if (selectedOperator == 1) {
						selectedAmount = amounts1[index];
					} else if (selectedOperator == 2) {
						selectedAmount = amounts2[index];
					} else {
						selectedAmount = amounts3[index];
					}

				}

				// Runs after either kind of selection so the exchange info follows the new amount.
				refreshRechargeView();
			}
		});

		dialog.adjustWindow();
		dialog.show();
	}

	/**
	 * 填充选项
	 */
	private void fillOptions(ArrayList<String> options, int operator) {
		// Options are built from selectedOperator in array order, so a dialog index equals an
		// array index.
		if (selectedOperator == 1) {
			appendAmounts(amounts1, options);
		} else if (selectedOperator == 2) {
			appendAmounts(amounts2, options);

		} else if (selectedOperator == 3) {
			appendAmounts(amounts3, options);
		}
	}

	/**
	 * 将面值添加到选项列表中
	 */
	private void appendAmounts(int[] amounts, ArrayList<String> options) {
		for (int i = 0; i < amounts.length; i++) {
			// Each value is labelled with "元", matching the text set on amountButton.
			options.add(amounts[i] + "元");
		}
	}

	/**
	 * 后台消息
	 */
	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);

		switch (msg.what) {
		case msgRequestCharge:
			// Loading is shown through a UI message because this method runs on the background
			// handler.
			sendEmptyUiMessage(msgShowLoading);
			requestCardRecharge();

			break;

		}
	}

	/**
	 * 前台消息
	 */
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		switch (msg.what) {

		case msgShowLoading:
			showLoading();
			break;

		case msgPaySuccess:
			// A non-empty order id is forwarded with the amount and charge type 28, but only when
			// an event listener is set.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())
						&& getEventListener() != null) {
					getEventListener().onPayRequested(msg.obj.toString(),
							selectedAmount, 28);
				}

			}
			break;

		case msgPayFailed:
			// obj is the error text from onPayFailed. It goes to the tip, a toast and the error
			// log.
			hideLoading();
			tipsText.setText("提示：" + msg.obj.toString());
			ToastUtil2.show(msg.obj.toString());
			reportError(msg.obj.toString());
			break;
		}
	}

	/**
	 * 上报错误
	 */
	private void reportError(String errormsg) {
		// Reports status 1 with the error text and the order id from the latest request.
		reportPayResult(28, selectedAmount, orderId, 1, errormsg);
	}

	/**
	 * 充值回调
	 */
	CardPayListener payListener = new CardPayListener() {

		@Override
		public void onPaySuccess(String orderId) {
			Message msg = new Message();
			msg.what = msgPaySuccess;
			// The order id travels to handleUiMessage as obj.
			msg.obj = orderId;
			sendUiMessage(msg);
		}

		@Override
		public void onPayFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = msgPayFailed;
			msg.obj = errorMsg;
			// Failures reach the UI 1000 ms later.
			sendUiMessageDelayed(msg, 1000);
		}
	};

	/**
	 * 发起充值，游戏充值与比例充值区别在于充值参数不同
	 */
	private void requestCardRecharge() {
		PhoneCardCharge params = new PhoneCardCharge();
		// Game recharge replaces the shared order id with a random UUID and sets direct charge to
		// 0. Otherwise the SdkCore id is kept and direct charge is 1.
		orderId = SdkCore.getOrderId();
		if (isGameRecharge) {
			orderId = UUID.randomUUID().toString();
			params.setDirectCharge(0);
		} else {
			params.setDirectCharge(1);
		}

		User currentUser = AccountManager.getInstance().getCurrentUser();
		params.setUserName(currentUser.getUserName());
		params.setChargeType(28);
		// Converts to hundredths, so 50 becomes 5000.
		params.setMoney(selectedAmount * 100);
		params.setOutOrderId(orderId);
		params.setRole(SdkCore.getRoleName());
		params.setPhoneCardId(cardNumberInput.getText().toString());
		params.setPhoneCardPwd(passwordInput.getText().toString());
		// The operator number is sent as text, for example "2".
		params.setPhoneCardType(String.valueOf(selectedOperator));
		params.setExtension1(SdkCore.getExtension1());
		params.setExtension2(SdkCore.getExtension2());

		PayManager.payByCard(params, payListener);
	}
}
