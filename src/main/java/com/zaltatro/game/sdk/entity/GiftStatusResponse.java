/*
 * Same shape as the purchase reply: a GameHttpResponse holding one Gift and an int status written
 * through setStatus.
 */
package com.zaltatro.game.sdk.entity;

public class GiftStatusResponse extends GameHttpResponse{
	
	private int status;

	public void setStatus(int status) {
		this.status = status;
	}
	
	
	private static final long serialVersionUID = -9046593074245213597L;
	private Gift gift;

	public Gift getGift() {
		return gift;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}

}
