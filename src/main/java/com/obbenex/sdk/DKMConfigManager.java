/*
 * Process-wide static settings and server-filled state that the whole SDK shares. The game id and
 * host are fixed, and the login and register page addresses are built by appending paths to the
 * host. The public static fields are written when the activate and config answers arrive, and
 * screens and request builders read them. Until then they keep the language defaults: null, false
 * and 0.
 */
package com.obbenex.sdk;

import com.obbenex.sdk.bean.DkmMenuItem;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmLoginResult;

import java.util.List;

/**
 * The SDK's settings (game id, hosts, the game's login callback) and the state the server's
 * activate and config answers set.
 */
public class DKMConfigManager {
	/** Colour of the SDK pages' headings, lines and buttons. */
	public static final int CX_COLOR = 0xff2d3653;

	private static final String GAME_ID = "1001";
	private static final String HOST = "http://api.platform.example/";

	public static String DEVICE_NO;
	public static boolean ACCOUNT_ENABLE;
	public static boolean PHONE_ENABLE;
	public static boolean EMAIL_ENABLE;
	public static List<DkmMenuItem> TOP_MENU;
	public static List<DkmMenuItem> BOTTOM_MENU;
	public static List<DkmMenuItem> FLOAT_MENU;
	public static int SIDEBAR_TYPE;

	/**
	 * Stays false until the activation path sets it; DKMSDK.login checks it to skip a second
	 * activation.
	 */
	private static boolean sdkInitSuccess;
	/**
	 * Only one game callback is kept, and a later set replaces the earlier one.
	 */
	private static DkmCallBack<DkmLoginResult> callBack;

	public static String getGAME_ID() {
		return GAME_ID;
	}

	/** Base URL of the account server, ending in '/'. */
	public static String getHost() {
		return HOST;
	}

	/**
	 * The host followed by "userinfo/login/index.html"; this relies on the host ending in '/'.
	 */
	public static String getLoginHost() {
		return HOST + "userinfo/login/index.html";
	}

	public static String getRegistHost() {
		return HOST + "userinfo/createUser/index.html";
	}

	public static DkmCallBack<DkmLoginResult> getCallBack() {
		return callBack;
	}

	public static void setCallBack(DkmCallBack<DkmLoginResult> callBack) {
		DKMConfigManager.callBack = callBack;
	}

	public static boolean isSDKInitSuccess() {
		return sdkInitSuccess;
	}

	public static void setSDKInitSuccess(boolean success) {
		sdkInitSuccess = success;
	}
}
