/*
 * Extends ChargeOrder with a phone card type, card id and card password, and keeps its own
 * directCharge field that the overridden accessors read and write, leaving the inherited field
 * untouched.
 */
package com.zaltatro.game.sdk.entity;

public class PhoneCardCharge extends ChargeOrder{
	private int directCharge;
	private String phoneCardType;
	private String phoneCardId;
	/**
	 * Card password kept as a plain String and returned unchanged by getPhoneCardPwd.
	 */
	private String phoneCardPwd;

	@Override
	public int getDirectCharge() {
		return directCharge;
	}

	@Override
	public void setDirectCharge(int directCharge) {
		this.directCharge = directCharge;
	}


	public String getPhoneCardType() {
		return phoneCardType;
	}

	public void setPhoneCardType(String phoneCardType) {
		this.phoneCardType = phoneCardType;
	}

	public String getPhoneCardId() {
		return phoneCardId;
	}

	public void setPhoneCardId(String phoneCardId) {
		this.phoneCardId = phoneCardId;
	}

	public String getPhoneCardPwd() {
		return phoneCardPwd;
	}

	public void setPhoneCardPwd(String phoneCardPwd) {
		this.phoneCardPwd = phoneCardPwd;
	}

}
