/*
 * Reports a payment under the fixed statid 403, carrying operation type, payment type and amount.
 * StatPayTypeRequest sends the same fields except the amount, under a caller-chosen statid.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatPaymentRequest extends StatRequest {

	private int optType;
	private int payType;
	private int payMoney;

	public StatPaymentRequest(Context context, int optype, int paytype, int paymoney) {
		super(context);
		optType = optype;
		payType = paytype;
		payMoney = paymoney;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", "403");
		params.put("optype", optType + "");
		params.put("paytype", payType + "");
		params.put("paymoney", payMoney + "");
	}

}
