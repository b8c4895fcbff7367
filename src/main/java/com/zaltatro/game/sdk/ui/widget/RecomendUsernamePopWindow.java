/*
 * Popup listing recommended usernames, where each row has a text and a button, with a close icon
 * that dismisses it. The constructor inflates the content before setupView runs, and setupView
 * depends on that order because it finds its views in the content. Every row button shares the
 * listener the caller passed in and carries its row position as its tag. The adapter reads the
 * same list object the caller supplied.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class RecomendUsernamePopWindow extends KGPopupWindow {
	private ArrayList<String> mRecommendUsernames = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ListView mPayRecommendUsernameList = null;
	private ImageView mPayClosePopupWindow = null;
	private View.OnClickListener mClickListener = null;
	private RecommendUsernameAdapter mAdapter = null;

	public RecomendUsernamePopWindow(Activity context,
			ArrayList<String> recommendUsernames, View.OnClickListener onClickListener) {
		super(context);

		mRecommendUsernames = recommendUsernames;
		mContext = context;
		mClickListener = onClickListener;
		if (context instanceof Activity) {
			mInflater = ((Activity) context).getLayoutInflater();
		} else {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		View v = mInflater.inflate(ResourceIds.Layout.recommendUsernamePopup, null);
		setContentView(v);
		setupView();
	}

	private void setupView() {

		mPayClosePopupWindow = (ImageView) findViewById(ResourceIds.Id.recommendUsernameClose);
		mPayClosePopupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mPayRecommendUsernameList = (ListView) findViewById(ResourceIds.Id.recommendUsernameList);

		mAdapter = new RecommendUsernameAdapter(mRecommendUsernames);
		// A transparent cache color hint stops the list from painting a solid color behind rows
		// while it scrolls.
		mPayRecommendUsernameList.setCacheColorHint(Color.TRANSPARENT);
		mPayRecommendUsernameList.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();
	}

	@Override
	protected void populateActionItems(ArrayList<ActionItem> actionItems) {

	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {

		// The height given to setWidgetSpecs is the space from the anchor's top to the bottom of
		// the screen. For example, a 1920px screen with the anchor top at 1500 gives 420.
		setWidgetSpecs(getScreenHeight() - anchorRect.top, false);
	}

	@Override
	protected void showArrow() {

	}

	@Override
	protected void prepareAnimationStyle() {

	}

	@Override
	protected void onShow() {

	}

	@Override
	protected void onDismiss() {

	}

	class RecommendUsernameAdapter extends BaseAdapter {
		/**
		 * This is the same list reference as the outer field, so changes made to the caller's list
		 * appear after a notify.
		 */
		private ArrayList<String> mRecommendUsernames = null;

		public RecommendUsernameAdapter(ArrayList<String> recommendUsernames) {
			mRecommendUsernames = recommendUsernames;
		}

		@Override
		public int getCount() {
			return mRecommendUsernames.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecommendUsernames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyCache cache = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(ResourceIds.Layout.recommendUsernameItem, null);
				cache = new MyCache();
				cache.nameText =  (TextView) convertView.findViewById(ResourceIds.Id.recommendUsernameText);
				cache.nameButton =  (Button) convertView.findViewById(ResourceIds.Id.recommendUsernameButton);

				// The listener is attached once, when the row is created, and recycled rows keep
				// it.
				cache.nameButton.setOnClickListener(mClickListener);
				convertView.setTag(cache);
			} else {
				cache = (MyCache) convertView.getTag();
			}

			if (mRecommendUsernames != null) {
				cache.nameText.setText(mRecommendUsernames.get(position));
				// Storing the current position on a reused button is how a click on it can be
				// traced to the row it now shows.
				cache.nameButton.setTag(position);
			}

			return convertView;
		}

		class MyCache {
			TextView nameText;
			Button nameButton;
		}
	}
}
