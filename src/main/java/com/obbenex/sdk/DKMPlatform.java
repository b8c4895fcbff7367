/*
 * Singleton that holds the current account, which DKMSDK.logout sets to null. showSideBar hands
 * the activity to DKMFloatViewManager to show the float button.
 */
package com.obbenex.sdk;

import android.app.Activity;

import cc.raltato.dkm.plugin.DKMFloatViewManager;

import com.obbenex.sdk.model.UserData;

/**
 * The SDK's facade: holds the logged-in account and shows the float button.
 */
public class DKMPlatform {
	private static final DKMPlatform instance = new DKMPlatform();
	private UserData userData;

	public static DKMPlatform getInstance() {
		return instance;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public void showSideBar(Activity activity) {
		DKMFloatViewManager.showFloatView(activity);
	}
}
