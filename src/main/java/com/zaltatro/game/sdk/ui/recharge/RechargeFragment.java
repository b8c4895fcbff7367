/*
 * Polls the server for the result of one recharge order and shows the waiting, success or failure
 * state. startQuery posts UI code 9, which starts a 180-second countdown (code 13), locks both
 * buttons and schedules a background poll (code 8) 10 seconds later. The poll calls
 * PayManager.checkPayResult, and payListener maps paid, unpaid and failed to UI codes 10, 11 and
 * 12. Unpaid schedules another poll 10 seconds on, paid stops the countdown and reports the order,
 * and a failure or a timeout unlocks the buttons for a retry.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltatro.game.sdk.listener.PayCheckListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.PayManager;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastUtil2;

public class RechargeFragment extends RechargeBaseFragment {

	/**
	 * Read from the arguments in onActivityCreated; mode also picks the event type reported on
	 * success and is sent with each pay check.
	 */
	private String order;
	private int money, mode;
	private Button queryButton, exitButton;
	private ImageView statusIcon;

	/**
	 * newInstance passes order, money and mode in the arguments, so a fragment the system
	 * recreates has them too.
	 */
	public RechargeFragment() {
	}

	public static RechargeFragment newInstance(String order, int money, int mode) {
		RechargeFragment f = new RechargeFragment();
		Bundle args = new Bundle();
		args.putString("order", order);
		args.putInt("money", money);
		args.putInt("mode", mode);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the arguments that newInstance sets; a fragment made with the bare constructor
		// has none to read.
		order = getArguments().getString("order");
		money = getArguments().getInt("money");
		mode = getArguments().getInt("mode");
		// The buttons and the icon must be looked up before startQuery, because its delayed message
		// 9 uses them.
		initViews();
		startQuery();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.Layout.fragmentRechargeResult, null);
	}

	/**
	 * 初始化按钮和状态图标
	 */
	private void initViews() {
		queryButton = (Button) findView(ResourceIds.Id.queryResultButton);
		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startQuery();
			}
		});
		exitButton = (Button) findView(ResourceIds.Id.exitRechargeButton);
		if (!isGameRecharge) {
			exitButton.setText("退出游戏充值");
		}
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToGame();
			}
		});
		statusIcon = (ImageView) findView(ResourceIds.Id.rechargeStatusImage);
	}

	private void backToGame() {
		// 返回游戏
		Intent intent = new Intent("com.zaltatro.game.sdk.action_back_to_game");
		getActivity().sendBroadcast(intent);
	}

	public void startQuery() {
		// Rounds start through UI code 9 after 100 ms instead of running inline; the query button
		// calls this too, and the code 9 handler disables that button.
		sendEmptyUiMessageDelayed(startQueryMsg, 100);
	}

	private final int queryResultMsg = 8;
	private final int startQueryMsg = 9;
	private final int paySuccessMsg = 10;
	private final int payPendingMsg = 11;
	private final int payErrorMsg = 12;
	private final int countdownMsg = 13;
	/**
	 * Time between a poll's reply and the next poll; with the 180-second countdown, one round
	 * makes at most 18 polls.
	 */
	private final int queryIntervalMs = 10 * 1000;
	/**
	 * Countdown in seconds, starting at 180; it is reset to 180 after a check failure and after a
	 * timeout.
	 */
	private int remainingSeconds = 60 * 3;

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case queryResultMsg:
			requestPayResult();
			break;

		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Messages that arrive after the fragment has left its activity are dropped, because every
		// case touches views or the activity.
		if (getActivity() == null || getActivity().isFinishing() || this.isDetached() || !this.isAdded()) {
			return;
		}

		switch (msg.what) {
		case startQueryMsg:
			// 开始计时
			sendEmptyUiMessage(countdownMsg);
			// 延时发请求，10秒后查询一次结果
			sendEmptyBackgroundMessageDelayed(queryResultMsg, queryIntervalMs);
			// 锁住按钮，不允许查询过程中退出
			exitButton.setEnabled(false);
			queryButton.setEnabled(false);
			statusIcon.setImageResource(ResourceIds.StringRes.rechargeCheckingIcon);
			break;

		case paySuccessMsg:
			// 结束等待状态
			setQueryingState(false);
			// 停止计时
			removeUiMessage(countdownMsg);
			// 显示支付结果
			statusIcon.setImageResource(ResourceIds.StringRes.rechargeCheckedIcon);
			// The paid order is dispatched, then the listener gets type 2, or type 4 when mode is
			// 43, together with the amount; both numbers are passed on as given.
			dispatchOrderEvent(order, mode, money);
			if (getEventListener() != null) {
				int type = 2;
				if (mode == 43) {
					type = 4;
				}
				getEventListener().onRechargeSelected(type, money);
			}
			break;

		case payPendingMsg:
			statusIcon.setImageResource(ResourceIds.StringRes.rechargeCheckedIcon);
			// Any poll already queued is removed before a new one is scheduled, so at most one
			// poll is pending at a time.
			removeBackgroundMessage(queryResultMsg);
			sendEmptyBackgroundMessageDelayed(queryResultMsg, queryIntervalMs);
			break;

		case payErrorMsg:
			// 结束等待状态
			setQueryingState(false);
			// 停止计时
			removeUiMessage(countdownMsg);
			remainingSeconds = 60 * 3;
			queryButton.setText("查看本次游戏充值结果");
			// 解锁按钮
			exitButton.setEnabled(true);
			queryButton.setEnabled(true);
			// msg.obj holds the error text from onCheckFailed, which is shown as a toast.
			ToastUtil2.show(msg.obj.toString());
			statusIcon.setImageResource(ResourceIds.StringRes.rechargeCheckedIcon);
			break;

		case countdownMsg:
			// 显示等待状态
			setQueryingState(true);
			// For example, with 180 left the label shows "(180)" and then updates each second down
			// to "(0)"; the tick that shows 0 runs the timeout branch. The querying state is
			// reported again on every tick.
			queryButton.setText("(" + remainingSeconds + ")正在查询充值结果，请稍后…");
			if (remainingSeconds > 0) {
				remainingSeconds--;
				sendEmptyUiMessageDelayed(countdownMsg, 1000);
			} else {
				// Time ran out: the counter is reset for the next round, the querying state ends,
				// the pending poll is cancelled and both buttons are unlocked.
				remainingSeconds = 60 * 3;
				setQueryingState(false);
				showToast("由于网络延时，未能及时查询到结果");
				removeBackgroundMessage(queryResultMsg);
				queryButton.setText("重新查询");
				// 解锁按钮
				exitButton.setEnabled(true);
				queryButton.setEnabled(true);
			}
			break;

		default:
			break;
		}
	}

	private void setQueryingState(boolean isChecking) {
		// The querying state is reported only to the event listener; if none is set, nothing
		// changes.
		if (getEventListener() != null) {
			getEventListener().onPreferentialChanged(isChecking);
		}
	}

	PayCheckListener payListener = new PayCheckListener() {

		@Override
		public void onPaid() {
			Message msg = new Message();
			msg.what = paySuccessMsg;
			sendUiMessage(msg);
		}

		@Override
		public void onUnpaid() {
			Message msg = new Message();
			msg.what = payPendingMsg;
			sendUiMessage(msg);
		}

		@Override
		public void onCheckFailed(String errorMsg) {
			Message msg = new Message();
			msg.what = payErrorMsg;
			msg.obj = errorMsg;
			sendUiMessage(msg);
		}
	};

	/**
	 * 客户端发送查询充值结果请求
	 */
	private synchronized void requestPayResult() {
		// The user name is read fresh on each poll; because the method is synchronized, two calls
		// cannot run it at the same time on this fragment.
		String userName = AccountManager.getInstance().getCurrentUser().getUserName();
		PayManager.checkPayResult(userName, order, mode, payListener);
	}

}
