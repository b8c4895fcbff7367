/*
 * Configuration for a standalone game. Each setter writes the matching field inherited from
 * BaseSDKConfig, and the whole object is handed to KGPlatform.init, which passes it on to
 * SdkCore.init.
 */
package com.zaltatro.game.sdk.api.single;

import com.zaltatro.game.sdk.api.common.BaseSDKConfig;

/**
 * 单机游戏的配置
 */
public class SingleConfig extends BaseSDKConfig {

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSupportForceUpdate(boolean supportForceUpdate) {
		this.supportForceUpdate = supportForceUpdate;
	}

	/**
	 * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT
	 */
	public void setActivityOrientation(int activityOrientation) {
		this.activityOrientation = activityOrientation;
	}
}
