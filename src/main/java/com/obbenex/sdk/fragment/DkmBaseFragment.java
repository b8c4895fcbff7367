/*
 * Keeps the hosting activity given at construction. setTitle calls that activity directly, so the
 * activity must not be null.
 */
package com.obbenex.sdk.fragment;

import android.support.v4.app.Fragment;

import com.obbenex.sdk.activity.DkmMainActivity;

/**
 * A page of the user centre (DkmMainActivity); its title goes to the page frame's title bar.
 */
public class DkmBaseFragment extends Fragment {
	protected DkmMainActivity mActivity;

	public DkmBaseFragment(DkmMainActivity activity) {
		this.mActivity = activity;
	}

	public void setTitle(String title) {
		mActivity.setTitleText(title);
	}
}
