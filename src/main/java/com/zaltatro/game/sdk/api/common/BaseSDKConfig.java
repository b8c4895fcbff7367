/*
 * Subclasses fill in the protected fields, and the SDK reads them through the getters.
 */
package com.zaltatro.game.sdk.api.common;

/**
 * 游戏与SDK的配置，传给SdkCore.init
 */
public abstract class BaseSDKConfig {

	protected int merchantId;
	protected long appId;
	protected String appKey;
	protected String code;
	protected int gameId;
	/**
	 * The only field with a public setter, so it can be changed after the subclass has set it.
	 */
	protected int channelId;
	protected int activityOrientation;
	protected int gameType;
	/**
	 * fullScreen, needRestartWhenAccountChanged and pushMessage default to true. Every other flag
	 * defaults to false, and every number defaults to 0.
	 */
	protected boolean fullScreen = true;
	protected boolean needRestartWhenAccountChanged = true;
	protected boolean needHidePayModule;
	protected boolean needHideGameCenter;
	protected boolean pushMessage = true;
	protected boolean supportForceUpdate;

	public int getMerchantId() {
		return merchantId;
	}

	public long getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCode() {
		return code;
	}

	public int getGameId() {
		return gameId;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/**
	 * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) or SCREEN_ORIENTATION_PORTRAIT (1)
	 */
	public int getActivityOrientation() {
		return activityOrientation;
	}

	public int getGameType() {
		return gameType;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public boolean isNeedRestartWhenAccountChanged() {
		return needRestartWhenAccountChanged;
	}

	public boolean isNeedHidePayModule() {
		return needHidePayModule;
	}

	public boolean isNeedHideGameCenter() {
		return needHideGameCenter;
	}

	public boolean isPushMessage() {
		return pushMessage;
	}

	public boolean isSupportForceUpdate() {
		return supportForceUpdate;
	}
}
