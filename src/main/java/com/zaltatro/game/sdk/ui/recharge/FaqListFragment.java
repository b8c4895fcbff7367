/*
 * Loads a list of FAQ titles and opens the detail screen for the row the user taps. onCreateView
 * and the refresh button both post background code 0. That handler first posts UI code 3 to show
 * the loading tips, then asks AccountManager for the list. The listener answers with UI code 1
 * carrying the records, or code 2 carrying the failure prompt. handleUiMessage copies the records
 * into two parallel arrays in list order, so onItemClick can turn a row position back into an item
 * id.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.listener.FaqListListener;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.MessageRecord;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class FaqListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Captured in onCreate and later used as the adapter context and to start the detail activity,
	 * so onCreate must have run before data arrives or a row is tapped.
	 */
	private Activity activity;
	private ListView listView;
	private TipsLayout tipsLayout;
	private View footerView;
	/**
	 * Filled together with ids using one index, so titles[i] and ids[i] always come from the same
	 * record; both stay null until a non-empty list arrives.
	 */
	private String[] titles = null;
	private int[] ids = null;
	private View listContainer;
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.Layout.fragmentFaqList, null);
		// The title bar is set up only when the host is a CommonSdkActivity; any other host keeps
		// its own title area.
		if ((null != activity) && (activity instanceof CommonSdkActivity)) {
			((BaseCommonTitleFragmentActivity) activity).setupTitleBar();
		}
		initViews(view);
		// Loading starts as soon as the views exist; initViews runs first because the UI-state
		// methods use the views it looks up.
		sendEmptyBackgroundMessage(0);
		return view;
	}

	public void initViews(View v) {
		listContainer = v.findViewById(ResourceIds.Id.faqListLayout);
		listView = (ListView) v.findViewById(ResourceIds.Id.faqListView);
		footerView = v.findViewById(ResourceIds.Layout.listFooter);
		tipsLayout = (TipsLayout) v.findViewById(ResourceIds.Id.tipsLayout);
		tipsLayout.setLoadingText("");
		tipsLayout.setLoadingViewBackground(ResourceIds.StringRes.loadingBackground);
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Retry repeats the whole load, starting again from the loading state.
						sendEmptyBackgroundMessage(0);
					}
				});
	}

	private void showLoadingState() {
		tipsLayout.setVisibility(View.VISIBLE);
		// 1: 加载中
		tipsLayout.show(1);
		listContainer.setVisibility(View.GONE);
	}

	private void showListState() {
		tipsLayout.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
	}

	private void showErrorState() {
		listContainer.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		// 2: 加载失败
		tipsLayout.show(2);
	}

	private void showEmptyState() {
		listContainer.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		// 3: 无数据
		tipsLayout.show(3);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 0:
			sendEmptyUiMessage(3);
			Message message= new Message();
			// The answer comes back through the listener: success posts code 1 with the record
			// list, failure posts code 2 with the prompt text, and handleUiMessage picks the view
			// state.
			AccountManager.getInstance().loadFaqList(new FaqListListener() {

				@Override
				public void onSuccess(ArrayList<MessageRecord> faqList) {
					message.what = 1;
					message.obj = faqList;
					sendUiMessage(message);
				}

				@Override
				public void onFailed(String prompt) {
					message.what = 2;
					message.obj = prompt;
					sendUiMessage(message);
				}
			});
			break;

		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 1:
			ArrayList<MessageRecord> faqList = (ArrayList<MessageRecord>) msg.obj;
			// For example, 3 records give arrays of length 3 and an adapter with 3 rows; an empty
			// list shows the empty tips instead.
			if (faqList.size() > 0) {
				titles = new String[faqList.size()];
				ids = new int[faqList.size()];
				for (int i = 0; i < faqList.size(); i++) {
					titles[i] = faqList.get(i).getTitle();
					ids[i] = faqList.get(i).getItemId();
				}
				adapter = new ArrayAdapter<String>(activity, ResourceIds.Layout.faqListItem, titles);
				listView.setAdapter(adapter);
				// Clicks are wired only once the arrays are filled, so ids is non-null whenever
				// onItemClick reads it.
				listView.setOnItemClickListener(this);
				showListState();
			} else if (faqList.size() == 0) {
				showEmptyState();
			} else {
				sendEmptyUiMessage(2);
			}
			break;
		case 2:
			showErrorState();
			break;
		case 3:
			showLoadingState();
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens a CommonSdkActivity that hosts ItemDetailFragment and passes the item id as the
		// int extra "id", which that fragment reads from its activity intent; for example, tapping
		// row 2 sends ids[2].
		activity.startActivity(CommonSdkActivity.createIntent(activity, ItemDetailFragment.class.getName(), ResourceIds.Strings.faqDetailTitle)
				.putExtra("id", ids[position]));
	};
}
