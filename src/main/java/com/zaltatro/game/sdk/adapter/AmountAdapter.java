/*
 * Adapter over a fixed int array of amounts. It shows each amount as a cell with the 元 suffix and
 * marks the cell at selectedIndex as selected. Selection only changes the index, so the owner must
 * refresh the view to redraw it.
 */
package com.zaltatro.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * Grid of amounts in yuan, one of them selected (-1 for none). type tells the caller's grid kind
 * (0 money, 1 balance); the cells look the same.
 */
public class AmountAdapter extends BaseAdapter {

	private Context context;
	private int[] amounts;
	/**
	 * -1 means that no cell is selected.
	 */
	private int selectedIndex = -1;

	public AmountAdapter(Context context, int[] amounts, int type) {
		this.context = context;
		this.amounts = amounts;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public Integer getAmount(int position) {
		// The int is boxed to an Integer. A position outside the array throws.
		return amounts[position];
	}

	/**
	 * Selects the clicked cell; the caller notifies.
	 */
	public void selectItem(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
	}

	@Override
	public int getCount() {
		return amounts.length;
	}

	@Override
	public Object getItem(int position) {
		return amounts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			// The inflated layout's root must be a TextView, because the cell is cast to one.
			cell = (TextView) LayoutInflater.from(context).inflate(ResourceIds.Layout.amountItem, parent, false);
		}
		// An amount of 30 is shown as "30元".
		cell.setText(amounts[position] + "元");
		// Setting the selected state lets the layout's selector mark the chosen cell and clear it
		// on recycled cells.
		cell.setSelected(position == selectedIndex);
		return cell;
	}
}
