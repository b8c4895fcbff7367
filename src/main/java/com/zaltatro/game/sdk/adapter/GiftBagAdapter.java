/*
 * Binds each Gift from the base list into a reused row and wires a click on the whole row to the
 * optional listener. The listener is read when the click happens, so it can be set or replaced
 * after the rows are drawn.
 */
package com.zaltatro.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.entity.Gift;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * Rows of the user's gifts: name, content and code. A tap on a row goes to the item listener.
 */
public class GiftBagAdapter extends BaseListAdapter<Gift> {

	/**
	 * Receives the tapped row view and the Gift that row was last bound to.
	 */
	public interface ItemClickListener {
		void onItemClick(View v, Gift info);
	}

	private ItemClickListener itemClickListener;

	public GiftBagAdapter(Context context, ArrayList<Gift> gifts) {
		super(context, gifts);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is given; otherwise the recycled view is
		// filled again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceIds.Layout.giftBagItem, parent, false);
		}
		// final so the click listener below can use it.
		final Gift gift = dataList.get(position);
		((TextView) convertView.findViewById(ResourceIds.Id.titleText)).setText(gift.getGiftName());
		((TextView) convertView.findViewById(ResourceIds.Id.descriptionText)).setText(gift.getGiftContent());
		((TextView) convertView.findViewById(ResourceIds.Id.codeText)).setText(gift.getCode());
		// A new listener is set on every bind, so a recycled row always reports the gift it
		// currently shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing until a listener is set.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, gift);
				}
			}
		});
		return convertView;
	}
}
