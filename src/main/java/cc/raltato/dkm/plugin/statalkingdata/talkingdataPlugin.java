/*
 * Starts TalkingDataGA with an id and channel from PlatformConfig and forwards resume and pause
 * with the AkSDK activity. A game payment is reported as a charge request at start and a charge
 * success at the end, and the two calls are joined only by transactionId. setGameEvent reads the
 * role snapshots kept in AkSDKConfig and points the TalkingData account at serverId_roleId. Each
 * role event fills in a different set of account fields.
 */
package cc.raltato.dkm.plugin.statalkingdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.plugin.IStatistics;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.dkmproxy.openapi.AkSDK;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

public class talkingdataPlugin implements IStatistics {
	private boolean isActive = true;

	public talkingdataPlugin() {
	
	}
	public talkingdataPlugin(Activity context) {
	
	}
	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		
		// A missing id falls back to "" and a missing channel to "_default_".
		String gameSta = PlatformConfig.getInstance().getData("AK_TALKINGDATAID", "");
		String gameChannel = PlatformConfig.getInstance().getData("AK_STATYPE", "_default_");// 渠道号
		// Init uses the passed context, while resume and pause use the AkSDK activity.
		TalkingDataGA.init(act, gameSta,gameChannel);
		AKLogUtil.d("talkingdataPlugin:initWithKeyAndChannelId:"+gameSta+":"+gameChannel);
	}

	@Override
	public void setRegisterWithAccountID(String accountId) {
		// Registration and login are only logged; the TalkingData account is set later from role
		// data in setGameEvent.
		AKLogUtil.d("talkingdataPlugin:setRegisterWithAccountID:"+accountId);
	}

	@Override
	public void setLoginSuccessBusiness(String accountId) {
		AKLogUtil.d("talkingdataPlugin:setLoginSuccessBusiness:"+accountId);
	}

	@Override
	public void onResume() {
		// Skipped while AkSDK has no activity, and onPause uses the same guard.
		if(AkSDK.getInstance().getActivity()!=null){
			TalkingDataGA.onResume(AkSDK.getInstance().getActivity());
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
			TalkingDataGA.onPause(AkSDK.getInstance().getActivity());
		}
	}

	@Override
	public void onDestroy() {
		
	}
	@Override
	public void onRestart() {
	}

	@Override
	public void setPaymentStart(String transactionId,String paymentType,String currencyType,float currencyAmount)
	{
		AKLogUtil.d("talkingdataPlugin:setPaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
		
	}
	@Override
	public void setPayment(String transactionId,String paymentType,String currencyType,float currencyAmount)
	{
		
		AKLogUtil.d("talkingdataPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setGamePaymentStart(AkRoleParam roleParam,AkPayParam payParam, String transactionId,String paymentType,String currencyType,float currencyAmount,float virtualCoinAmount,String iapName,int iapAmount)
	{
		
		// Arguments map as order id, iap id (the item name), real amount, currency, virtual amount
		// and payment type.
		TDGAVirtualCurrency.onChargeRequest(transactionId,iapName,currencyAmount,currencyType,virtualCoinAmount,paymentType);
		
		AKLogUtil.d("talkingdataPlugin:setGamePaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
		
	}
	@Override
	public void setGamePayment(AkRoleParam roleParam,AkPayParam payParam, String transactionId,String paymentType,String currencyType,float currencyAmount,float virtualCoinAmount,String iapName,int iapAmount)
	{
		// Only the id is sent, so it has to equal the transactionId given to onChargeRequest at
		// payment start for the charge to complete.
		TDGAVirtualCurrency.onChargeSuccess(transactionId);
		AKLogUtil.d("talkingdataPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
		// eventName must be non-null. Each branch does nothing when its AkSDKConfig snapshot is
		// null.
		if(eventName.equals("createRole"))
		{
			if(AkSDKConfig.onCreateRoleInfo!=null)
			{
			// For example, server id 3 and role id 1001 give the account key "3_1001"; the enter
			// and level-up branches build the same key.
			String strAccount=AkSDKConfig.onCreateRoleInfo.getServerId()+"_"+AkSDKConfig.onCreateRoleInfo.getRoleId();
			// setAccount returns the account object that the following setters change.
			TDGAAccount account = TDGAAccount.setAccount(strAccount);
			//设置用户昵称
			account.setAccountName(AkSDKConfig.onCreateRoleInfo.getRoleName());
			//设置游戏服务器
			account.setGameServer(AkSDKConfig.onCreateRoleInfo.getServerName());
			//设置等级
			account.setLevel(AkSDKConfig.onCreateRoleInfo.getRoleLevel());
			//设置账户类型，固定用户或者游客
			account.setAccountType(TDGAAccount.AccountType.REGISTERED);
			}
		}
		if(eventName.equals("enterGame"))
		{
			// On entering, the account gets its name, server and level, but the account type is
			// only set by createRole.
			if(AkSDKConfig.onEnterRoleInfo!=null)
			{
			// serverid_roleid
			String strAccount=AkSDKConfig.onEnterRoleInfo.getServerId()+"_"+AkSDKConfig.onEnterRoleInfo.getRoleId();
			TDGAAccount account = TDGAAccount.setAccount(strAccount);
			account.setAccountName(AkSDKConfig.onEnterRoleInfo.getRoleName());
			account.setGameServer(AkSDKConfig.onEnterRoleInfo.getServerName());
			account.setLevel(AkSDKConfig.onEnterRoleInfo.getRoleLevel());
			}
		}
		
		if(eventName.equals("roleUpLevel"))
		{
			// A level-up refreshes name and level only; the game server stays as last set.
			if(AkSDKConfig.onLevelUpRoleInfo!=null)
			{
			String strAccount=AkSDKConfig.onLevelUpRoleInfo.getServerId()+"_"+AkSDKConfig.onLevelUpRoleInfo.getRoleId();
			TDGAAccount account = TDGAAccount.setAccount(strAccount);
			account.setAccountName(AkSDKConfig.onLevelUpRoleInfo.getRoleName());
			account.setLevel(AkSDKConfig.onLevelUpRoleInfo.getRoleLevel());
			}
		}
		
		
		// Logged for every name, including unknown ones that change nothing.
		AKLogUtil.d("talkingdataPlugin:setGameEvent:"+eventName);
	}
	@Override
	public void setEvent(String eventName) {
	
		// Plain events are only logged; account updates come only through setGameEvent.
		AKLogUtil.d("talkingdataPlugin:setEvent:"+eventName);
	}

	@Override
	public void exitSdk() {
		AKLogUtil.d("talkingdataPlugin:exitSdk:");
	}

	
}
