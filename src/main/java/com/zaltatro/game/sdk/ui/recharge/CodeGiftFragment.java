/*
 * Lists the gift bags page by page through BaseListFragment and turns a tap on one into a code
 * shown in CopyCodeDialog. A tap opens registration, shows the code already stored on the Gift, or
 * posts MSG_GET_CODE. handleBackgroundMessage then asks the server, stores the code on the tapped
 * Gift and posts MSG_CODE_READY or MSG_CODE_FAILED to handleUiMessage, which redraws the list and
 * shows the dialog or a toast. Storing the code on the Gift lets a second tap show it without a
 * request.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.game.sdk.adapter.GiftBagAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.base.BaseListFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.Gift;
import com.zaltatro.game.sdk.entity.GiftStatusResponse;
import com.zaltatro.game.sdk.entity.GiftPurchaseResponse;
import com.zaltatro.game.sdk.entity.GiftbagListResponse;
import com.zaltatro.game.sdk.task.GetGiftBagTotalListTask;
import com.zaltatro.game.sdk.task.GiftCodeTask;
import com.zaltatro.game.sdk.task.GiftReceiveTask;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.dialog.CopyCodeDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 礼包列表 (left tab of the gift bag page). Tapping a gift shows its code: one already received, a
 * newly received one while any are left, or a used code found again (淘号) when none are left. Only
 * registered users get codes; others go to registration, which brings them back to the gift bag.
 */
public class CodeGiftFragment extends BaseListFragment<Gift> implements GiftBagAdapter.ItemClickListener {

	/**
	 * what codes: MSG_GET_CODE goes to the background handler, the other two to the UI handler.
	 */
	private static final int MSG_GET_CODE = 4101;
	private static final int MSG_CODE_READY = 4102;
	private static final int MSG_CODE_FAILED = 4103;

	/**
	 * The same adapter createAdapter hands to the base class, kept here to set the click listener
	 * and to redraw after a code arrives.
	 */
	private GiftBagAdapter listAdapter;

	public static CodeGiftFragment newInstance() {
		return new CodeGiftFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// listAdapter is set only in createAdapter, so that must have run by the time the base
		// onViewCreated returns.
		listAdapter.setOnItemClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.Layout.gift_bag_list;
	}

	@Override
	protected BaseListAdapter<Gift> createAdapter() {
		listAdapter = new GiftBagAdapter(getActivity(), dataList);
		return listAdapter;
	}

	@Override
	protected ArrayList<Gift> loadData() {
		// With no current user nothing is requested and null is returned; null is also returned
		// when the response is missing or not ok.
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			// Pages come from the base class's getPage() and pageSize; the user name is sent with
			// each page request.
			GiftbagListResponse response = new GetGiftBagTotalListTask().queryGiftBagTotalList(getPage(), pageSize,
					user.getUserName());
			if (response != null && response.isOk()) {
				return response.getGiftbagList();
			}
		}
		return null;
	}

	@Override
	public void onItemClick(View v, Gift info) {
		User user = AccountManager.getInstance().getCurrentUser();
		// A missing user and an unregistered one both go to registration, and no code is requested
		// for them.
		if (user == null || !user.isRegistered()) {
			Intent intent = new Intent(getActivity(), RegisterByPhoneActivity.class);
			intent.putExtra("from_key", 9);
			startActivity(intent);
		} else if (!TextUtils.isEmpty(info.getExistsCardNumber())) {
			new CopyCodeDialog(getActivity(), info.getExistsCardNumber()).show();
		} else {
			Message msg = new Message();
			msg.what = MSG_GET_CODE;
			msg.obj = info;
			// The Gift itself travels in obj, so the background step can write the code back onto
			// the list item.
			sendBackgroundMessage(msg);
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (msg.what != MSG_GET_CODE) {
			return;
		}
		Gift info = (Gift) msg.obj;
		// Reads the current user again; onItemClick checked that it exists and is registered.
		String userName = AccountManager.getInstance().getCurrentUser().getUserName();
		Message message = new Message();
		// Starts as a failure with a network error text; a response replaces the text with its
		// prompt, and a card number replaces the whole outcome.
		message.what = MSG_CODE_FAILED;
		message.obj = "网络请求失败";
		Gift result = null;
		// Example: with 5 left, GiftReceiveTask receives a new code; with 0 left, GiftCodeTask
		// asks for a used one.
		if (info.getLeftNumber() > 0) {
			GiftPurchaseResponse response = new GiftReceiveTask().receiveGift(info.getId(), userName);
			if (response != null) {
				message.obj = response.getPrompt();
				result = response.getGift();
			}
		} else {
			GiftStatusResponse response = new GiftCodeTask().requestGiftCode(info.getId(), userName);
			if (response != null) {
				message.obj = response.getPrompt();
				result = response.getGift();
			}
		}
		// A result counts only with a non-empty card number; a response without one keeps
		// MSG_CODE_FAILED, with its prompt as the toast text.
		if (result != null && !TextUtils.isEmpty(result.getCardNum())) {
			// Written onto the tapped list item, so the next tap shows the code directly.
			info.setExistsCardNumber(result.getCardNum());
			message.what = MSG_CODE_READY;
			message.obj = result.getCardNum();
			AccountManager.getInstance().refreshGiftStatus();
		}
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Nothing is shown once the fragment has left its activity.
		if (getActivity() == null) {
			return;
		}
		if (msg.what == MSG_CODE_READY) {
			// Redraws the rows so the tapped gift reflects its stored code.
			listAdapter.notifyDataSetChanged();
			// The "my gifts" tab reloads on this.
			getActivity().sendBroadcast(new Intent("com.kuyou.appcenter.action.action_get_new_gift_bag"));
			new CopyCodeDialog(getActivity(), (String) msg.obj).show();
		} else if (msg.what == MSG_CODE_FAILED) {
			// An empty or null prompt falls back to 领取失败.
			showToast(TextUtils.isEmpty((String) msg.obj) ? "领取失败" : (String) msg.obj);
		}
	}
}
