/*
 * Shows the current user's gift bags as a paged list fetched from the server, with the base list
 * fragment driving paging, the adapter and a state view. loadData asks ApiClient for the page
 * given by getPage() and pageSize. A broadcast action registered in setupActions triggers
 * refresh(), so new gifts appear without reopening the screen. Tapping a gift that has a code
 * copies that code to the clipboard. UI message 4100 swaps the state view to a custom empty
 * layout.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.game.sdk.adapter.GiftBagAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.base.BaseListFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.ApiClient;
import com.zaltatro.game.sdk.entity.Gift;
import com.zaltatro.game.sdk.entity.GiftbagQueryResponse;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GiftBagFragment extends BaseListFragment<Gift> implements GiftBagAdapter.ItemClickListener {

	/**
	 * Assigned in createAdapter. initViews dereferences it, so createAdapter must have run before
	 * initViews is called.
	 */
	private GiftBagAdapter listAdapter;

	public static GiftBagFragment instance() {
		return new GiftBagFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		// This is the same action string that handleBroadcast matches; any other received action
		// reaches only the base handler.
		actions.add("com.kuyou.appcenter.action.action_get_new_gift_bag");
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.kuyou.appcenter.action.action_get_new_gift_bag".equals(action)) {
			refresh();
		}
	}

	View customView;
	private void initViews() {
		listAdapter.setOnItemClickListener(this);
		// Inflated once here and handed to the state view when message 4100 arrives.
		customView = LayoutInflater.from(getActivity()).inflate(ResourceIds.Layout.gift_bag_empty, null);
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
		// Stays null when no user is signed in, the response is null, or isOk() is false, so
		// callers get null rather than an empty list.
		ArrayList<Gift> giftList = null;
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			GiftbagQueryResponse response = ApiClient.queryGiftbags(getPage(), pageSize, user.getUserName());
			if (response != null && response.isOk()) {
				giftList = response.getGiftbagList(); 
			}
		}
		return giftList;
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Skips all UI work once the fragment has no activity.
		if (getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case 4100:
			stateView.setCustomView(customView);
			stateView.show(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onItemClick(View v, Gift info) {
		// Gifts with a null or empty code are ignored, so nothing is copied and no toast appears
		// for them.
		if(!TextUtils.isEmpty(info.getCode())){
			copyToClipboard(info.getCode(), getActivity());
			Toast.makeText(getActivity(), "",Toast.LENGTH_SHORT).show();
		}
	}

	// 复制文字方法
    public void copyToClipboard(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Surrounding whitespace is trimmed before the code is copied.
        cmb.setText(content.trim());
    }
}
