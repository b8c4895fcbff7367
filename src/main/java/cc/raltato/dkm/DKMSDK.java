/*
 * Drives the DKM login for the proxy framework. The game registers one result callback. login
 * activates the SDK when needed, then opens the login screen on the framework's current activity.
 * The callback is kept in DKMConfigManager, so it must be set before login for an init failure to
 * reach the game. logout clears both places that hold the current user.
 */
package cc.raltato.dkm;

import android.app.Activity;
import android.content.Intent;

import cc.dkmproxy.openapi.AkSDK;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.model.DkmInitModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.result.DkmLoginResult;

/**
 * The DKM login SDK as the proxy framework drives it, on the framework's current activity.
 */
public class DKMSDK {
	/**
	 * Created once, eagerly; it holds no fields, so all state lives in DKMConfigManager and
	 * DKMPlatform.
	 */
	private static final DKMSDK instance = new DKMSDK();

	public static DKMSDK getInstance() {
		return instance;
	}

	/** The game's callback: it gets every login and register result, and a failed init. */
	public void setLoginCallBack(DkmCallBack<DkmLoginResult> callBack) {
		DKMConfigManager.setCallBack(callBack);
	}

	/** Initialises the SDK when that has not been done, then opens the login screen. */
	public void login() {
		// Taken before the asynchronous activate, so the same activity opens the login screen when
		// activation answers.
		final Activity activity = AkSDK.getInstance().getActivity();
		if (DKMConfigManager.isSDKInitSuccess()) {
			openLogin(activity);
			return;
		}
		DkmInitModel.activate(activity, new DkmCallBack<DkmBaseResult>() {
			@Override
			public void onCallback(DkmBaseResult result) {
				// Code 0 is success. Any other code becomes a DkmLoginResult with code -1, the
				// init message and no user, and it is dropped when no callback is set.
				if (result.getCode() == 0) {
					openLogin(activity);
				} else if (DKMConfigManager.getCallBack() != null) {
					DKMConfigManager.getCallBack().onCallback(new DkmLoginResult(-1, result.getMsg(), null));
				}
			}
		});
	}

	private void openLogin(Activity activity) {
		activity.startActivity(new Intent(activity, DkmLoginActivity.class));
	}

	/** Forgets the logged-in user. */
	public void logout() {
		DkmUserModel.setLoginUserInfo(null);
		DKMPlatform.getInstance().setUserData(null);
	}
}
