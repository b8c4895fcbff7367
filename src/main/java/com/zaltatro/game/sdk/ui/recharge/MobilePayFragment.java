/*
 * A recharge screen that spends the user's in-app currency balance. onCreateView picks a layout by
 * orientation, and onActivityCreated reads the balance, binds the views, sets the starting amount
 * and shows either the pay controls or a recharge tip. The flow runs through two handlers: submit
 * posts background code 5, the password-state query answers with UI code 6 (password dialog), 8
 * (exchange dialog) or 7 (fail dialog), and confirming posts background code 1, which calls
 * requestPay. payCallback turns the payment result into UI code 2 or 3. The fields amount,
 * balance, orderNo and passwordDialog are shared by every step.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.KubiAmountAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.KubiPayListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.PaymentOrder;
import com.zaltatro.game.sdk.task.PayPasswordStateRequester;
import com.zaltatro.game.sdk.ui.activity.NoKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.NotEnoughKubiRechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.dialog.MessageDialog;
import com.zaltatro.game.sdk.ui.dialog.PayPasswordDialog;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * apk内支付充值Fragment.
 */
public class MobilePayFragment extends RechargeBaseFragment {

	/**
	 * Preset grid amounts; each is multiplied by PayManager.getRatioBase() to get amount, e.g.
	 * option 20 with a base of 100 gives 2000.
	 */
	private static final int[] AMOUNT_OPTIONS = { 10, 20, 30, 50, 100, 200 };

	private View payTipView;
	/** 充值提示 */
	private TextView tipText;
	/** kuBi金额选择 */
	private GridView amountGrid;
	private KubiAmountAdapter amountAdapter;

	/** 支付金额区域 */
	private View payBlock;
	private LinearLayout customInputLayout;
	private Button submitButton;
	private EditText numberInput;
	private TextView kubiBalanceText;
	/**
	 * Currency to spend. Grid clicks, the custom input, refreshRechargeView and updatePayState in
	 * fixed mode all overwrite it, and the dialogs, validation and order read it.
	 */
	private int amount = 10;
	/**
	 * Kept non-negative: both places that read it from the user clamp values below zero to 0.
	 */
	private float balance = 0;
	/**
	 * A value of zero or less means the user picks the amount; a positive value is a fixed order
	 * value, charged as value times ratio base.
	 */
	private int fixedMoneyNum = -1;
	/**
	 * Set by requestPay for each attempt and read on success by dispatchOrderEvent.
	 */
	private String orderNo = "";

	/**
	 * Created on first use and never cleared, so once it exists, failure handling in UI code 3
	 * always takes the reset-password branch.
	 */
	private PayPasswordDialog passwordDialog;

	private RelativeLayout youbiLayout;
	private TextView youbiRatioText;

	private Context context;
	
	public int getFixedMoneyNum() {
		return fixedMoneyNum;
	}
	
	/**
	 * Sets amount only for a positive num. refreshRechargeView later resets amount to the first
	 * option, and updatePayState restores the fixed value only when the balance covers it.
	 */
	public void setFixedMoneyNum(int num) {
		fixedMoneyNum = num;
		if(fixedMoneyNum > 0) {
			amount = PayManager.getRatioBase()*fixedMoneyNum;
		}
	}

	public static MobilePayFragment newInstance(int fixedNum) {
		MobilePayFragment fragment = new MobilePayFragment();
		fragment.setFixedMoneyNum(fixedNum);
		return fragment;
	}
	
	/**
	 * Moves the payment result into the UI handler instead of touching views here: code 2 carries
	 * the remaining balance text, code 3 carries the error text.
	 */
	KubiPayListener payCallback = new KubiPayListener() {

		@Override
		public void onPaySuccess(String leftKubi) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = leftKubi;
			sendUiMessage(msg);
		}

