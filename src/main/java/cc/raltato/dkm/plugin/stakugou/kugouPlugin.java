/*
 * Reads the Kugou merchant, app, game, key and code values from PlatformConfig, builds a
 * SingleConfig whose screen orientation follows the game's current one, then initialises
 * KGPlatform and enters as a guest. The platform listener turns event type 1 into an
 * ACTION_LOGIN_SDK_SUCCESS broadcast, and LoginResultReceiver answers it with an ad request. The
 * context saved in receiverContext during init is the one onDestroy unregisters from. Init
 * therefore has to run first, or onDestroy has nothing to undo.
 */
package cc.raltato.dkm.plugin.stakugou;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.plugin.IStatistics;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.dkmproxy.openapi.AkSDK;

import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.single.KGPlatform;
import com.zaltatro.game.sdk.api.single.SingleConfig;

/**
 * Statistics plugin that sets up the Kugou single-player platform from PlatformConfig values and
 * requests the ads once the game is entered. onDestroy unregisters the receiver for that; every
 * other callback only writes a log line.
 */
public class kugouPlugin implements IStatistics{
	/**
	 * The same constant is both broadcast by the listener and matched by the IntentFilter and the
	 * receiver, so all three stay in step through this one value.
	 */
	public static final String ACTION_LOGIN_SDK_SUCCESS = "com.zaltatro.platform.single.demo.ACTION_LOGIN_SDK_SUCCESS";// 登录成功的动作
	/**
	 * One receiver per plugin instance, registered in initWithKeyAndChannelId and unregistered in
	 * onDestroy.
	 */
	private final LoginResultReceiver loginResultReceiver = new LoginResultReceiver();
	/**
	 * Null until init gets past the config parsing. If parsing throws, it stays null and onDestroy
	 * skips the unregister.
	 */
	private Context receiverContext;
	/**
	 * The activity argument is ignored; all activity access goes through
	 * AkSDK.getInstance().getActivity().
	 */
	public kugouPlugin(Activity context) {
		
		
	}

	public kugouPlugin() {
	}

	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		
		try {
			// Each int setting falls back to "0" and parses to 0. A configured value such as "12a"
			// throws NumberFormatException here, and the catch below handles it.
			int MerchantId = Integer.parseInt(PlatformConfig.getInstance().getData("AK_STA_KUGOU_MerchantId", "0"));
			int AppId = Integer.parseInt(PlatformConfig.getInstance().getData("AK_STA_KUGOU_AppId", "0"));
			String AppKey = PlatformConfig.getInstance().getData("AK_STA_KUGOU_AppKey", "");
			int GameId = Integer.parseInt(PlatformConfig.getInstance().getData("AK_STA_KUGOU_GameId", "0"));
			String SIGNCode = PlatformConfig.getInstance().getData("AK_STA_KUGOU_Code", "");
			KGPlatform.setDebugMode(false);
			SingleConfig sdkConfig = new SingleConfig();
			// 设置账号相关的参数
			sdkConfig.setMerchantId(MerchantId);
            sdkConfig.setAppId(AppId);
			sdkConfig.setAppKey(AppKey);
			sdkConfig.setGameId(GameId);
            sdkConfig.setSupportForceUpdate(false);//是否支持强更 false 不支持  true支持 
			sdkConfig.setCode(SIGNCode);
			 // Orientation is taken from the AkSDK activity, not from act. A landscape game gets
			 // SCREEN_ORIENTATION_LANDSCAPE, and any other value, including undefined, falls to
			 // portrait.
			 int currentOrientation=AkSDK.getInstance().getActivity().getResources().getConfiguration().orientation;
			 if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE)//判断是横向还是竖向
			 {
			   //接入方的游戏 横向 
				 sdkConfig.setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置Kugou SDK打开界面时的横竖屏参数 横屏
			 }
			 else
			 {
				 //接入方的游戏 竖向 
				 sdkConfig.setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置Kugou SDK打开界面时的横竖屏参数 竖屏
			 }
		
