/*
 * Holds one gift bag: its id, name, content, icon URL, two card number fields, state, extended
 * status, and left and total counts, all set field by field.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 礼包
 */
public class Gift {

	/**
	 * A boxed Long, so it can be null, and unboxing a null id throws NullPointerException.
	 */
	private Long id;
	private String giftName;
	private String giftContent;
	private String iconUrl;
	private String existsCardNumber;
	/**
	 * Kept apart from existsCardNumber; getCode does not read this field.
	 */
	private String cardNum;
	private int giftState;
	private int extStatus;
	private int leftNumber;
	private int totalNumber;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftContent(String giftContent) {
		this.giftContent = giftContent;
	}

	public String getGiftContent() {
		return giftContent;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getExistsCardNumber() {
		return existsCardNumber;
	}

	public void setExistsCardNumber(String existsCardNumber) {
		this.existsCardNumber = existsCardNumber;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardNum() {
		return cardNum;
	}

	/**
	 * 礼包码：the card number the user holds for this gift
	 */
	public String getCode() {
		// Gives the same value as getExistsCardNumber, since both read existsCardNumber.
		return existsCardNumber;
	}

	public void setGiftState(int giftState) {
		this.giftState = giftState;
	}

	public void setExtStatus(int extStatus) {
		this.extStatus = extStatus;
	}

	public void setLeftNumber(int leftNumber) {
		this.leftNumber = leftNumber;
	}

	public int getLeftNumber() {
		return leftNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
}
