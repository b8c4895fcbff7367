/*
 * Stand-in for the host proxy framework's statistics plug-in interface (not part of this
 * project): the calls the host makes on every statistics plug-in.
 */
package cc.dkmproxy.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;

public interface IStatistics {
	void initWithKeyAndChannelId(Context act, String appId, String channelId);

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void setRegisterWithAccountID(String accountId);

	void setLoginSuccessBusiness(String accountId);

	void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount);

	void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount);

	void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

	void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

	void setGameEvent(AkRoleParam roleParam, String eventName);

	void setEvent(String eventName);

	void exitSdk();
}
