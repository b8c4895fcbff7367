/*
 * Base adapter that reads rows straight from a list its owner also holds, so changes to that list
 * show on screen only after notifyDataSetChanged.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a list it shares with its owner (BaseListFragment.dataList); the owner changes the
 * list and notifies.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> dataList;

	public BaseListAdapter(Context context, ArrayList<T> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever rows before it are added or removed.
		return position;
	}
}
