/*
 * Forwards registration, login, resume and pause to FlowerCollector, always using the activity
 * held by AkSDK, and skips each call while that activity is null. Init, payments, events and exit
 * only write log lines, and the other lifecycle hooks do nothing, so the plugin keeps no state of
 * its own.
 */
package cc.raltato.dkm.plugin.stasunflower;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.plugin.IStatistics;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.openapi.AkSDK;

import cn.yooshu.tracking.FlowerCollector;

public class SunflowerPlugin implements IStatistics{
	/**
	 * The activity argument is ignored.
	 */
	public SunflowerPlugin(Activity context) {
		
	}

	public SunflowerPlugin() {
	}

	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		
		
		AKLogUtil.d("SunflowerPlugin:initWithKeyAndChannelId");
	}

	@Override
	public void setRegisterWithAccountID(String accountId) {
		// Sends the fixed event name "register" without the account id. When there is no activity
		// the event is dropped, but the log still runs.
		if(AkSDK.getInstance().getActivity()!=null){
		FlowerCollector.onEvent(AkSDK.getInstance().getActivity(), "register");	
		}
		AKLogUtil.d("SunflowerPlugin:setRegisterWithAccountID:"+accountId);
	}

	@Override
	public void setLoginSuccessBusiness(String accountId) {
		// Same pattern as registration, with the event name "login".
		if(AkSDK.getInstance().getActivity()!=null){
			FlowerCollector.onEvent(AkSDK.getInstance().getActivity(), "login");
		}
		AKLogUtil.d("SunflowerPlugin:setLoginSuccessBusiness:"+accountId);
	}

	@Override
	public void onResume() {
		// Pairs with onPause below; both pass the AkSDK activity rather than a caller-supplied
		// one.
		if(AkSDK.getInstance().getActivity()!=null){
			FlowerCollector.onResume(AkSDK.getInstance().getActivity());
		}
	}

	@Override
	public void onStop() {
	

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	

	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onPause() {
		if(AkSDK.getInstance().getActivity()!=null){
			FlowerCollector.onPause(AkSDK.getInstance().getActivity());
		}
	}

	@Override
	public void setPaymentStart(String transactionId,String paymentType,String currencyType,float currencyAmount)
	{
		// Payment callbacks report nothing to FlowerCollector.
		AKLogUtil.d("SunflowerPlugin:setPaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
		
	}
	@Override
	public void setPayment(String transactionId,String paymentType,String currencyType,float currencyAmount)
	{
		
		AKLogUtil.d("SunflowerPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setGamePaymentStart(AkRoleParam roleParam,AkPayParam payParam, String transactionId,String paymentType,String currencyType,float currencyAmount,float virtualCoinAmount,String iapName,int iapAmount)
	{
		AKLogUtil.d("SunflowerPlugin:setGamePaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
		
	}
	@Override
	public void setGamePayment(AkRoleParam roleParam,AkPayParam payParam, String transactionId,String paymentType,String currencyType,float currencyAmount,float virtualCoinAmount,String iapName,int iapAmount)
	{
		
		AKLogUtil.d("SunflowerPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
	
		AKLogUtil.d("SunflowerPlugin:setEvent:"+eventName);
	}
	
	@Override
	public void setEvent(String eventName) {
		// eventName must be non-null. The branches are empty, so each name only reaches the log
		// line.
		if(eventName.equals("createRole"))
		{
			
		}
		if(eventName.equals("enterGame"))
		{
			
		}
		if(eventName.equals("roleUpLevel"))
		{
			 
		}	
		AKLogUtil.d("SunflowerPlugin:setEvent:"+eventName);
	}

	@Override
	public void exitSdk() {
		AKLogUtil.d("SunflowerPlugin:exitSdk:");
	}

	@Override
	public void onDestroy() {
		
		
	}
	@Override
	public void onRestart() {
	}
}
