/*
 * Shows the current user's in-site mail as a paged list, loading 20 messages per page, and lets
 * the user open or delete single messages. Work runs as numbered messages: requests go through
 * sendBackgroundMessage to handleBackgroundMessage, which calls AccountManager, and results come
 * back through sendUiMessage to handleUiMessage, where the views change. Both sides share
 * pageIndex, which holds the last page requested. The footer view is both the load-more button and
 * the in-flight marker, because a visible footer progress bar blocks further loads. A broadcast
 * receiver and the detail screen's result keep the list in step after a message is read or deleted
 * elsewhere.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.adapter.MessageAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.listener.DeleteMessageCallback;
import com.zaltatro.game.sdk.listener.MessageListCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.entity.MailMessage;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 站内信息列表页面
 * 
 */
public class MessageListActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, MessageAdapter.OnDeleteListener, MessageAdapter.OnItemClickListener {

	private ListView messageList;
	private MessageAdapter messageAdapter;
	private View footerView;
	/**
	 * Last page requested, 0 before any load. It is incremented before each request and
	 * decremented when a request fails or returns nothing, so the next load asks for the same page
	 * again.
	 */
	private int pageIndex = 0;
	private TipsLayout tipsLayout;
	private View contentLayout;
	private ProgressDialog progressDialog;
	private Context context;
	private EmailReadReceiver receiver;

	/**
	 * Request code for opening MessageDetailActivity. onActivityResult matches it to drop the row
	 * that the result reports by position.
	 */
	private final int detailRequestCode = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = MessageListActivity.this;
		int layoutId = ResourceIds.Layout.messageListActivity;
		setContentView(layoutId);

		setCommonTitle(ResourceIds.Strings.messageListTitle);
		setRightButtonVisibility(View.VISIBLE);

		setRightButtonImage(ResourceIds.Drawable.editIcon);

