/*
 * Paged list fragment driven by messages. load sends 4097 to the worker thread, which calls
 * loadData and returns the rows in 4098 to the UI thread. The UI handler appends the rows,
 * advances page and decides hasMore. The loading flag keeps scrolling from starting a second load
 * while one is in flight. refresh resets this state; it runs once the view exists and again from
 * the state view's refresh button.
 */
package com.zaltatro.game.sdk.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * Paged list screen. The layout of getLayoutId holds a ListView (listView) and a TipsLayout
 * (tipsLayout). Pages of pageSize rows are loaded by loadData on the worker thread, from page 1,
 * and appended to dataList; the next page loads when the list is scrolled to its end. With no rows
 * at all the state view shows "no data" and UI message 4100 is sent, so a subclass can show its
 * own empty view.
 */
public abstract class BaseListFragment<T> extends BaseFragment {

	private static final int MSG_LOAD = 4097;
	private static final int MSG_LOADED = 4098;
	private static final int MSG_EMPTY = 4100;

	protected ArrayList<T> dataList = new ArrayList<T>();
	protected int pageSize = 20;
	protected TipsLayout stateView;
	private BaseListAdapter<T> adapter;
	/**
	 * Volatile because loadData reads it through getPage on the worker thread while the UI thread
	 * changes it.
	 */
	private volatile int page = 1;
	private boolean loading;
	private boolean hasMore = true;

	protected abstract int getLayoutId();

	protected abstract BaseListAdapter<T> createAdapter();

	/**
	 * Runs on the worker thread; returns the rows of getPage(), or null when loading failed.
	 */
	protected abstract ArrayList<T> loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null);
		ListView listView = (ListView) view.findViewById(ResourceIds.Id.listView);
		stateView = (TipsLayout) view.findViewById(ResourceIds.Id.tipsLayout);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last row visible; with 20
				// rows, the last visible position must reach 19.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
						&& hasMore && !loading) {
					load();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		stateView.setOnRefreshButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// refresh uses the adapter built in onCreateView, so it runs here, after the view exists.
		refresh();
	}

	/**
	 * The page loadData is to load, from 1.
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Drops the rows and loads again from page 1.
	 */
	public void refresh() {
		page = 1;
		hasMore = true;
		dataList.clear();
		adapter.notifyDataSetChanged();
		load();
	}

	private void load() {
		loading = true;
		// State 1 is shown only while no rows are on screen; later pages load behind the existing
		// rows.
		if (dataList.isEmpty()) {
			stateView.show(1);
		}
		sendEmptyBackgroundMessage(MSG_LOAD);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		if (msg.what == MSG_LOAD) {
			Message result = Message.obtain();
			result.what = MSG_LOADED;
			result.obj = loadData();
			sendUiMessage(result);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleUiMessage(Message msg) {
		// Results that arrive after the fragment is detached are dropped. 4100 and any other
		// message also return here, so a subclass that overrides this must call super to keep
		// loading.
		if (msg.what != MSG_LOADED || getActivity() == null) {
			return;
		}
		loading = false;
		ArrayList<T> rows = (ArrayList<T>) msg.obj;
		// On failure page and hasMore stay as they were, so the next scroll to the end, or a
		// refresh, asks for the same page again.
		if (rows == null) {
			if (dataList.isEmpty()) {
				stateView.show(2);
			} else {
				showToast("数据加载失败");
			}
			return;
		}
		// A short page ends paging: with pageSize 20, a page of 20 rows leaves hasMore true, while
		// a page of 7 makes it false.
		hasMore = rows.size() >= pageSize;
		page++;
		dataList.addAll(rows);
		adapter.notifyDataSetChanged();
		// The list is empty here when the first page comes back with no rows.
		if (dataList.isEmpty()) {
			stateView.show(3);
			sendEmptyUiMessage(MSG_EMPTY);
		} else {
			stateView.setVisibility(View.GONE);
		}
	}
}
