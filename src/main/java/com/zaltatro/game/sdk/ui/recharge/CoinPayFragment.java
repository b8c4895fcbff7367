/*
 * Runs a top-up screen where the user picks an amount from a fixed grid and submits it to get a
 * payment order, which is then handed to the vsofo SDKAPI payment flow. A submit click posts
 * cmdRequestOrder to the background handler, which builds a ChargeOrder and calls
 * PayManager.payBySms. The listener posts the outcome back as a UI message: success launches
 * SDKAPI.startPay, and failure shows a toast. The selectedAmount field is shared by the grid
 * listener, the submit report and the order request. The isGameRecharge flag, set by newInstance,
 * selects how the order id and the direct-charge flag are formed.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.adapter.AmountAdapter;
import com.zaltatro.game.sdk.listener.SmsPayListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.utils.ContextUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.vsofo.vsofopay.IPayResultCallback;
import com.vsofo.vsofopay.SDKAPI;

import java.util.UUID;

/**
 * 短信充值页面
 *
 */
public class CoinPayFragment extends RechargeBaseFragment {

	// 消息类型
	private static final int cmdRequestOrder = 1;
	/**
	 * cmdRequestOrder is handled by handleBackgroundMessage. These two codes are posted back by
	 * the pay listener and handled by handleUiMessage.
	 */
	private static final int cmdRequestOrderSuccess = 2;
	private static final int cmdRequestOrderError = 3;

	/**
	 * Amounts are in whole units. requestChargeOrder multiplies the chosen one by 100, so 20 is
	 * sent as 2000. Index 0 is the preselected default.
	 */
	private static int[] amounts = { 2, 5, 10, 15, 20, 30 };

	private GridView amountGrid;
	private AmountAdapter amountAdapter;
	private Context context;
	private String orderId;
	private int selectedAmount;

