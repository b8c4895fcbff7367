/*
 * Provides the shared part of the recharge screens: after the activity is created it looks up
 * optional views by id (each null-checked, since a layout may lack them) and fills them according
 * to `isGameRecharge` and PayManager's discount state. Callers record the selected amount and pay
 * type through `updateRechargeInfo`, which computes the coin count. A ratio-change broadcast
 * becomes UI code 902, which reapplies that last selection. Loading is shown and hidden only
 * through UI codes 900/901, and the order-report helpers tag every event with 1 for game recharge
 * and 2 otherwise.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.EventDispatcher;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.ui.widget.LoadingView;

import java.util.ArrayList;

/**
 * 充值框架抽象父类
 */
public abstract class RechargeBaseFragment extends BaseFragment {

	/**
	 * Read during initViews, so a subclass must set it before onActivityCreated; it decides
	 * whether the coins line and discount panel are used, or the red dot instead.
	 */
	protected boolean isGameRecharge = false;

	protected TextView accountTextView;
	private TextView switchAccountView;
	private TextView coinsTextView;
	private RelativeLayout preferentialLayout;
	private TextView preferentialDetailView;
	private ImageView preferentialArrowView;
	private RechargeEventListener eventListener;
	private LoadingView loadingView;

	// 当前选择的充值面额
	private int rechargeValue;
	// 当前选择的充值方式
	private int rechargeType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * Appends the ratio-change action after the base actions so that handleBroadcast receives it.
	 */
	public void setupActions(ArrayList<String> actions) {
		super.setupActions(actions);
		actions.add("com.zaltatro.game.sdk.action_youbi_ratio_change");

	}

