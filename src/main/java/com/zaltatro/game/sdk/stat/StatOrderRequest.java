/*
 * Reports an order under the fixed statid 404 with operation type, payment type, amount and order
 * id.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatOrderRequest extends StatRequest {

	private int optType;
	private int payType;
	private int payMoney;
	private String orderId;

	public StatOrderRequest(Context context,int optype, int paytype, int paymoney,
			String orderid) {
		super(context);
		optType = optype;
		payType = paytype;
		payMoney = paymoney;
		orderId = orderid;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", "404");
		params.put("optype", optType + "");
		params.put("paytype", payType + "");
		params.put("paymoney", payMoney + "");
		// The order id goes in unencoded, and a null one becomes the text "null" through the
		// concatenation.
		params.put("orderid", orderId+"");
	}

}
