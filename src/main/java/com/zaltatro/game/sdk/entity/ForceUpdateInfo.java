/*
 * Holds the fields of a force update answer: whether to update, the new version code and file
 * size, app and package names, the package address, update text, and a banner title, banner URL
 * and link URL. Every field keeps its Java default of false, 0 or null until its setter is called.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 强制更新信息
 */
public class ForceUpdateInfo {

	private boolean update;
	private int versionCode;
	private long fileSize;
	private String appName;
	private String packageName;
	private String packageAddress;
	private String updateContent;
	private String bannerTitle;
	private String bannerUrl;
	private String linkUrl;

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPackageAddress(String packageAddress) {
		this.packageAddress = packageAddress;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
