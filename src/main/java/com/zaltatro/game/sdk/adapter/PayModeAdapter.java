/*
 * Grid adapter of ModeItem values. Each cell is a TextView that shows a label resource and has an
 * icon resource drawn above the text.
 */
package com.zaltatro.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.BaseListAdapter;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * Grid of pay modes, each an icon above its label.
 */
public class PayModeAdapter extends BaseListAdapter<PayModeAdapter.ModeItem> {

	public PayModeAdapter(ArrayList<ModeItem> items, Context context) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			// The layout's root must be a TextView.
			cell = (TextView) LayoutInflater.from(context).inflate(ResourceIds.Layout.payModeItem, parent, false);
		}
		ModeItem item = dataList.get(position);
		cell.setText(item.labelRes);
		// Only the top slot is non-zero, so the icon sits above the label. A 0 in the other slots
		// means no drawable there.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
		return cell;
	}

	/**
	 * Holds an icon drawable resource id and a label string resource id. Both are package-private
	 * and fixed at construction.
	 */
	public static class ModeItem {
		int iconRes;
		int labelRes;

		public ModeItem(int iconRes, int labelRes) {
			this.iconRes = iconRes;
			this.labelRes = labelRes;
		}
	}
}
