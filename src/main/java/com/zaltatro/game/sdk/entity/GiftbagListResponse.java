/*
 * A GameHttpResponse carrying a list of Gift entries, with the message text kept in its own field.
 */
package com.zaltatro.game.sdk.entity;

import java.util.ArrayList;

public class GiftbagListResponse extends GameHttpResponse{
	private static final long serialVersionUID = 7292362758566173508L;
	
	
	private ArrayList<Gift> giftbagList;


	private String message2;

	public ArrayList<Gift> getGiftbagList() {
		return giftbagList;
	}

	public void setGiftbagList(ArrayList<Gift> giftbagList) {
		this.giftbagList = giftbagList;
	}
	/**
	 * Overrides the inherited setter, so the text lands in message2 and the superclass message
	 * field is left as it was.
	 */
	@Override
	public void setMessage(String message){
		message2=message;
	}

}