		@Override
		public void onPayFailed(String error) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error;
			sendUiMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting makes this fragment usable only inside a RechargeActivity; any other host throws
		// ClassCastException.
		context = (RechargeActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The current user is dereferenced without a check, so a logged-in account must exist
		// before this fragment starts.
		User user = AccountManager.getInstance().getCurrentUser();
		balance = user.getKubiNum();
		if (balance < 0) {
			balance = 0;
		}
		// Must run before refreshBalance, which uses tipText, kubiBalanceText and the amount this
		// call sets.
		refreshRechargeView();
		refreshBalance();
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		super.setupActions(actions);
		// Subscribes to ratio-change broadcasts so handleBroadcast can refresh the exchange link.
		actions.add("com.zaltatro.game.sdk.action_youbi_ratio_change");
	}
	
	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		if(intent.getAction().equals("com.zaltatro.game.sdk.action_youbi_ratio_change")) {
			// The broadcast can arrive before refreshRechargeView has bound these views.
			if(youbiLayout != null && youbiRatioText != null) {
				if(!PayManager.hasDiscount()) {
					youbiLayout.setVisibility(View.GONE);
				} else {
					youbiLayout.setVisibility(View.VISIBLE);
					youbiRatioText.setText(PayManager.getDiscountSubTitle());
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutId = ResourceIds.Layout.fragment_kubi_pay;
		// Landscape gets the wide layout; refreshRechargeView then also shows six grid columns.
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			layoutId = ResourceIds.Layout.fragment_kubi_pay_wide;
		}
		
		return inflater.inflate(layoutId, null);
	}

	/** 刷新充值界面. */
	private void refreshRechargeView() {
		kubiBalanceText = (TextView) findView(ResourceIds.Id.kubi_balance_text); 
		kubiBalanceText.setVisibility(View.VISIBLE);

		amountGrid = (GridView) findView(ResourceIds.Id.amount_grid);
		amountAdapter = new KubiAmountAdapter(context, AMOUNT_OPTIONS, 1);
		amountAdapter.setSelectedIndex(0);
		// Starts with the first option selected, e.g. 10 times ratio base.
		amount = AMOUNT_OPTIONS[0] * PayManager.getRatioBase();
		amountGrid.setAdapter(amountAdapter);
		// 屏幕方向值为0时一行显示6个
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			amountGrid.setNumColumns(6);
		}
		amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items with amount zero are ignored, and nothing changes without a network.
				if (amountAdapter.getAmount(position).intValue() != 0) {
					if (!ContextUtil.isNetworkAvailable(context)) {
						showToast("请检查您的网络连接");
					} else {
						// Clearing the field while the custom layout is still visible makes the
						// text watcher set amount to 0, so the assignment at the end of this block
						// must stay last.
						numberInput.setText("");
						numberInput.clearFocus();
						customInputLayout.setVisibility(View.GONE);
						amountAdapter.selectItem(parent, view, position, id);
						amountAdapter.notifyDataSetChanged();
						amount = amountAdapter.getAmount(position).intValue()
								* PayManager.getRatioBase();
					}
				}
			}
		});

		customInputLayout = (LinearLayout) findView(ResourceIds.Id.custom_input_layout);
		TextView tvOtherNumTip = (TextView) findView(ResourceIds.Id.other_amount_tip);
		tvOtherNumTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to custom entry: clears the grid selection, shows the input and takes
				// amount from its current text, which is 0 when empty.
				amountAdapter.setSelectedIndex(-1);
				amountAdapter.notifyDataSetChanged();
				customInputLayout.setVisibility(View.VISIBLE);
				numberInput.requestFocus();
				amount = parseAmount(numberInput.getText().toString());
			}
		});

		numberInput = (EditText) findView(ResourceIds.Id.amount_input);
		numberInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Edits are ignored while custom entry is hidden, so grid-chosen amounts are not
				// overwritten.
				if (customInputLayout == null
						|| customInputLayout.getVisibility() != View.VISIBLE) {
					return;
				}
				String value = s.toString().trim();
				if (CodecUtils.isNumber(value)) {
					amount = parseAmount(value);
				} else {
					// Non-numeric text sets amount to 0 and clears the field. The emptiness guard
					// stops the re-entry caused by setText("") from clearing again.
					amount = 0;
					if (!TextUtils.isEmpty(value)) {
						numberInput.setText("");
					}
				}
			}
		});

		submitButton = (Button) findView(ResourceIds.Id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an amount that passes validateAmount starts the password-state query on the
				// background handler.
				if (validateAmount()) {
					sendEmptyBackgroundMessage(5);
				}
			}
		});

		payTipView = findView(ResourceIds.Id.pay_tip_layout);
		payBlock = (LinearLayout) findView(ResourceIds.Id.pay_block);
		tipText = (TextView) findView(ResourceIds.Id.tip_text);
		
		//游币兑换布局
		youbiRatioText = (TextView) findView(ResourceIds.Id.youbi_ratio_text);
		youbiLayout = (RelativeLayout) findView(ResourceIds.Id.youbi_layout);
		// The exchange link is shown only when PayManager reports a discount.
		if(!PayManager.hasDiscount()) {
			youbiLayout.setVisibility(View.GONE);
		} else {
			youbiRatioText.setText(PayManager.getDiscountSubTitle());
		}
		youbiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RechargeActivity.class);						
				intent.putExtra("is_recharge_youbi", true);
				// Request 1000: onActivityResult re-reads the balance after this activity returns,
				// whatever its result code.
				startActivityForResult(intent, 1000);
			}
		});
		
		//跳转 无游币充值
		Button rechargeNoKubiBtn = (Button) findView(ResourceIds.Id.recharge_no_kubi_button);
		rechargeNoKubiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, NoKubiRechargeActivity.class);
				// A fixed order opens a different activity and passes the fixed value as
				// order_value. Request 1001 is answered in onActivityResult.
				if (getFixedMoneyNum()>0) {//固定的充值值
					intent.setClass(context, NotEnoughKubiRechargeActivity.class);
					intent.putExtra("order_value", getFixedMoneyNum());
				}
				startActivityForResult(intent, 1001);
			}
		});
		
		updatePayState();
	}
	
	/**
	 * Empty text gives 0.
	 */
	private int parseAmount(String amountStr) {
		int amount = 0;
		if(!TextUtils.isEmpty(amountStr)) {
			amount = Integer.valueOf(amountStr);
		}
		return amount;
	}
	
	/**
	 * Fixed mode hides the free-amount block. If the balance covers value times base, e.g. 5 times
	 * 100 against a balance of 600, it shows 500 and the submit area and sets amount to 500;
	 * otherwise it shows only the tip. Free mode hides the pay controls when the balance is zero.
	 */
	private void updatePayState() {
		RelativeLayout submitLayout = (RelativeLayout)findView(ResourceIds.Id.submit_layout);
		if(getFixedMoneyNum() > 0 ) {
			payBlock.setVisibility(View.GONE);
			if(balance >= getFixedMoneyNum()*PayManager.getRatioBase()) {
				TextView fixedMoneyTextView = (TextView)findView(ResourceIds.Id.fixed_money_text);
				fixedMoneyTextView.setVisibility(View.VISIBLE);
				fixedMoneyTextView.setText(Html.fromHtml("<font color=#666666>支付：</font><font color=#fd9526>" + getFixedMoneyNum()*PayManager.getRatioBase() + "游币</font>"));
				submitLayout.setVisibility(View.VISIBLE);
				amount = getFixedMoneyNum()*PayManager.getRatioBase();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// Converts 40 dp to pixels with the screen density; the 20 dp paddings below work
				// the same way.
				submitLayout.setPadding(0, (int)(40*dm.density), 0, 0);
			} else {
				payTipView.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.GONE);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				payTipView.setPadding(0, (int)(20*dm.density), 0, 0);
			}	
		} else {
			if(balance <= 0) {
				payBlock.setVisibility(View.GONE);
				payTipView.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.GONE);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				payTipView.setPadding(0, (int)(20*dm.density), 0, 0);
			} else {
				payBlock.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reports a failed payment for the current amount, with the message in both text slots.
	 */
	private void reportError(String errormsg) {
		reportPayResult(0, amount, errormsg, 1, errormsg);
	}

	/**
	 * Checks run in order and the first failure shows its toast. With a balance of 1000, an amount
	 * of 250 fails only the multiple-of-100 rule, while 300 passes.
	 */
	private boolean validateAmount() {
		boolean flag = false;
		if (balance <= 0) {
			showToast("当前游币余额不足");
		} else if (amount > balance) {
			showToast("请输入小于游币余额的有效金额");
		} else if (amount <= 0) {
			showToast("请输入有效的金额");
		} else if (amount % 100 != 0) {
			showToast("请输入100的整倍数金额");
		} else {
			flag = true;
		}
		return flag;
	}

	private void refreshBalance() {
		// The tip is set only when the balance is zero or below amount; it is never cleared here.
		if (balance <= 0 || balance < amount) {
			tipText.setText("主人也可以登录网站：pay.example，充值星云游币，更方便快捷。\n充值方式：登陆网站后，请选择\"进入充值\" -- \"充值星云游币\", 充值成功即可在手机上直接使用游币兑换游戏币");
		}
		kubiBalanceText.setText(Html.fromHtml("<font color=#ff666666>游币余额：</font><font " +
				"color=#fd9526>"
				+ ((int) AccountManager.getInstance().getCurrentUser().getKubiNum()) + "游币</font>"));
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// Background codes: 1 pays with the password in obj, 5 queries the password state.
		switch (msg.what) {
		case 1:
			if (msg.obj != null) {
				requestPay((String) msg.obj);
			} else {
				// No password object: loading is shown through the UI handler and the payment goes
				// out with an empty password.
				sendEmptyUiMessage(4);
				// 兼容未设置密码的情况
				requestPay("");
			}
			break;
		case 5:
			// The query result is read right away on this handler, and the next UI step is posted
			// from there.
			showLoading("网络请求中");
			queryPayPasswordState();
			break;
		default:
			break;
		}

	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// UI codes: 2 is pay success, 3 is pay error, 4 shows loading, 6 opens the password
		// dialog, 7 shows a fail dialog with the message in obj, 8 opens the exchange dialog.
		switch (msg.what) {
		case 2:
			// On success: close the password dialog, report the amount to the listener, emit the
			// order event for orderNo, then refresh the stored balance.
			if (passwordDialog != null) {
				passwordDialog.dismiss();
			}
			
			notifyCallback();
			dispatchOrderEvent(orderNo, 0, amount);
			AccountManager.getInstance().refreshKubiNum();
			break;
		case 3:
			hideLoading();
			this.hideSoftInput(getActivity());
			// While a password dialog exists, the error only resets its entry; otherwise a
			// non-empty error opens a fail dialog. Both paths report the error.
			if (passwordDialog != null) {
				passwordDialog.resetPassword();
			} else {
				if (msg.obj != null
						&& !TextUtils.isEmpty(msg.obj.toString())) {
					this.showFailDialog(msg.obj.toString());
				}
			}
			reportError((String) msg.obj);
			break;
		case 4:
			showLoading();
			break;
		case 6:
			hideLoading();
			showPasswordDialog();
			break;
		case 7:
			hideLoading();
			showFailDialog((String)msg.obj);
			break;
		case 8:
			exchangeAndPay();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示游戏币密码输入框.
	 */
	private void showPasswordDialog() {
		if (passwordDialog == null) {
			passwordDialog = new PayPasswordDialog(getActivity());
		}
		// Shows the account name and the amount to be charged.
		passwordDialog.setPayInfo(CodecUtils
				.getAccountName(getActivity()), String.valueOf(amount));
		passwordDialog.setPasswordListener(new PayPasswordDialog.PasswordListener() {

			@Override
			public void onPasswordComplete(String psw) {
				// The entered password goes to background code 1, so the payment request leaves
				// the UI thread.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = psw;
				sendBackgroundMessage(msg);

			}
		});
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Clears the entered password whenever the dialog closes.
				passwordDialog.clearPassword();
			}
		});
		passwordDialog.show();
	}
	
	private void showFailDialog(String tips) {
		final MessageDialog failedDialog = new MessageDialog(getActivity());
		// A null or empty message shows as blank text.
		failedDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
		failedDialog.setCancelButtonVisibility(View.GONE);
		failedDialog.setMessageGravity(Gravity.CENTER);
		failedDialog.setOkText("知道了");
		failedDialog.setOkListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				failedDialog.dismiss();
			}});
		failedDialog.show();
	}

	/**
	 * 展示游币兑换游戏币对话框.
	 */
	private void showExchangeDialog() {
		// Confirming posts background code 1 without a password, which takes the empty-password
		// branch.
		final MessageDialog dialog = new MessageDialog(getActivity());
		dialog.setMessagePadding(30);
		dialog.setMessage("兑换类型：星云游币兑换\n充值游币：" + amount
				+ "游币");
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendEmptyBackgroundMessage(1);
			}
		});
		dialog.show();
	}

	/**
	 * 支付请求.
	 */
	private void requestPay(String payPasswd) {
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			// Each attempt gets a new order id, stored for the success event.
			orderNo = SdkCore.createOrderId();
			PaymentOrder requestParams = new PaymentOrder();
			requestParams.setMoney(amount);
			requestParams.setUserName(user.getUserName());
			requestParams.setOutOrderId(orderNo);
			requestParams.setMerchantId(SdkCore.getMerchantId());
			requestParams.setGameId(SdkCore.getGameId());
			requestParams.setServerId(SdkCore.getServerId());
			requestParams.setKugouToken(user.getKugouToken());
			// An empty string when the account has no payment password.
			requestParams.setPayPasswd(payPasswd);

			PayManager.payByKubi(requestParams, payCallback);
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 refreshes the balance and views for any result code. Request 1001 counts as
		// done only with result code 1002.
		if(1000 == requestCode) {
			User user = AccountManager.getInstance().getCurrentUser();
			balance = user.getKubiNum();
			if (balance < 0) {
				balance = 0;
			}
			refreshBalance();
			updatePayState();
		} else if (requestCode == 1001 && resultCode == 1002) {
			notifyCallback();
		}
	}
	
	private void notifyCallback() {
		if (this.getEventListener() != null) {
			// Reports to the listener with code 3 and the current amount.
			getEventListener().onRechargeSelected(3, amount);
		}
	}

	/**
	 * 兼容充值密码，查询是否存在支付密码，且输入失败次数是否已用完.最后也走请求支付
	 */
	private void queryPayPasswordState() {
		// Set password and not locked leads to UI 6, the password dialog. No password and not
		// locked hides loading and leads to UI 8, the exchange dialog. A failed or locked answer
		// shows its prompt through UI 7. A null answer shows a network failure through UI 7.
		PayPasswordStateRequester task = new PayPasswordStateRequester();
		PayPasswordStateRequester.PayPasswordStateResult response = task.checkPayPasswordState(AccountManager.getInstance().getDisplayName());
		if (response != null) {
			if(response.isSuccess() && response.isPayPasswordSet() && !response.isLocked()) {
				// 密码输入失败次数未用完，且用户设置了充值密码，弹出密码输入框
				sendEmptyUiMessage(6);
			} else if(response.isSuccess() && !response.isPayPasswordSet() && !response.isLocked()) {
				// 密码输入失败次数未用完，且用户没有设置充值密码，直接走兑换过程
				hideLoading();
				sendEmptyUiMessage(8);
			} else {
				Message msg = Message.obtain();
				msg.what = 7;
				msg.obj = response.getPrompt();
				sendUiMessage(msg);
			}
		} else {
			Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = "网络请求失败";
			sendUiMessage(msg);
		}
	}

	/**
	 * 兑换游戏币过程.包括展示对话框和启动支付行为.
	 */
	private void exchangeAndPay() {
		// Only shows the confirmation and reports the request; payment starts once the user
		// confirms.
		showExchangeDialog();
		reportPayRequest(0, amount);
	}

}
