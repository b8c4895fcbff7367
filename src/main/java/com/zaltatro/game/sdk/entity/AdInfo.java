/*
 * Plain data holder for one advertisement: id, name, image and link URLs, a display time span and
 * an extra string, all filled through setters.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

/**
 * 广告信息
 *
 */
public class AdInfo implements IEntity {
	
	private static final long serialVersionUID = 1L;

	private int adId;
	private String adName;
	private String adImageUrl;
	private String adLinkUrl;
	/**
	 * Whole-number span with no range check; zero and negative values are stored as given.
	 */
	private int adShowTimeSpan;
	
	private String extendStr;

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdImageUrl() {
		return adImageUrl;
	}

	public void setAdImageUrl(String adImageUrl) {
		this.adImageUrl = adImageUrl;
	}

	public String getAdLinkUrl() {
		return adLinkUrl;
	}

	public void setAdLinkUrl(String adLinkUrl) {
		this.adLinkUrl = adLinkUrl;
	}

	public int getAdShowTimeSpan() {
		return adShowTimeSpan;
	}

	public void setAdShowTimeSpan(int adShowTimeSpan) {
		this.adShowTimeSpan = adShowTimeSpan;
	}
	
	public void setExtendStr(String extendStr) {
		this.extendStr = extendStr;
	}

}
