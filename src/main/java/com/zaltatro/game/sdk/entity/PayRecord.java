/*
 * Holds one consumption record as four plain strings, set and read through paired accessors.
 * ChargeHistoryActivity joins pay option with money for a row's title, and pay time with pay type
 * for its detail line.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 消费记录
 */
public class PayRecord {

	private String money;
	private String payOption;
	private String payTime;
	private String payType;

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoney() {
		return money;
	}

	public void setPayOption(String payOption) {
		this.payOption = payOption;
	}

	public String getPayOption() {
		return payOption;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayType() {
		return payType;
	}
}
