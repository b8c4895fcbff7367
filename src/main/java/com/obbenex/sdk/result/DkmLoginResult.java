/*
 * Adds the user to the base code and message. DKMSDK builds one with code -1 and a null user when
 * activation fails, so getUserInfo can return null.
 */
package com.obbenex.sdk.result;

import com.obbenex.sdk.bean.DkmUserInfo;

/**
 * Login or register result handed to the game; the user is null when the call failed.
 */
public class DkmLoginResult extends DkmBaseResult {
	private DkmUserInfo userInfo;

	public DkmLoginResult(int code, String msg, DkmUserInfo userInfo) {
		super(code, msg);
		this.userInfo = userInfo;
	}

	public DkmUserInfo getUserInfo() {
		return userInfo;
	}
}
