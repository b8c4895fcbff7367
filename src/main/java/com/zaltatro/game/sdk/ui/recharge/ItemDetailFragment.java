/*
 * Loads one FAQ entry and shows its title and HTML content, using the item id from the host
 * activity's int extra "id". onCreateView reads the id and posts background code 0. That handler
 * shows the loading tips through UI code 1 and calls AccountManager.loadFaqDetail. The listener
 * replies with UI code 2 carrying the record, or code 3 carrying an error text. The refresh button
 * posts code 0 again.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.base.BaseFragment;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.listener.FaqDetailListener;
import com.zaltatro.game.sdk.entity.MessageRecord;
import com.zaltatro.game.sdk.ui.activity.CommonSdkActivity;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

public class ItemDetailFragment extends BaseFragment {
	private LinearLayout contentLayout;
	private TipsLayout tipsLayout;
	private TextView titleView;
	private TextView contentView;
	private Activity activity;
	/**
	 * Read from the intent extra "id" set by FaqListFragment; it is 0 when the extra is absent.
	 */
	private int itemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.Layout.fragmentFaqDetail, null);
		if ((null != activity) && (activity instanceof CommonSdkActivity)) {
			((BaseCommonTitleFragmentActivity) activity).setupTitleBar();
		}
		initViews(view);
		// The id must be read before code 0 is posted, because the background handler passes it to
		// loadFaqDetail.
		itemId = activity.getIntent().getIntExtra("id", 0);
		sendEmptyBackgroundMessage(0);
		
		return view;
	}

	public void initViews(View v) {
		contentLayout = (LinearLayout) v.findViewById(ResourceIds.Id.faqContentLayout);
		titleView = (TextView) v.findViewById(ResourceIds.Id.faqTitleText);
		contentView = (TextView) v.findViewById(ResourceIds.Id.faqContentText);
		tipsLayout = (TipsLayout) v.findViewById(ResourceIds.Id.tipsLayout);
		tipsLayout.setLoadingText("");
		tipsLayout.setLoadingViewBackground(ResourceIds.StringRes.loadingBackground);
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						sendEmptyBackgroundMessage(0);
					}
				});
	}

	private void showLoadingState() {
		tipsLayout.setVisibility(View.VISIBLE);
		// 1: 加载中
		tipsLayout.show(1);
		contentLayout.setVisibility(View.GONE);
	}

	private void showContentState() {
		tipsLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void showErrorState() {
		contentLayout.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		// 2: 加载失败
		tipsLayout.show(2);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		Message message = new Message();
		switch (msg.what) {
		case 0:
			// The loading tips go up before the request starts, so they stay visible until a reply
			// switches to content or error.
			sendEmptyUiMessage(1);
			AccountManager.getInstance().loadFaqDetail(itemId,new FaqDetailListener() {
				
				@Override
				public void onSuccess(MessageRecord record) {
					message.what = 2;
					message.obj = record;
					sendUiMessage(message);
				}
				
				@Override
				public void onFailed(String errorMsg) {
					message.what = 3;
					message.obj = errorMsg;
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
			showLoadingState();
			break;
		case 2:
			MessageRecord itemDetail = (MessageRecord) msg.obj;
			// A record without content counts as a failure: the error tips show and the title is
			// left unset.
			if (null != itemDetail.getContent()) {
				// The content is parsed as HTML, so markup in it renders as styled text rather
				// than appearing literally.
				contentView.setText(Html.fromHtml(itemDetail.getContent()));
				titleView.setText(itemDetail.getTitle());
				showContentState();
			} else {
				showErrorState();
			}
			break;
		case 3:
			showErrorState();
			// On a failed load the error tips show, and the listener's message is also shown as a
			// toast.
			String error = (String)msg.obj;
			showToast(error);
			break;
		}

	}
}
