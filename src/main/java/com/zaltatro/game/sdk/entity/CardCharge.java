/*
 * Extends ChargeOrder with a card type and keeps its own directCharge field, which the overridden
 * accessors read and write instead of the superclass field.
 */
package com.zaltatro.game.sdk.entity;

public class CardCharge extends ChargeOrder {

	private static final long serialVersionUID = -4810381363465351204L;

	private int directCharge;

	private String cardType;

	@Override
	public int getDirectCharge() {
		return directCharge;
	}

	@Override
	public void setDirectCharge(int directCharge) {
		this.directCharge = directCharge;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}


}