	/**
	 * 根据是否充值游币实例化该fragment
	 * @param rechargeYoubi true为充值游币
	 */
	public static CoinPayFragment newInstance(boolean rechargeYoubi) {
		CoinPayFragment fragment = new CoinPayFragment();
		// isGameRecharge is the inherited flag. When true, the order id is a fresh UUID, direct
		// charge is 0, and refreshRechargeView shows exchange info.
		fragment.isGameRecharge = rechargeYoubi;
		return fragment;
	}

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this must stay.
	 */
	public CoinPayFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutId = ResourceIds.Layout.rechargeSms;

		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			layoutId = ResourceIds.Layout.rechargeSmsLand;
		}
		return inflater.inflate(layoutId, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews and the grid click listener both need this context, so it must be set before
		// initViews runs.
		context = getActivity();
		initViews();
		refreshRechargeView();
	}

	private void initViews() {
		Button submit = (Button) findViewById(ResourceIds.Id.btnSmsSubmit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting to the background handler keeps the order request off the UI thread.
				sendEmptyBackgroundMessage(cmdRequestOrder);
				// The request is reported at click time with charge type 44 and the current
				// amount, before any order result is known.
				reportPayRequest(44, selectedAmount);
			}
		});

		TextView selectNum = (TextView) findViewById(ResourceIds.Id.tvSelectAmountTitle);
		// The channel fee is 100 minus the credited percent, so a value of 80 shows a 20% fee.
		selectNum
				.setText("请选择充值金额" + "（" + "运营商需收取" + (100 - PayManager.getCharge44Percent()) + "%渠道费用）");

		TextView chargeDesc = (TextView) findViewById(ResourceIds.Id.tvRechargeDesc);
		// getCharge44Percent is the share credited (the charge_44 ratio updateRechargeInfo applies),
		// so the fee is the rest. The figure is truncated to int, e.g. a value of 33 gives
		// 20.0 * 33 / 100 = 6.6, which is shown as 6.
		chargeDesc.setText("●运营商需收取"
				+ (100 - PayManager.getCharge44Percent()) + "%渠道费用（即充值20元，实际到账"
				+ (int) (20.0 * PayManager.getCharge44Percent() / 100.0) + "元）");

		amountGrid = (GridView) findViewById(ResourceIds.Id.gvAmount);
		amountAdapter = new AmountAdapter(context, amounts, 0);
		amountGrid.setAdapter(amountAdapter);

		// In landscape all six amounts fit in one row.
		if (SdkCore.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			amountGrid.setNumColumns(6);
		}

        // The adapter highlight and selectedAmount are set together, so submitting without tapping
        // the grid sends 2.
        amountAdapter.setSelectedIndex(0);
        selectedAmount = amounts[0];
		amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position whose amount is 0 cannot be selected, and the click is dropped.
				if (amountAdapter.getAmount(position) == 0) {
					return;
				}

				// Without a network the previous selection stays and only a toast is shown.
				if (!ContextUtil.isNetworkAvailable(context)) {
					showToast("请检查您的网络连接");
					return;
				}

				amountAdapter.selectItem(parent, view, position, id);
				amountAdapter.notifyDataSetChanged();

				// The new amount is stored before refreshRechargeView so the exchange info uses
				// it.
				selectedAmount = amountAdapter.getAmount(position);
				refreshRechargeView();
			}
		});

	}

	/**
	 * 刷新兑换比例显示
	 */
	private void refreshRechargeView() {
		if (isGameRecharge) {
			// Exchange info is shown only for game recharge and uses charge type 44.
			updateRechargeInfo(selectedAmount, 44);
		}
	}

	private IPayResultCallback payResultCallback = new IPayResultCallback() {

	};

	private void startPay(String orderid, String url,String param,String payName) {
		// The query is appended with a "?", so url "a/pay" with param "x=1" becomes "a/pay?x=1".
		url = url+"?"+param;
		SDKAPI.startPay(getActivity(), url, payName, payResultCallback);
	}

	/**
	 * 后台消息
	 */
	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case cmdRequestOrder:
			showLoading();
			requestChargeOrder();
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
		case cmdRequestOrderSuccess:
			hideLoading();
			// The Bundle keys must match those written in onPaySuccess. The "desc" value is passed
			// as the pay name.
			startPay(msg.getData().getString("orderId"), msg.getData().getString("url"),msg.getData().getString("param"),msg.getData().getString("desc"));
			break;

		case cmdRequestOrderError:
			hideLoading();
			// On this code, obj carries the error text from onPayFailed.
			showToast(msg.obj.toString());
			break;
		}
	}

	/**
	 * 发起充值，游戏充值与比例充值区别在于充值参数不同
	 */
	private void requestChargeOrder() {

		ChargeOrder params = new ChargeOrder();
		// The shared order id from SdkCore is the default. Game recharge replaces it with a random
		// UUID and marks the order as not direct (0).
		orderId = SdkCore.getOrderId();
		if (isGameRecharge) {
			orderId = UUID.randomUUID().toString();
			params.setDirectCharge(0);
		} else {
			params.setDirectCharge(1);
		}
		User currentUser = AccountManager.getInstance().getCurrentUser();
		params.setUserName(currentUser.getUserName());
		params.setChargeType(44);
		// Converts to hundredths, so 15 becomes 1500.
		params.setMoney(selectedAmount * 100);
		params.setOutOrderId(orderId);
		params.setRole(SdkCore.getRoleName());
		params.setExtension1(SdkCore.getExtension1());
		params.setExtension2(SdkCore.getExtension2());

		PayManager.payBySms(params, new SmsPayListener() {

			@Override
			public void onPaySuccess(String orderId, String url, String param,
					String desc) {
				Message msg = new Message();
				msg.what = cmdRequestOrderSuccess;
				Bundle arg = new Bundle();
				arg.putString("orderId", orderId);
				arg.putString("url", url);
				arg.putString("param", param);
				arg.putString("desc", desc);
				msg.setData(arg);
				sendUiMessage(msg);
			}

			@Override
			public void onPayFailed(String errorMsg) {
				Message msg = new Message();
				msg.what = cmdRequestOrderError;
				msg.obj = errorMsg;
				// The failure is delivered 1000 ms later rather than at once.
				sendUiMessageDelayed(msg, 1000);
			}
		});
	}
}
