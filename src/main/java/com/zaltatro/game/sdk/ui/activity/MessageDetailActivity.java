/*
 * Loads one message by id and lets the user delete it, running both requests on the background
 * thread. Background message 0 shows the loading tip and loads the message, answered by UI message
 * 1 or 2. Message 4 deletes it, answered by UI message 5 or 6. A single handler sends whatever the
 * callback filled, and other codes send nothing.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.MailMessage;
import com.zaltatro.game.sdk.listener.DeleteMessageCallback;
import com.zaltatro.game.sdk.listener.MessageInfoListener;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 站内信详情. Opening an unread message broadcasts that it was read (with its id and list position);
 * deleting it returns its list position so the list drops that row.
 */
public class MessageDetailActivity extends BaseCommonTitleFragmentActivity {

	private int messageId;
	private int position;
	/**
	 * An absent extra reads as 1, so only an explicit 0 treats the message as unread.
	 */
	private int readState;
	private int pageIndex;
	private View contentLayout;
	private TipsLayout tipsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout.messageDetailActivity);
		setCommonTitle("消息详情");
		messageId = getIntent().getIntExtra("msg_id", 0);
		// Defaults to -1 when absent; it is passed back unchanged in the read broadcast and in the
		// delete result.
		position = getIntent().getIntExtra("msg_position", -1);
		readState = getIntent().getIntExtra("isread", 1);
		// Defaults to 1 and is passed only to editMessages.
		pageIndex = getIntent().getIntExtra("pageIndex", 1);
		contentLayout = findViewById(ResourceIds.Id.contentLayout);
		tipsLayout = (TipsLayout) findViewById(ResourceIds.Id.tipsLayout);
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmptyBackgroundMessage(0);
			}
		});
		findViewById(ResourceIds.Id.deleteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmptyBackgroundMessage(4);
			}
		});
		sendEmptyBackgroundMessage(0);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		// Filled by whichever callback runs and sent after the call returns, so both calls must
		// call back before returning.
		final Message message = new Message();
		String userName = AccountManager.getInstance().getCurrentUser().getUserName();
		if (msg.what == 0) {
			sendEmptyUiMessage(3);
			AccountManager.getInstance().loadMessageInfo(userName, messageId, new MessageInfoListener() {
				@Override
				public void onSuccess(MailMessage mailMessage) {
					message.what = 1;
					message.obj = mailMessage;
				}

				@Override
				public void onFailed(String errorMsg) {
					message.what = 2;
					message.obj = errorMsg;
				}
			});
		} else if (msg.what == 4) {
			// Deletion sends the id as a string with the action "delmessage"; pageIndex comes from
			// the intent.
			AccountManager.getInstance().editMessages(userName, "delmessage", String.valueOf(messageId), pageIndex, 20,
					new DeleteMessageCallback() {
						@Override
						public void onSuccess() {
							message.what = 5;
						}

						@Override
						public void onFailed(String errorMsg) {
							message.what = 6;
							message.obj = errorMsg;
						}
					});
		} else {
			// Codes other than 0 and 4 return before sending, so no empty Message reaches the UI.
			return;
		}
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 1:
			MailMessage mailMessage = (MailMessage) msg.obj;
			((TextView) findViewById(ResourceIds.Id.messageTitleText)).setText(mailMessage.getTitle());
			((TextView) findViewById(ResourceIds.Id.messageTimeText)).setText(mailMessage.getInsertTime());
			((TextView) findViewById(ResourceIds.Id.messageContentText)).setText(mailMessage.getContent());
			tipsLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			// The first successful load marks the message read and broadcasts once. Refreshes
			// after that skip the broadcast, and a later delete skips the unread-delete broadcast.
			if (readState == 0) {
				readState = 1;
				Intent intent = new Intent("com.zaltatro.game.sdk.action_read_one_email");
				intent.putExtra("msg_id", messageId);
				intent.putExtra("msg_position", position);
				sendBroadcast(intent);
			}
			// The statistics report runs on every successful load, refreshes included.
			StatReporter.reportMessage(301, messageId);
			break;
		case 2:
			showTips(2);
			break;
		case 3:
			showTips(1);
			break;
		case 5:
			// Still unread here only if it never loaded; the count of unread messages drops either way.
			if (readState == 0) {
				sendBroadcast(new Intent("com.zaltatro.game.sdk.action_delete_one_unread_email").putExtra("msg_id", messageId));
			}
			// The position is -1 when the intent gave none.
			setResult(RESULT_OK, new Intent().putExtra("msg_position", position));
			finish();
			break;
		case 6:
			// A failed delete only toasts; the message stays on screen.
			showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the content whenever a tip state shows; a successful load reverses this.
	 */
	private void showTips(int state) {
		contentLayout.setVisibility(View.GONE);
		tipsLayout.show(state);
	}
}