	// 游币比例改变时
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		if (intent.getAction().equals(
				"com.zaltatro.game.sdk.action_youbi_ratio_change")) {
			// Updating is deferred to handleUiMessage (code 902) rather than done inside the
			// broadcast handler.
			sendEmptyUiMessage(902);
		}

	}

	/**
	 * 注册监听事件
	 */
	public void setEventListener(RechargeEventListener l) {
		eventListener = l;
	}

	public RechargeEventListener getEventListener() {
		return eventListener;
	}

	/**
	 * Runs in onActivityCreated because findViewById needs the fragment's view to exist.
	 */
	private void initViews() {
		accountTextView = (TextView) findViewById(ResourceIds.Id.accountText);
		if (accountTextView != null) {
			accountTextView.setText(Html.fromHtml("<font color=#ff666666>"
					+ "当前账号：" + AccountManager.getInstance().getDisplayName()
					+ "</font>"));
		}
		switchAccountView = (TextView) findViewById(ResourceIds.Id.switchAccountText);
		if (switchAccountView != null) {
			switchAccountView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			switchAccountView.getPaint().setAntiAlias(true);
			switchAccountView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (eventListener != null) {
						eventListener.onAccountClick();
					}
				}
			});

		}
		loadingView = (LoadingView) findViewById(ResourceIds.Id.loadingView);

		ImageView redImageView = (ImageView) findViewById(ResourceIds.Id.redDotImage);
		// The red dot only appears on non-game recharge, when a discount exists and PayManager
		// says the red point should be shown.
		if (!isGameRecharge && PayManager.hasDiscount() && PayManager.isRedPointShown()
				&& redImageView != null) {
			redImageView.setVisibility(View.VISIBLE);
		}
		coinsTextView = (TextView) findViewById(ResourceIds.Id.coinsText);
		if (isGameRecharge && coinsTextView != null) {
			coinsTextView.setVisibility(View.VISIBLE);
		}
		preferentialLayout = (RelativeLayout) findViewById(ResourceIds.Id.preferentialLayout);

		preferentialDetailView = (TextView) findViewById(ResourceIds.Id.preferentialDetail);
		preferentialArrowView = (ImageView) findViewById(ResourceIds.Id.preferentialArrow);
		TextView preferentialTitle = (TextView) findViewById(ResourceIds.Id.preferentialTitle);
		// Tapping the panel toggles the detail text and flips the arrow between up and down.
		if (isGameRecharge && PayManager.hasDiscount() && preferentialLayout != null) {
			preferentialLayout.setVisibility(View.VISIBLE);
			preferentialTitle.setText(PayManager.getDiscountTitle());
			preferentialDetailView.setText(PayManager.getDiscountDetail());
			preferentialLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (preferentialDetailView.getVisibility() == View.GONE) {
						preferentialDetailView.setVisibility(View.VISIBLE);
						
						
						preferentialArrowView
								.setImageResource(ResourceIds.StringRes.arrowUp);
					} else {
						preferentialDetailView.setVisibility(View.GONE);
						preferentialArrowView
								.setImageResource(ResourceIds.StringRes.arrowDown);

					}

				}
			});
		}
	}

	/**
	 * Hides or shows the discount panel for the current state and then recomputes coins from the
	 * last stored selection.
	 */
	private void refreshPreferential() {
		if (preferentialLayout != null) {
			if (isGameRecharge && PayManager.hasDiscount()) {
				preferentialLayout.setVisibility(View.VISIBLE);
			} else {
				preferentialLayout.setVisibility(View.GONE);
			}
		}
		updateRechargeInfo(rechargeValue, rechargeType);

	}

	// 根据金额和充值类型显示游币数量
	protected void updateRechargeInfo(int value, int payType) {
		// The selection is stored even when no coins view exists, so that refreshPreferential can
		// reapply it after a ratio change.
		this.rechargeType = payType;
		this.rechargeValue = value;
		int coins;
		if (isGameRecharge && coinsTextView != null) {
			// The product is truncated by the int cast; for example, value 3 with ratio 0.33 and
			// base 10 gives 9.9, shown as 9.
			coins = (int) (value
					* PayManager.getChargeRatio(payType, value) * PayManager
						.getRatioBase());
			// Bonus coins are shown separately in another color and are not added into coins.
			if (PayManager.getBonusAmount(value) > 0) {
				coinsTextView.setText(Html.fromHtml("<font color=#ff666666>"
						+ "可获得游币数：" + coins
						+ "游币</font><font color=#fd9526>" + "+"
						+ PayManager.getBonusAmount(value)
						+ "游币</font>"));
			} else {
				coinsTextView.setText(Html.fromHtml("<font color=#ff666666>"
						+ "可获得游币数：" + coins
						+ "游币</font>"));

			}
		}
	}

	/**
	 * 显示等待View
	 * 
	 * @param message
	 */
	public void showLoading(String message) {
		// Message.obtain reuses a pooled message; a non-null text replaces the default loading
		// text in handleUiMessage.
		Message msg = Message.obtain();
		msg.what = 900;
		msg.obj = message;
		sendUiMessage(msg);
	}

	/**
	 * 显示等待View
	 */
	public void showLoading() {
		sendEmptyUiMessage(900);
	}

	/**
	 * 隐藏等待View
	 */
	public void hideLoading() {
		sendEmptyUiMessage(901);
	}

	public interface RechargeEventListener {
		/**
		 * 选择其他账户
		 */
		void onAccountClick();

		void onPreferentialChanged(boolean show);

		void onRechargeSelected(int payment, int amount);

		void onPayRequested(String orderId, int fee, int rechargeType);

	}

	/**
	 * UI updates are skipped when the fragment is not added or its activity is gone, so loading
	 * requests made late are dropped.
	 */
	public void handleUiMessage(Message msg) {
		if (getActivity() == null || getActivity().isFinishing()
				|| isDetached() || !isAdded())
			return;
		switch (msg.what) {
		case 900:
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
				// The default text is set first so a call without text never keeps an earlier
				// custom message.
				loadingView.setText("充值中，请稍候");
				if (msg.obj != null) {
					loadingView.setText((String) msg.obj);
				}
			}
			break;
		case 901:
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			break;
		case 902:
			refreshPreferential();
			break;
		default:
			break;
		}
	}

	/**
	 * 上报本次充值的订单信息
	 * @param orderId 订单号
	 * @param rechargeType 充值类型 
	 * @param fee 充值面额
	 */
	protected void dispatchOrderEvent(String orderId, int rechargeType, int fee) {
		Bundle data = new Bundle();
		data.putString("orderid", orderId);
		// Optype 1 marks game recharge and 2 any other recharge, the same split used by both stat
		// reports below.
		data.putInt("optype", isGameRecharge ? 1 : 2);
		data.putInt("paytype", rechargeType);
		data.putInt("paymoney", fee);
		EventDispatcher.dispatch(6, data);

	}

	/**
	 * 埋点：请求支付
	 * 
	 * @param paytype
	 *            充值类型
	 * @param paymoney
	 *            充值金额
	 */
	protected void reportPayRequest(int paytype, int paymoney) {
		StatReporter.reportPayment(isGameRecharge ? 1 : 2, paytype, paymoney);
	}

	/**
	 * 埋点：支付结果
	 * 
	 * @param paytype
	 *            支付类型
	 * @param money
	 *            金额
	 * @param orderId
	 *            订单ID
	 * @param recordtype
	 *            为 0 时上报 405，否则上报 406
	 * @param desc
	 *            说明
	 */
	protected void reportPayResult(int paytype, int money, String orderId,
			int recordtype, String desc) {
		StatReporter.reportPayError(recordtype == 0 ? 405 : 406,
				isGameRecharge ? 1 : 2, paytype, money, orderId, desc);
	}

}
