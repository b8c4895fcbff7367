/*
 * Entry point for a standalone game. It forwards debug mode and init to SdkCore along with the
 * version constants, enters the game as a guest on a new thread, and requests the ad list on
 * another thread. Guest entry loads or creates the saved user and logs it in or gets it a guest
 * account through AccountManager. It then ends in notifyEnterGame, which refreshes the gift status
 * and posts event 1 to the main thread.
 */
package com.zaltatro.game.sdk.api.single;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.EventDispatcher;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.listener.LoginListener;
import com.zaltatro.game.sdk.listener.RegisterListener;
import com.zaltatro.game.sdk.task.AdTask;

import java.util.ArrayList;

/**
 * 单机游戏接入的入口
 */
public class KGPlatform {

	/**
	 * Passed to SdkCore.init together with SDK_VERSION_NAME on every init call.
	 */
	public static final int SDK_VERSION_CODE = 1;
	public static final String SDK_VERSION_NAME = "1.0";

	public static void setDebugMode(boolean debugMode) {
		SdkCore.setDebugMode(debugMode);
	}

	/**
	 * Throws RuntimeException when the config is refused (see SdkCore.init).
	 */
	public static void init(Activity activity, SingleConfig config, OnPlatformEventListener listener) {
		SdkCore.init(activity, config, SDK_VERSION_CODE, SDK_VERSION_NAME, listener);
	}

	/**
	 * 以游客身份进入游戏。The saved user (or a new device user) becomes the current user; a saved
	 * account is logged in again with its saved password (when that fails, it enters as saved),
	 * and a user the server does not know yet gets a guest account from it first. The game hears
	 * event 1 with "extra_user" on the main thread.
	 */
	public static void enterGameByGuest() {
		// AccountManager is called on this new thread, so the caller returns at once and learns
		// the outcome only through event 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final User user = AccountManager.getInstance().loadOrCreateUser(SdkCore.getContext());
				// Whichever login callback runs ends in notifyEnterGame; a failed login only
				// changes which User is sent, the fresh one or the saved one.
				if (user.isRegistered()) {
					AccountManager.getInstance().login(user.getUserName(), user.getPassword(), SdkCore.getAppId(), 0,
							SdkCore.getAppId(), new LoginListener() {
								@Override
								public void onSuccess(User loggedIn) {
									notifyEnterGame(loggedIn);
								}

								@Override
								public void onFailed(String prompt) {
									LogUtil.d("KGPlatform", "login of the saved account failed: " + prompt);
									notifyEnterGame(user);
								}
							});
					// Without this return a registered user would also be sent on to registerTemp.
					return;
				}
				// The guest account is asked for with the user's openId; recommended names are
				// ignored here.
				AccountManager.getInstance().registerTemp(user.getOpenId(), new RegisterListener() {
					@Override
					public void onSuccess(User registered) {
						notifyEnterGame(registered);
					}

					@Override
					public void onFailed(String msg, String code) {
						// Only a log line is written on this path, so event 1 is not dispatched
						// for this attempt.
						LogUtil.d("KGPlatform", "guest entry failed: " + code + " " + msg);
					}

					@Override
					public void onRecommendNames(ArrayList<String> names) {
					}
				});
			}
		}).start();
	}

	/** Runs on the entering thread: the gift status is asked for first, so the toolbar shows the gift entry. */
	private static void notifyEnterGame(final User user) {
		AccountManager.getInstance().refreshGiftStatus();
		// The main-looper post makes the game's listener run on the main thread even though this
		// method runs on a worker thread; the bundle is built inside the posted task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_user", user);
				EventDispatcher.dispatch(1, bundle);
			}
		});
	}

	/**
	 * 请求广告信息（后台线程）
	 */
	public static void requestAdInfo(Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is only logged; nothing is dispatched to the game.
				AdTask.AdListResult result = new AdTask().requestAdList();
				LogUtil.d("KGPlatform", "ad list " + (result != null && result.isOk() ? "loaded" : "not loaded"));
			}
		}).start();
	}
}
