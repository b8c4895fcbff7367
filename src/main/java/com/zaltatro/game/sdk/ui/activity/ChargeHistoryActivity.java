/*
 * Shows the current user's pay records in a two-line list, fetched on the background thread.
 * Background message 0 first asks the UI thread for tip state 1. It then calls loadPayRecords and
 * forwards the outcome as UI message 1 with the records, or UI message 2 with the error text.
 * onCreate and the refresh button both start at message 0.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.PayRecord;
import com.zaltatro.game.sdk.listener.PayRecordListener;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消费记录页面: one row per record, with the tips layout for loading, failure (with refresh) and no
 * records.
 */
public class ChargeHistoryActivity extends BaseCommonTitleFragmentActivity {

	private ListView recordList;
	private TipsLayout tipsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.chargeHistoryActivity);
		setCommonTitle("消费记录");
		recordList = (ListView) findViewById(ResourceIds.Id.chargeHistoryList);
		tipsLayout = (TipsLayout) findViewById(ResourceIds.Id.tipsLayout);
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmptyBackgroundMessage(0);
			}
		});
		sendEmptyBackgroundMessage(0);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (msg.what == 0) {
			sendEmptyUiMessage(3);
			// One Message is filled by whichever callback runs, and it is sent after
			// loadPayRecords returns, so the callbacks must have run by then. If neither did, what
			// stays 0 and handleUiMessage ignores it.
			final Message message = new Message();
			AccountManager.getInstance().loadPayRecords(AccountManager.getInstance().getCurrentUser().getUserName(),
					new PayRecordListener() {
						@Override
						public void onSuccess(ArrayList<PayRecord> records) {
							message.what = 1;
							message.obj = records;
						}

						@Override
						public void onFailed(String errorMsg) {
							message.what = 2;
							message.obj = errorMsg;
						}
					});
			sendUiMessage(message);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 1:
			ArrayList<PayRecord> records = (ArrayList<PayRecord>) msg.obj;
			// A null or empty list shows tip state 3 rather than an empty list.
			if (records == null || records.size() == 0) {
				showTips(3);
			} else {
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (PayRecord record : records) {
					HashMap<String, String> row = new HashMap<String, String>();
					// Row text joins fields with two spaces, e.g. option "A" and money "6" give
					// the title "A  6". The keys match the from-array that binds them to text1 and
					// text2.
					row.put("title", record.getPayOption() + "  " + record.getMoney());
					row.put("detail", record.getPayTime() + "  " + record.getPayType());
					rows.add(row);
				}
				recordList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
						new String[] { "title", "detail" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				tipsLayout.setVisibility(View.GONE);
				recordList.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			// A failure shows the server's text, then tip state 2; the refresh listener set in
			// onCreate reruns message 0.
			showToast((String) msg.obj);
			showTips(2);
			break;
		case 3:
			showTips(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the list whenever a tip state is shown; the success path reverses this by hiding the
	 * tips and showing the list.
	 */
	private void showTips(int state) {
		recordList.setVisibility(View.GONE);
		tipsLayout.show(state);
	}
}
