/*
 * Adapter for the saved-accounts dropdown; each row is a plain padded TextView showing one
 * UserData's name. Tapping a row copies that account's name and password into the login fields,
 * hides the password clear icon and dismisses the popup. The popup may be supplied later through
 * setPopView; until then a tap fills the fields without dismissing anything.
 */
package com.obbenex.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbenex.sdk.model.UserData;

import java.util.ArrayList;

/**
 * Rows of the saved-accounts dropdown. Picking one fills the account and password fields and
 * closes the dropdown.
 */
public class LoginAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The caller's list is held by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserData> users;
	private EditText accountEt;
	private EditText passwordEt;
	private ImageView passwordDeleteIv;
	private PopupWindow popView;

	/**
	 * hostName names the screen that shows the list; owner and extraView are not used by the
	 * login screen, which passes null for both.
	 */
	public LoginAdapter(Object owner, String hostName, Activity activity, ArrayList<UserData> users,
			EditText accountEt, EditText passwordEt, LinearLayout userNameLayout, LinearLayout userPwdLayout,
			ImageView passwordDeleteIv, Object extraView, ImageView moreIv, PopupWindow popView) {
		// Only the activity, the list and the views that a row tap updates are kept.
		this.activity = activity;
		this.users = users;
		this.accountEt = accountEt;
		this.passwordEt = passwordEt;
		this.passwordDeleteIv = passwordDeleteIv;
		this.popView = popView;
	}

	public void setPopView(PopupWindow popView) {
		this.popView = popView;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled TextView when the list offers one and builds a new one otherwise.
		// Every property is set again, so a reused row shows none of its earlier content.
		TextView nameTv = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		// 12 dp in pixels, truncated; for example, density 2.0 gives 24 px on every side.
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		nameTv.setPadding(padding, padding, padding, padding);
		nameTv.setTextColor(Color.BLACK);
		// Captured per row, so the click handler fills the fields with this row's account and not
		// with the row bound last.
		final UserData user = users.get(position);
		nameTv.setText(user.getUserName());
		nameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountEt.setText(user.getUserName());
				passwordEt.setText(user.getPassword());
				// Runs after setText, so it overrides any text watcher that showed the icon when
				// the password changed.
				passwordDeleteIv.setVisibility(View.GONE);
				if (popView != null) {
					popView.dismiss();
				}
			}
		});
		return nameTv;
	}
}
