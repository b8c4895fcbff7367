/*
 * Holds the SDK's process-wide state in static fields and routes the game into its screens and
 * download events. init must run first. It stores the config and listener, validates the config,
 * and reads the channel id from a raw resource. Outside the push and location processes it also
 * starts the helpers, binds the download service and starts stat reporting. Once the service
 * connects, download progress and errors arrive through the static listeners here, which send
 * broadcasts and stat events. The other static methods read config values with fallbacks when no
 * config is set, hold pay and server data, open SDK activities and end the process.
 */
package com.zaltatro.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.game.sdk.api.common.BaseSDKConfig;
import com.zaltatro.game.sdk.api.common.KGPayInfo;
import com.zaltatro.game.sdk.api.common.OnPlatformEventListener;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.download.DownloadRecordManager;
import com.zaltatro.game.sdk.download.DownloadService;
import com.zaltatro.game.sdk.download.DownloadServiceHelper;
import com.zaltatro.game.sdk.stat.StatReporter;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.activity.GameForumActivity;
import com.zaltatro.game.sdk.ui.activity.GiftBagActivity;
import com.zaltatro.game.sdk.ui.activity.LoginActivity;
import com.zaltatro.game.sdk.ui.activity.RechargeActivity;
import com.zaltatro.game.sdk.ui.activity.RegisterByPhoneActivity;
import com.zaltatro.game.sdk.ui.activity.UserCenterActivity;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.DownloadBroadcastUtil;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

public class SdkCore {
	private static Context context;
	private static BaseSDKConfig sdkConfig;
	private static int sdkVersionCode;
	private static String sdkVersionName;
	private static OnPlatformEventListener eventListener;

	private static DownloadServiceHelper.ServiceToken downloadHandle;

	/**
	 * Set from checkConfig in init. It stays false when init is never called or when validation
	 * fails, even though that failure also throws.
	 */
	private static boolean initialized = false;

	/**
	 * A plain counter changed by retain and release and read only by getRefCount; it has no lower
	 * bound, so unmatched release calls make it negative.
	 */
	private static int refCount = 0;
	
	private static KGPayInfo payInfo;
	/**
	 * -1 means unset; getServerId ignores any value that is not above zero.
	 */
	private static int serverId = -1;

	/**
	 * Defaults to true until setDebugMode changes it.
	 */
	private static boolean debugMode = true;