		// Toggles the adapter's edit mode and swaps the title button icon to match.
		// notifyDataSetChanged makes the rows redraw in the new mode.
		setRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageAdapter.isEditMode()) {
					setRightButtonImage(ResourceIds.Drawable.editIcon);
					messageAdapter.setEditMode(false);
				} else {
					setRightButtonImage(ResourceIds.Drawable.editDoneIcon);
					messageAdapter.setEditMode(true);
				}
				messageAdapter.notifyDataSetChanged();
			}
		});

		initViews();
		// Queues the first page load. initViews must run first because the load path uses
		// messageAdapter and footerView.
		sendEmptyBackgroundMessage(0);
		// Registered here and unregistered in onDestroy, so the receiver only acts while this
		// screen exists.
		registerEmailReceiver();
		StatReporter.reportStat(300);
	}

	private void registerEmailReceiver() {
		receiver = new EmailReadReceiver();
		IntentFilter filter = new IntentFilter("com.zaltatro.game.sdk.action_read_one_email");
		filter.addAction("com.zaltatro.game.sdk.action_delete_one_unread_email");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initViews() {

		contentLayout = findViewById(ResourceIds.Id.contentLayout);
		messageList = (ListView) findViewById(ResourceIds.Id.messageList);
		messageList.setOnScrollListener(this);
		// The footer is added before setAdapter. getFooterView always returns the same cached
		// instance, so later removeFooterView and addFooterView calls act on one view.
		messageList.addFooterView(getFooterView());
		messageAdapter = new MessageAdapter(MessageListActivity.this, new ArrayList<MailMessage>());
		messageAdapter.setOnDeleteListener(MessageListActivity.this);
		messageAdapter.setOnItemClickListener(MessageListActivity.this);
		messageList.setAdapter(messageAdapter);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载");
		progressDialog.setCancelable(false);

		tipsLayout = (TipsLayout) findViewById(ResourceIds.Id.tipsLayout);
		tipsLayout.setLoadingText("");
		tipsLayout.setLoadingViewBackground(ResourceIds.Drawable.loadingBackground);
		// Refresh starts over: with pageIndex at 0 and an empty adapter, the next case 0 requests
		// page 1.
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex = 0;
				messageAdapter.clearData();
				sendEmptyBackgroundMessage(0);
			}
		});
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// 0 为 第一次或加载更多
		// 4 为 删除邮件
		switch (msg.what) {
		case 0:
			// The UI side first shows the footer spinner. The spinner also marks a load in flight,
			// so scroll and footer clicks don't start another load.
			sendEmptyUiMessage(3);
			final User user = AccountManager.getInstance().getCurrentUser();
			String userName = user.getUserName();
			int gameId = SdkCore.getGameId();
			final Message message = new Message();
			// The pre-increment means the first call asks for page 1. For example, after pages 1
			// and 2 have loaded, pageIndex is 2 and this call requests page 3.
			AccountManager.getInstance().loadMessageList(userName, ++pageIndex, 20, new MessageListCallback() {

				@Override
				public void onSuccess(ArrayList<MailMessage> mailMessages) {
					message.what = 1;
					message.obj = mailMessages;
					sendUiMessage(message);
				}

				@Override
				public void onFailed(String errorMsg) {
					message.what = 2;
					message.obj = errorMsg;
					sendUiMessage(message);

					// Undoes the increment so a retry asks for the same page; for example, a
					// failed page 3 leaves pageIndex at 2.
					if (pageIndex > 0) {
						pageIndex--;
					}

				}

			});

			break;
		case 4:
			// Shows the blocking progress dialog, which case 5 or case 6 dismisses.
			sendEmptyUiMessage(7);
			final User currentUser = AccountManager.getInstance().getCurrentUser();
			if (currentUser != null) {
				long appId = SdkCore.getAppId();
				String password = TextUtils.isEmpty(currentUser.getPassword()) ? currentUser.getKugouToken()
						: currentUser.getPassword();
				// The message's own page index is sent along with its id. msg.arg1 holds its
				// adapter position so the row can be removed on success.
				final MailMessage myMessage = (MailMessage) msg.obj;
				AccountManager.getInstance().editMessages(currentUser.getUserName(), "delmessage",
						String.valueOf(((MailMessage) msg.obj).getId()), myMessage.getPageIndex(), 20,
						new DeleteMessageCallback() {

							@Override
							public void onSuccess() {
								Message message = new Message();
								message.what = 5;
								// Position and message are carried through so case 5 can remove
								// the row and check its read state.
								message.arg1 = msg.arg1;
								message.obj = msg.obj;
								sendUiMessage(message);
							}

							@Override
							public void onFailed(String errorMsg) {
								Message message = new Message();
								message.what = 6;
								message.obj = errorMsg;
								sendUiMessage(message);
							}

						});
			}
			break;
		}

	}

	@Override
	public void handleUiMessage(Message msg) {
		// 1 正常处理
		// 2 获取数据出错
		switch (msg.what) {
		case 1:
			hideFooterLoading();
			ArrayList<MailMessage> mailMessages = (ArrayList<MailMessage>) msg.obj;
			if (mailMessages != null) {
				// An empty result on an empty list means the user has no mail. An empty result
				// after earlier pages only ends paging.
				if (mailMessages.size() == 0 && messageAdapter.getCount() == 0) {
					showNoMessagesTips();
				} else {
					showContent();
					// A page shorter than 20 is treated as the last one, so the load-more footer
					// is removed. Case 3 adds it back on the next load.
					if (mailMessages.size() < 20 && messageList.getFooterViewsCount() > 0) {
						messageList.removeFooterView(footerView);
					}

					if (mailMessages.size() > 0) {
						messageAdapter.addData(mailMessages);
						messageAdapter.notifyDataSetChanged();
					} else {
						// Nothing new was returned, so pageIndex steps back to the last page that
						// had data.
						if (pageIndex > 0) {
							pageIndex--;
						}
					}
				}
			}
			break;
		case 2:
			hideFooterLoading();
			// Rows already loaded stay on screen and only a toast is shown. The error tips replace
			// the list only when nothing is loaded.
			if (messageAdapter.getCount() > 0) {
				showToast("数据加载失败");
			} else {
				showErrorTips();
			}
			break;
		case 3:
			if (messageList.getFooterViewsCount() == 0) {
				messageList.addFooterView(getFooterView());
			}
			showFooterLoading();

			// With rows present, the footer spinner alone shows the load; the full-screen tips
			// appear only for an empty list.
			if (messageAdapter.getCount() == 0) {
				showEmptyTips();
			}
			break;
		case 5:
			// 删除邮件成功
			progressDialog.dismiss();
			// Removes the row at the position captured when delete was tapped.
			messageAdapter.getData().remove(msg.arg1);
			messageAdapter.notifyDataSetChanged();
			MailMessage myMessage = (MailMessage) msg.obj;
			// Only deleting a message whose read state is 0 broadcasts its id on the delete-unread
			// action.
			if (myMessage.getReadState() == 0) {
				Intent intent = new Intent("com.zaltatro.game.sdk.action_delete_one_unread_email");
				intent.putExtra("msg_id", myMessage.getId());
				sendBroadcast(intent);
			}
			break;

		case 6:
			// 删除邮件失败
			progressDialog.dismiss();
			showToast(msg.obj.toString());
			break;
		case 7:
			// 显示加载中
			progressDialog.show();
			break;
		}
	}

	private void showEmptyTips() {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsLayout.show(1);
		contentLayout.setVisibility(View.GONE);
	}

	private void showContent() {
		tipsLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void showErrorTips() {
		contentLayout.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		tipsLayout.show(2);
	}

	private void showNoMessagesTips() {
		contentLayout.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		tipsLayout.show(3);
	}

	/**
	 * Inflates the footer once and caches it in footerView, so later calls return the same view.
	 */
	private View getFooterView() {
		if (footerView != null)
			return footerView;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(ResourceIds.Layout.loadMoreFooter, null);

		TextView loadMoreButton = (TextView) footerView.findViewById(ResourceIds.Id.footerText);
		loadMoreButton.setText("加载更多");
		footerView.findViewById(ResourceIds.Id.footerProgress).setVisibility(View.GONE);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visible progress bar means a load is already running, so the click is ignored.
				if (findViewById(ResourceIds.Id.footerProgress).getVisibility() != View.VISIBLE) {
					sendEmptyBackgroundMessage(0);
				}
			}
		});

		return footerView;
	}

	private void showFooterLoading() {
		((TextView) footerView.findViewById(ResourceIds.Id.footerText)).setText("正在加载...");
		footerView.findViewById(ResourceIds.Id.footerProgress).setVisibility(View.VISIBLE);
	}

	private void hideFooterLoading() {
		((TextView) footerView.findViewById(ResourceIds.Id.footerText)).setText("加载更多");
		footerView.findViewById(ResourceIds.Id.footerProgress).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The loading layout is looked up through the activity. When it isn't found, scrolling
		// triggers no load.
		View layoutLoading = findViewById(ResourceIds.Id.footerLoadingLayout);
		if (layoutLoading != null) {
			if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
				// 滑动到底部
				if (view.getLastVisiblePosition() >= view.getCount() - 1) {
					if (findViewById(ResourceIds.Id.footerProgress).getVisibility() != View.VISIBLE) {
						sendEmptyBackgroundMessage(0);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Delete runs on the background side as message 4, with the position in arg1 and the message
	 * in obj.
	 */
	@Override
	public void onDeleteClick(int position, MailMessage myMessage) {
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = position;
		msg.obj = myMessage;
		sendBackgroundMessage(msg);
	}

	@Override
	public void onItemClick(int position, MailMessage myMessage) {
		// 打开消息详细信息
		Intent intent = new Intent(context, MessageDetailActivity.class);
		// msg_position is the value that onActivityResult and EmailReadReceiver later read to find
		// the row.
		intent.putExtra("msg_id", messageAdapter.getMessage(position).getId());
		// 传递当前信息位置
		intent.putExtra("msg_position", position);
		intent.putExtra("isread", myMessage.getReadState());
		intent.putExtra("pageIndex", myMessage.getPageIndex());
		startActivityForResult(intent, detailRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result whose msg_position is not -1 removes the row at that position.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case detailRequestCode:
				int position = data.getIntExtra("msg_position", -1);
				if (position != -1) {
					messageAdapter.getData().remove(position);
					messageAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Marks the row at the broadcast position as read. Positions outside the loaded range are
	 * ignored, and onReceive acts only on the read action.
	 */
	class EmailReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if ("com.zaltatro.game.sdk.action_read_one_email".equals(action)) {
					int position = intent.getIntExtra("msg_position", -1);
					if (position != -1 && position < messageAdapter.getCount()) {
						messageAdapter.getMessage(position).setIsRead(1);
						messageAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

}
