/*
 * Shows a popup list of help entries near an anchor view, using either a caller-supplied adapter
 * or the built-in adapter of up to four fixed rows. Both constructors go through initList, which
 * inflates the layout, binds the adapter and click listener, and sets the result as the popup
 * content. With the count constructor, mItemCount is the built-in adapter's row count, and the
 * hide and show methods change it and notify the adapter so the list redraws.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class HelpMenuPopupWindow extends KGPopupWindow {

	public static final int HELP_MENU_ITEM_COUNT_TWO = 2;
	public static final int HELP_MENU_ITEM_COUNT_THREE = 3;
	public static final int HELP_MENU_ITEM_COUNT_FOUR = 4;
	
	private Context mContext;
	private int mItemCount;	
	private int[] mItemIcons;
	private HelpMenuItemAdapter mHelpMenuItemAdapter;

	public HelpMenuPopupWindow(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener mOnItemClickListener) {
		super(context);
		mContext=context;
		initList(context, adapter, mOnItemClickListener);
	}
	
	public HelpMenuPopupWindow(Context context, int num, AdapterView.OnItemClickListener mOnItemClickListener) {
		super(context);
		mContext=context;
		// Counts from 0 to 4 are accepted, and the built-in list shows the first num rows, so 3
		// shows phone, QQ and FAQ without recharge tips.
		if(num<0||num>4)
			throw new IllegalArgumentException("please give the right num");
		mItemCount=num;
		// Order must match the position labels in getView, because the row position indexes this
		// array directly.
		mItemIcons=new int[]{ResourceIds.StringRes.helpMenuPhoneIcon,ResourceIds.StringRes.helpMenuQqIcon,ResourceIds.StringRes.helpMenuFaqIcon,ResourceIds.StringRes.helpMenuRechargeTipsIcon};
		mHelpMenuItemAdapter=new HelpMenuItemAdapter();
		initList(context, mHelpMenuItemAdapter, mOnItemClickListener);
	}

	/**
	 * 隐藏充值提示菜单项
	 */
	public void hideRechargeTipsItem(){
		//充值提示菜单项的位置在mItemIcons中的下标为3
		if(mItemCount>HELP_MENU_ITEM_COUNT_THREE){
			// Only a four-row list shrinks, so a count already at 3 or below is left unchanged and
			// repeated calls do nothing more.
			mItemCount=HELP_MENU_ITEM_COUNT_THREE;
			mHelpMenuItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示充值提示菜单项
	 */
	public void showRechargeTipsItem(){
		// The fourth row is restored only when the icon array has an entry for it, which keeps
		// position 3 inside mItemIcons.
		if(mItemIcons.length>=HELP_MENU_ITEM_COUNT_FOUR){
			mItemCount=HELP_MENU_ITEM_COUNT_FOUR;
			mHelpMenuItemAdapter.notifyDataSetChanged();
		}
	}
	
	private void initList(Context context, BaseAdapter mAdapter, AdapterView.OnItemClickListener mOnItemClickListener) {
		View mGroupView = LayoutInflater.from(mContext).inflate(ResourceIds.Layout.helpMenuPopup, null);
        ListView appContentList = (ListView) mGroupView.findViewById(ResourceIds.Id.helpMenuList);
        appContentList.setAdapter(mAdapter);
        appContentList.setOnItemClickListener(mOnItemClickListener);
	    setContentView(mGroupView);
	}
	
	@Override
	protected void populateActionItems(ArrayList<ActionItem> actionItems) {

	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		// The vertical value is the anchor's bottom raised by 6dp, and the horizontal value is its
		// left edge moved 55dp left. For example, if 6dp converts to 12px, a bottom at 300px gives
		// 288.
		setWidgetSpecs(anchorRect.bottom - CodecUtils.dipToPx(mContext, 6.0f), false);
		setWidgetSpecsX(anchorRect.left - CodecUtils.dipToPx(mContext, 55.0f));
		
	}

	@Override
	protected void prepareAnimationStyle() {

	}

	@Override
	protected void showArrow() {

	}

	@Override
	protected void onDismiss() {

	}

	@Override
	protected void onShow() {

	}
	
	class HelpMenuItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mItemCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder=null;
			// Child views are looked up only for a freshly inflated row, and recycled rows reuse
			// the Holder kept in their tag.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(ResourceIds.Layout.helpMenuItem,null);
				mHolder=new Holder();
				mHolder.name = (TextView) convertView.findViewById(ResourceIds.Id.helpMenuItemName);
				mHolder.icon = (ImageView) convertView.findViewById(ResourceIds.Id.helpMenuItemIcon);
				convertView.setTag(mHolder);
			}
			else{
				mHolder=(Holder) convertView.getTag();
			}
			
			// Any position from 3 up gets the recharge tips label, and with a count of at most 4
			// that is only position 3.
			if (position == 0) {
				mHolder.name.setText("客服电话");
			} else if (position == 1) {
				mHolder.name.setText("客服QQ");
			} else if (position == 2) {
				mHolder.name.setText("FAQ");
			} else {
				mHolder.name.setText("充值提示");
			}
			mHolder.icon.setBackgroundResource(mItemIcons[position]);//使用setBackground方法要求API＞＝16
			return convertView;
		}
		
	}
	
	/**
	 * Keeps a row's label and icon so that recycled rows skip findViewById.
	 */
	class Holder{
		TextView name;
		ImageView icon;
	}

}