	/**
	 * Throws RuntimeException on a null argument before storing anything. It throws again after
	 * storing if validation fails, so a failed call leaves the fields set but initialized false.
	 */
	public static void init(Context context, BaseSDKConfig sdkConfig,
			int versionCode, String versionName,
			OnPlatformEventListener listener) {
		if (context == null)
			throw new RuntimeException("context can't be null.");
		if (sdkConfig == null)
			throw new RuntimeException("sdkConfig can't be null.");
		if (listener == null)
			throw new RuntimeException("eventListener can't be null.");

		// The application context is kept rather than the caller's, so the static field does not
		// hold an Activity.
		SdkCore.context = context.getApplicationContext();
		SdkCore.sdkConfig = sdkConfig;
		SdkCore.sdkVersionCode = versionCode;
		SdkCore.sdkVersionName = versionName;
		SdkCore.eventListener = listener;

		// The fields must be assigned first, because checkConfig reads them through the static
		// getters, which return 0 or null while sdkConfig is null.
		initialized = checkConfig();
		
		if (!initialized) {
			throw new RuntimeException("sdk初始化失败.");
		}
		
		ResourceIds.init(SdkCore.context);

		
		int channelId = readChannelId();
		// The channel id read from the raw resource replaces whatever the config held; it is 0
		// when the file can't be used.
		sdkConfig.setChannelId(channelId);
		Log.d("dev" , "channelid-->"+channelId);
		String currentProcessName = CodecUtils.getCurrentProcessName(context);
        
		// 推送和定位进程中不初始化下载与统计模块
		if(!"com.zaltatro.game.sdk.pushservice".equals(currentProcessName) && !"com.zaltatro.sdk.bdlocation".equals(currentProcessName)){
		    SdkConstants.init();
		    
    		SdkHelper.getInstance().init(SdkCore.context);
    		SdkHelper.getInstance().setCallback(utilsCallback);
    		
    		// The handle is kept so exitProcess can unbind. Progress listener registration waits
    		// for downloadCallback.onServiceConnected.
    		downloadHandle = DownloadServiceHelper.bindToService(SdkCore.context,
    				downloadCallback);
    		
    		StatReporter.init();
    		
    		Log.d("kugou_sdk", ">>>>>>>>>>>>>调用初始化SDK接口 merchantId = "
    				+ sdkConfig.getMerchantId() + ", appId = "
    				+ sdkConfig.getAppId() + ", gameId = "
    				+ sdkConfig.getGameId());
		}
	}
	
	
	/**
	 * 读取渠道信息
	 */
	private static int readChannelId() {
		// Stays 0 unless the file yields exactly one non-empty line that parses as an int.
		int channelId = 0;
		BufferedReader bufferedReader = null;
		InputStream is = null;
		try {
			String line = null;
			Resources resources = context.getResources();
			is = resources.openRawResource(ResourceIds.raw.channel);
			bufferedReader = new BufferedReader(new InputStreamReader(is));
			ArrayList<String> buffer = new ArrayList<String>();
			// Blank lines are dropped, so "1205" followed by empty lines gives buffer ["1205"] and
			// channel id 1205. Two non-empty lines give 0 and an error log.
			while ((line = bufferedReader.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					buffer.add(line);
				}
			}
			if (buffer.size() != 1) {
				Log.e("configcheck", "!!!Example SDK res/raw/channel文件填写有误!!!");
			} else {
				// A non-numeric line throws NumberFormatException, which is caught below, so the
				// result stays 0.
				channelId = Integer.parseInt(buffer.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both the stream and the reader are closed here, and close failures are ignored; the
			// returned value was already settled above.
			try {
				if (is != null) {
					is.close();
				}
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (Exception e) {
			}
		}
		return channelId;
	}
	
	

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one problem is logged per
	 * call even when several values are missing.
	 */
	private static boolean checkConfig() {
		boolean isPass = true;
		if (SdkCore.getMerchantId() == 0) {
			Log.e("configcheck", "配置信息merchatid不能为空或0");
			isPass = false;
		} else if (SdkCore.getAppId() == 0) {
			Log.e("configcheck", "配置信息appid不能为空或0");
			isPass = false;
		} else if (TextUtils.isEmpty(SdkCore.getAppKey())) {
			Log.e("configcheck", "配置信息appkey不能为空或填写错误");
			isPass = false;
		} else if (TextUtils.isEmpty(SdkCore.getCode())) {
			Log.e("configcheck", "配置信息Code不能为空或填写错误");
			isPass = false;
		} else if (SdkCore.getGameId() == 0) {
			Log.e("configcheck", "配置信息gameid不能为空或0");
			isPass = false;
		}
		return isPass;
	}

	/**
	 * A null item sends nothing. Without a current user, the report carries id "0" and an empty
	 * token.
	 */
	private static void reportDownloadError(DownloadFile item, int errCode) {
		if (item != null) {
			String mid = CodecUtils.getMid(context);
			String uuid = CodecUtils.getUuid(context);

			User user = AccountManager.getInstance().getCurrentUser();
			String kugouid = user != null ? user.getKugouid() : "0";
			String token = user != null ? user.getKugouToken() : "";
			long appId = SdkCore.getAppId();

			String ext10 = item.getExt10();
			// 下载错误类型映射为统计错误码
			int errorCode = 0;
			// Download error codes 10 to 17 map to stat codes. For example, errCode 12 reports 20,
			// while any other code such as 99 reports 0.
			switch (errCode) {
			case 10:
				errorCode = 6;
				break;
			case 11:
				errorCode = 13;
				break;
			case 12:
				errorCode = 20;
				break;
			case 13:
				errorCode = 18;
				break;
			case 14:
				errorCode = 17;
				break;
			case 15:
				errorCode = 31;
				break;
			case 16:
				errorCode = 15;
				break;
			case 17:
				errorCode = 8;
				break;
			default:
				break;
			}
			// Event type 18 marks a download error; the item's ext6, ext7 and ext10 values are
			// passed through unchanged.
			StatReporter.reportGameEvent(context, item.getExt6(), item.getExt7(),
					18, "0", errorCode, "", mid,
					uuid, kugouid, token, appId, ext10);
		}
	}

	/**
	 * 下载回调部分
	 */
	private static DownloadServiceHelper.ServiceCallback downloadCallback = new DownloadServiceHelper.ServiceCallback() {

		@Override
		public void onServiceConnected() {
			// Registering here rather than in init attaches the listener only after the bind has
			// completed.
			DownloadServiceHelper.registerProgressListener(progressListener);
		}
	};

	private static IProgressListener progressListener = new IProgressListener() {

		@Override
		public void onProgressChanged(DownloadFile item, int status) {

			String docId = item.getKey();
			int classId = item.getClassId();
			String mid = CodecUtils.getMid(context);
			String uuid = CodecUtils.getUuid(context);

			User user = AccountManager.getInstance().getCurrentUser();
			String kugouid = user != null ? user.getKugouid() : "0";
			String token = user != null ? user.getKugouToken() : "";
			long appId = SdkCore.getAppId();
			String ext10 = item.getExt10();
			// Only items of class 1 produce stats or broadcasts; progress for other classes is
			// ignored.
			if (classId == 1) {
				if (status == 5) {
					// Event 16 is sent for a new download and 17 otherwise, each with the measured
					// download speed as text.
					if (item.isNewDownload()) {
						// 下载成功统计上报
						StatReporter.reportGameEvent(context,
								item.getExt6(),
								item.getExt7(),
								16,
								"" + item.getStatis().getDownloadSpeed(), 0,
								"", mid, uuid, kugouid, token, appId,
								ext10);
					}else{
						// 下载成功统计上报
						StatReporter.reportGameEvent(context,
								item.getExt6(),
								item.getExt7(),
								17,
								"" + item.getStatis().getDownloadSpeed(), 0,
								"", mid, uuid, kugouid, token, appId,
								ext10);
					}
					long id = item.getId();
					// The finish time is stored in whole seconds; for example, 5500 ms becomes 5.
					long currentTime = System.currentTimeMillis() / 1000;
					DownloadRecordManager.getInstance()
							.setFinishTime(id, currentTime);

				}
				// Only these four status values are broadcast, and all other statuses pass
				// silently. State kind 1 separates these from error broadcasts, which use 2.
				if (status == 1
						|| status == 4
						|| status == 5
						|| status == 6) {
					Intent intent = DownloadBroadcastUtil.buildStateIntent(
							docId, 1, status);
					intent.putExtra("classId", item.getClassId());

					context.sendBroadcast(intent);
				}
			}
		}

		@Override
		public void onError(DownloadFile item, int errCode) {
			String docId = item.getKey();
			int classId = item.getClassId();
			// The broadcast is limited to class 1, but handleError and the stat report below run
			// for every class.
			if (classId == 1) {
				Intent intent = DownloadBroadcastUtil.buildStateIntent(docId,
						2, errCode);
				intent.putExtra("classId", classId);
				context.sendBroadcast(intent);
			}

			DownloadBroadcastUtil.handleError(docId, 1);
			// 下载错误统计上报
			reportDownloadError(item, errCode);
		}
	};

	private static SdkHelper.Callback utilsCallback = new SdkHelper.Callback() {
		
	};

	/**
	 * Replaces the application context stored by init; every later broadcast, stat call and
	 * service stop uses this value.
	 */
	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static BaseSDKConfig getConfig() {
		return sdkConfig;
	}

	public static int getVersionCode() {
		return sdkVersionCode;
	}

	public static String getVersionName() {
		return sdkVersionName;
	}

	public static OnPlatformEventListener getEventListener() {
		return eventListener;
	}

	/**
	 * Config getters from here on return 0, null or a fixed boolean default when no config is
	 * stored; checkConfig relies on the 0 and null defaults to flag missing values.
	 */
	public static int getMerchantId() {
		return sdkConfig != null ? sdkConfig.getMerchantId() : 0;
	}

	public static long getAppId() {
		return sdkConfig != null ? sdkConfig.getAppId() : 0;
	}

	public static String getAppKey() {
		return sdkConfig != null ? sdkConfig.getAppKey() : null;
	}

	public static String getCode() {
		return sdkConfig != null ? sdkConfig.getCode() : null;
	}
	
	public static int getChannelId() {
		return sdkConfig != null ? sdkConfig.getChannelId() : 0;
	}
	
	public static int getGameId() {
		return sdkConfig != null ? sdkConfig.getGameId() : 0;
	}

	public static int getActivityOrientation() {
		return (sdkConfig != null ? sdkConfig.getActivityOrientation() : 0);
	}

	public static boolean isFullScreen() {
		// Defaults differ per flag: full screen, restart on account change and push default to
		// true, while the other flags default to false.
		return (sdkConfig != null ? sdkConfig.isFullScreen() : true);
	}

	/**
	 * 账号变更后是否需要重启游戏
	 */
	public static boolean isNeedRestartWhenAccountChanged() {
		return (sdkConfig != null ? sdkConfig.isNeedRestartWhenAccountChanged()
				: true);
	}

	/**
	 * 是否需要隐藏支付模块
	 */
	public static boolean isNeedHidePayModule() {
		return (sdkConfig != null ? sdkConfig.isNeedHidePayModule() : false);
	}


	/**
	 * 是否隐藏主界面游戏中心入口
	 */
	public static boolean isNeedHideGameCenter(){
		return (sdkConfig != null ? sdkConfig.isNeedHideGameCenter() : false);	
	}
	
	/**
	 * 默认开启“接收推送消息”开关
	 */
	public static boolean isPushMessage(){
		return (sdkConfig != null ? sdkConfig.isPushMessage() : true);
	}
	
	/**
	 * 游戏的类型
	 */
	public static int getGameType(){
		return (sdkConfig != null ? sdkConfig.getGameType() : 0);
	}
	
	/**
	 * 是否支持强制更新
	 */
	public static boolean isSupportForceUpdate(){
		return (sdkConfig != null ? sdkConfig.isSupportForceUpdate() : false);
	}

	/**
	 * Stays null until setPayInfo is called; the getters below treat null as absent.
	 */
	public static KGPayInfo getPayInfo() {
		return payInfo;
	}

	public static void setPayInfo(KGPayInfo payInfo) {
		SdkCore.payInfo = payInfo;
	}
	
	/**
	 * Returns an empty string, never null, for missing pay info or an empty role name; the order
	 * and extension getters follow the same rule.
	 */
	public static String getRoleName() {
		return SdkCore.getPayInfo() != null
				&& !TextUtils.isEmpty(SdkCore.getPayInfo().getRoleName()) ? SdkCore
				.getPayInfo().getRoleName() : "";
	}
	
	public static void setServerId(int serverId) {
		SdkCore.serverId = serverId;
	}

	/**
	 * Priority is the pay info server id if positive, then the value from setServerId if positive,
	 * then 1. For example, no pay info with serverId still -1 gives 1, and pay info with server 0
	 * plus setServerId(3) gives 3.
	 */
	public static int getServerId() {
		return SdkCore.getPayInfo() != null
				&& SdkCore.getPayInfo().getServerId() > 0 ? SdkCore
				.getPayInfo().getServerId()
				: (SdkCore.serverId > 0 ? SdkCore.serverId : 1);
	}
	
	public static String getOrderId() {
		return SdkCore.getPayInfo() != null
				&& !TextUtils.isEmpty(SdkCore.getPayInfo().getOrderId()) ? SdkCore
				.getPayInfo().getOrderId() : "";
	}
	
	
	public static String getExtension1() {
		return SdkCore.getPayInfo() != null
				&& !TextUtils.isEmpty(SdkCore.getPayInfo().getExtension1()) ? SdkCore
				.getPayInfo().getExtension1() : "";
	}
	
	public static String getExtension2() {
		return SdkCore.getPayInfo() != null
				&& !TextUtils.isEmpty(SdkCore.getPayInfo().getExtension2()) ? SdkCore
				.getPayInfo().getExtension2() : "";
	}

	/**
	 * A new unique id for an order the SDK makes itself.
	 */
	public static String createOrderId() {
		return UUID.randomUUID().toString();
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		SdkCore.debugMode = debugMode;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * With false nothing happens. With true, download shutdown failures are only printed and the
	 * process is killed anyway, so nothing after this call runs.
	 */
	public static void exitProcess(boolean isExit) {
		if (isExit) {
			try {
				// The steps run in order: stop downloads, unbind, then stop the service. Each step
				// is skipped or caught rather than blocking the kill below.
				DownloadServiceHelper.stopAllDownloads();
				if (downloadHandle != null) {
					DownloadServiceHelper.unbindFromService(downloadHandle);
				}
				if (context != null) {
					context.stopService(new Intent(context,
							DownloadService.class));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Process.killProcess(Process.myPid());
		}
	}

	public static void startRecharge(Activity activity) {
		Intent intent = new Intent(activity, RechargeActivity.class);
		activity.startActivity(intent);
	}

	public static void startRechargeWithAmount(Activity activity, int amount) {
		Intent intent = RechargeActivity.createIntent(activity, amount);
		activity.startActivity(intent);
	}

	public static void startUserCenter(Activity activity) {
		Intent intent = new Intent(activity, UserCenterActivity.class);
		activity.startActivity(intent);
	}

	public static void startRegisterByPhone(Activity activity) {
		Intent intent = new Intent(activity, RegisterByPhoneActivity.class);
		// A signed-in user gives from_key 7, and no user gives 6.
		User user = AccountManager.getInstance().getCurrentUserCopy();
		if (user != null) {
			intent.putExtra("from_key", 7);
		} else {
			intent.putExtra("from_key", 6);
		}
		activity.startActivity(intent);
	}

	public static void startGameCenter(Activity activity) {
		Intent intent = new Intent(activity, GameCenterActivity.class);
		activity.startActivity(intent);
	}

	public static void startGiftBag(Activity activity) {
		Intent intent = new Intent(activity, GiftBagActivity.class);
		activity.startActivity(intent);
	}

	public static void startGameForum(Activity activity) {
		Intent intent = new Intent(activity, GameForumActivity.class);
		activity.startActivity(intent);
	}

	public static void startLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// Uses the same extra key as startRegisterByPhone, here with the fixed value 3.
		intent.putExtra("from_key", 3);
		activity.startActivity(intent);
	}

	/**
	 * Builds one key=value pair per line, each ended by a newline. Pay fields come from the
	 * getters, so absent values show as empty text and an absent config as 0 or null. If anything
	 * throws, the text built so far is returned.
	 */
	public static String describeConfig() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("MerchantId=" + getMerchantId()).append("\n")
					.append("AppId=" + getAppId()).append("\n")
					.append("AppKey=" + getAppKey()).append("\n")
					.append("Code=" + getCode()).append("\n")
					.append("GameId=" + getGameId()).append("\n")
					.append("RoleName=" + getRoleName()).append("\n")
					.append("Extendsion1=" + getExtension1()).append("\n")
					.append("Extendsion2=" + getExtension2()).append("\n")
					.append("OrderId=" + getOrderId()).append("\n")
					.append("GameType=" + getGameType()).append("\n")
					.append("PushMessage=" + isPushMessage()).append("\n")
					.append("isSupportForceUpdate=" + isSupportForceUpdate())
					.append("\n")
					.append("ChannelId=" + getChannelId())
					.append("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static void retain() {
		refCount++;
	}

	public static void release() {
		refCount--;
	}

	public static int getRefCount() {
		return refCount;
	}
	
	/**
	 * 检测SDK域名是否被污染
	 */
	public static boolean isSdkHostValid(){
		return "http://sdk2.sdk-host.example/index.php".contains("sdk2.sdk-host.example");
	}

}
