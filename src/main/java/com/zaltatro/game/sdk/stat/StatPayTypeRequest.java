/*
 * Reports a payment-type choice: the caller's statid, operation type and payment type as decimal
 * strings, plus the common parameters StatRequest adds.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatPayTypeRequest extends StatRequest {

	private int statId;
	private int optType;
	private int payType;

	public StatPayTypeRequest(Context context, int statid, int optype, int paytype) {
		super(context);
		statId = statid;
		optType = optype;
		payType = paytype;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", statId + "");
		params.put("optype", optType + "");
		params.put("paytype", payType + "");
	}

}
