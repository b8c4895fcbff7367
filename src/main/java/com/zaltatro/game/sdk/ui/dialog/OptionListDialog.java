/*
 * Shows a list of strings in a centered dialog, marks one row as selected, and reports the tapped
 * row before closing. addOptions adds strings to a list that the inner adapter reads directly, and
 * selectedIndex decides which row gets the checked icon. adjustWindow sizes the window from the
 * current option count, so it should be called after the options are added. Tapping a row passes
 * its text and position to the item listener and then dismisses the dialog.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 选项列表弹框类
 */
public class OptionListDialog extends Dialog {
	private ListView listView;
	private OptionAdapter optionAdapter;
	private OnItemSelectListener itemListener;
	private ArrayList<String> options = new ArrayList<String>();
	private TextView titleText;

	private Activity activity;
	private LayoutInflater inflater;
	
	/**
	 * -1 matches no position, so no row is checked until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;
	
	public OptionListDialog(Activity context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		activity = context;
		// setContentView here runs onContentChanged, which binds the list and its adapter.
		// inflater is assigned after this call, and getView uses it when it builds rows.
		initLayout();
		inflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	public OptionListDialog(Activity activity) {
		this(activity, 0);
	}

	private void initLayout() {
		int layoutId = ResourceIds.Layout.optionListDialog;
		setContentView(layoutId);
	}

	public void adjustWindow() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int parentWidth = dm.widthPixels;
		int parentHeight = dm.heightPixels;
		// One 50dp row per option plus one more row. With 3 options at density 2.0 the height is 4
		// * 50 * 2 = 400 pixels.
		lp.height = (int)((options.size() + 1) * 50 * dm.density);
		// Portrait: width is 90% of the screen width, for example 972 of 1080, and the height is
		// not capped.
		if(parentWidth < parentHeight) {
		    lp.width = (int)(parentWidth * 0.9);
		} else {
		    // Landscape: more than five options cap the height at 300dp, and the width is 90% of
		    // the screen height.
		    if(options.size() > 5) {
		        lp.height = (int)(300 * dm.density);
		    }
            lp.width = (int)(parentHeight * 0.9);
		}
		
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = (ListView) findViewById(ResourceIds.Id.optionList);
		if (listView == null) {
			throw new RuntimeException("Your content must have a ImageButton whose id attribute is 'R.id.kg_all_user_list'");
		}

		optionAdapter = new OptionAdapter();
		listView.setAdapter(optionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(itemListener != null) {
				    itemListener.onItemSelected(options.get(position), position);
				}
				// Dismisses after every tap, whether or not a listener is set.
				OptionListDialog.this.dismiss();
			}
		});
		
		titleText = (TextView) findViewById(ResourceIds.Id.titleText);
	}

	public void setSelectedIndex(int index) {
	    this.selectedIndex = index;
	}
	
	public void setTitle(String str) {
		titleText.setText(str);
	}

	public void addOptions(ArrayList<String> options) {
		// Adds to the options already stored; a null or empty list is skipped.
		if(options!= null && options.size() > 0) {
			this.options.addAll(options);
		}
	}

    public void setItemListener(OnItemSelectListener listener) {
    	itemListener = listener;
	}

	/**
     * 选择Item事件监听器接口
     */
	public interface OnItemSelectListener {
	    public void onItemSelected(String option, int index);
	}

	/**
	 * Reads the dialog's options list and selectedIndex each time getView runs.
	 */
	class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	            // Reuses recycled row views. Every row sets both its text and its icon, so nothing
	            // carries over from a reused row.
	            if (convertView == null) {
	                convertView = inflater.inflate(ResourceIds.Layout.optionListItem, null);
	            }
	            TextView tView = (TextView)convertView.findViewById(ResourceIds.Id.optionText);
	            tView.setText(options.get(position));
	        
	            ImageView btn = (ImageView)convertView.findViewById(ResourceIds.Id.optionCheck);
	            if(position == selectedIndex) {
	                btn.setImageResource(ResourceIds.StringRes.checkedIcon);
	            } else {
                    btn.setImageResource(ResourceIds.StringRes.uncheckedIcon);
                }
	            
		    return convertView;
		}
	}
}