			 // 事件监听
			 OnPlatformEventListener sdkEventListener = new OnPlatformEventListener() {
				 // Entering the game (event 1) sends the login-success action, which requests the ads.
				 @Override
				 public void onEventOccur(int eventType, Bundle msgBundle) {
					 // Any other event type falls through and does nothing.
					 if (eventType == 1) {
						 act.sendBroadcast(new Intent(ACTION_LOGIN_SDK_SUCCESS));
					 }
				 }
             };
			 // Saved before registering so that onDestroy unregisters from the very context used
			 // here.
			 receiverContext = act;
			 // Registered before init and guest entry, so a broadcast sent while those run already
			 // has a receiver.
			 act.registerReceiver(loginResultReceiver, new IntentFilter(ACTION_LOGIN_SDK_SUCCESS));
			  // 初始化平台
		     KGPlatform.init(AkSDK.getInstance().getActivity(), sdkConfig, sdkEventListener);
		     // Guest entry follows init directly; the account id passed later to
		     // setLoginSuccessBusiness is never given to KGPlatform.
		     KGPlatform.enterGameByGuest();
			
		} catch (NumberFormatException e) {
			// The failure is logged and swallowed, so callers see no error and the plugin simply
			// stays inactive.
			AKLogUtil.d("kugouPlugin:initWithKeyAndChannelId:"+"NumberFormatException");
			e.printStackTrace();
		}	
		// Runs on both the success and the failure path.
		AKLogUtil.d("kugouPlugin:initWithKeyAndChannelId");
	}
	
	
	/**
	 * None of the lifecycle hooks forward anything to KGPlatform.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void setRegisterWithAccountID(String accountId) {
		// Only logged; Kugou gets no register event.
		AKLogUtil.d("kugouPlugin:setRegisterWithAccountID:"+accountId);
	}

	@Override
	public void setLoginSuccessBusiness(String accountId) {
		AKLogUtil.d("kugouPlugin:setLoginSuccessBusiness:"+accountId);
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
		
	}

	@Override
	public void setPaymentStart(String transactionId,String paymentType,String currencyType,float currencyAmount)
	{
		
		// Payment callbacks only log; no amount or transaction reaches Kugou.
		AKLogUtil.d("kugouPlugin:setPaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setPayment(String transactionId,String paymentType,String currencyType,float currencyAmount)
	{
		AKLogUtil.d("kugouPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam,
			String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount,
			String iapName, int iapAmount)
	{
		AKLogUtil.d("kugouPlugin:setGamePaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}
	@Override
	public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam,
			String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount,
			String iapName, int iapAmount) {
		AKLogUtil.d("kugouPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
		AKLogUtil.d("kugouPlugin:setEvent:"+eventName);
	}
	@Override
	public void setEvent(String eventName) {
		// eventName must be non-null, because equals is called on it. All three branches are
		// empty, so every name ends at the log line.
		if(eventName.equals("createRole"))
		{
			
		}
		if(eventName.equals("enterGame"))
		{
			
		}
		if(eventName.equals("roleUpLevel"))
		{
			 
		}	
		AKLogUtil.d("kugouPlugin:setEvent:"+eventName);
	}

	@Override
	public void exitSdk() {
		AKLogUtil.d("kugouPlugin:exitSdk:");
	}

	@Override
	public void onDestroy() {
		// Skips unregistering when init never reached the registration step.
		if (receiverContext != null) {
			receiverContext.unregisterReceiver(loginResultReceiver);
		}
	}
	@Override
	public void onRestart() {
	}
	/**
	 * Registered at init; acts only on ACTION_LOGIN_SDK_SUCCESS and ignores every other action. The ad request uses
	 * the AkSDK activity, not the receiver's context.
	 */
	class LoginResultReceiver extends BroadcastReceiver {
		 @Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 // The constant is on the left of equals, so a null action is ignored instead of
			 // throwing.
			 if (ACTION_LOGIN_SDK_SUCCESS.equals(action)) {
				 KGPlatform.requestAdInfo(AkSDK.getInstance().getActivity());//登陆成功后的业务请求  
			}
		}
	}

	
}
