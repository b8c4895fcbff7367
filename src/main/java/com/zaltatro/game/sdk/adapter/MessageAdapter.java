/*
 * Binds MailMessage rows from the base list, showing an unread dot and an optional delete button.
 * editMode decides whether the button is visible. Row and delete clicks report the position and
 * the message to separate listeners. The data methods change the shared list; only clearData
 * refreshes the view.
 */
package com.zaltatro.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.entity.MailMessage;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail rows: title, time and a dot while unread. In edit mode each row shows a delete button.
 */
public class MessageAdapter extends BaseListAdapter<MailMessage> {

	public interface OnDeleteListener {
		void onDeleteClick(int position, MailMessage message);
	}

	public interface OnItemClickListener {
		void onItemClick(int position, MailMessage message);
	}

	private OnDeleteListener deleteListener;
	private OnItemClickListener itemClickListener;
	/**
	 * Hides the delete buttons when false, the default.
	 */
	private boolean editMode;

	public MessageAdapter(Context context, ArrayList<MailMessage> messages) {
		super(context, messages);
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		// Does not refresh the view. Call notifyDataSetChanged after changing the mode so that
		// visible rows show or hide their delete buttons.
		this.editMode = editMode;
	}

	public void addData(ArrayList<MailMessage> messages) {
		// Appends to the list without a refresh, so the caller must notify the adapter.
		dataList.addAll(messages);
	}

	public void clearData() {
		dataList.clear();
		notifyDataSetChanged();
	}

	public List<MailMessage> getData() {
		// Returns the adapter's own list, so changes made through it change the rows.
		return dataList;
	}

	public MailMessage getMessage(int position) {
		return dataList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceIds.Layout.messageItem, parent, false);
		}
		final MailMessage message = dataList.get(position);
		((TextView) convertView.findViewById(ResourceIds.Id.messageTitleText)).setText(message.getTitle());
		((TextView) convertView.findViewById(ResourceIds.Id.messageTimeText)).setText(message.getInsertTime());
		// A readState of 0 shows the dot. INVISIBLE rather than GONE keeps the row layout the same
		// for read and unread mail.
		convertView.findViewById(ResourceIds.Id.redDotImage)
				.setVisibility(message.getReadState() == 0 ? View.VISIBLE : View.INVISIBLE);
		View deleteButton = convertView.findViewById(ResourceIds.Id.deleteButton);
		// GONE takes the button out of the layout completely when the list is not in edit mode.
		deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Set again on every bind, so a recycled row reports its current position and message. The
		// position is the one from when the row was bound.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onDeleteClick(position, message);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position, message);
				}
			}
		});
		return convertView;
	}
}
