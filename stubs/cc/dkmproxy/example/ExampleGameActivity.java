/*
 * Example host (stand-in for the game and the proxy framework that load this SDK): sets AkSDK's
 * activity, creates the plug-ins the settings list, forwards the lifecycle to them, sends the
 * events a game would and starts the DKM login.
 */
package cc.dkmproxy.example;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.plugin.IStatistics;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.dkmproxy.openapi.AkSDK;
import cc.raltato.dkm.DKMSDK;
import cc.raltato.dkm.plugin.DKMFloatViewManager;

import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.util.sdkStatistics;

public class ExampleGameActivity extends Activity {
	public final List<IStatistics> plugins = new ArrayList<IStatistics>();
	/** The DKM login results the game received, in order. */
	public final List<DkmLoginResult> dkmResults = new ArrayList<DkmLoginResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AkSDK.getInstance().setActivity(this);
		for (String name : PlatformConfig.getInstance().getData("AK_PLUGINS", "").split(",")) {
			if (name.trim().length() == 0) {
				continue;
			}
			try {
				plugins.add((IStatistics) Class.forName(name.trim()).getConstructor(Activity.class).newInstance(this));
			} catch (ReflectiveOperationException e) {
				AKLogUtil.d("ExampleGameActivity:plugin:" + name + ":" + e);
			}
		}
		sdkStatistics.plugins = plugins;
		String appId = PlatformConfig.getInstance().getData("AK_APPID", "");
		String channelId = PlatformConfig.getInstance().getData("AK_CHANNELID", "");
		for (IStatistics plugin : plugins) {
			plugin.initWithKeyAndChannelId(this, appId, channelId);
			plugin.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (IStatistics plugin : plugins) {
			plugin.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (IStatistics plugin : plugins) {
			plugin.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IStatistics plugin : plugins) {
			plugin.onResume();
		}
	}

	@Override
	protected void onPause() {
		for (IStatistics plugin : plugins) {
			plugin.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (IStatistics plugin : plugins) {
			plugin.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DKMFloatViewManager.destoryFloatView(this);
		for (IStatistics plugin : plugins) {
			plugin.exitSdk();
			plugin.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Starts the DKM login. After a login the float button is created and shown, when the
	 * OPENFLOAT setting allows it.
	 */
	public void loginDkm() {
		DKMSDK.getInstance().setLoginCallBack(new DkmCallBack<DkmLoginResult>() {
			@Override
			public void onCallback(DkmLoginResult result) {
				dkmResults.add(result);
				AKLogUtil.d("ExampleGameActivity:dkmLogin:" + result.getCode() + ":" + result.getMsg());
				if (result.getCode() == 0) {
					DKMFloatViewManager.createFloatView(ExampleGameActivity.this);
					DKMFloatViewManager.showFloatView(ExampleGameActivity.this);
				}
			}
		});
		DKMSDK.getInstance().login();
	}

	/** What a game reports for an account: registered, then logged in. */
	public void accountEvents(String accountId) {
		for (IStatistics plugin : plugins) {
			plugin.setRegisterWithAccountID(accountId);
			plugin.setLoginSuccessBusiness(accountId);
		}
	}

	/** What a game reports for a role: created, entered, levelled up. */
	public void roleEvents(AkRoleParam role) {
		AkSDKConfig.onCreateRoleInfo = role;
		AkSDKConfig.onEnterRoleInfo = role;
		AkSDKConfig.onLevelUpRoleInfo = role;
		for (String event : new String[] { "createRole", "enterGame", "roleUpLevel" }) {
			for (IStatistics plugin : plugins) {
				plugin.setGameEvent(role, event);
				plugin.setEvent(event);
			}
		}
	}

	/** What a game reports for a payment: its start, then its success. */
	public void paymentEvents(AkRoleParam role, String orderId, String payType, float amount) {
		AkPayParam pay = new AkPayParam();
		for (IStatistics plugin : plugins) {
			plugin.setPaymentStart(orderId, payType, "CNY", amount);
			plugin.setGamePaymentStart(role, pay, orderId, payType, "CNY", amount, amount * 10, "coins", 1);
		}
		for (IStatistics plugin : plugins) {
			plugin.setPayment(orderId, payType, "CNY", amount);
			plugin.setGamePayment(role, pay, orderId, payType, "CNY", amount, amount * 10, "coins", 1);
		}
	}
}
