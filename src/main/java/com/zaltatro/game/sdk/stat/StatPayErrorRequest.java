/*
 * Reports a payment failure under a caller-chosen statid. It carries operation type, payment type,
 * amount, the order id and the error log, and the last two are URL-encoded as UTF-8.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

public class StatPayErrorRequest extends StatRequest {

	private int statId;
	private int optType;
	private int payType;
	private int payMoney;
	private String orderId;
	private String errorLog;

	public StatPayErrorRequest(Context context, int statid, int optype,
			int paytype, int paymoney, String orderid, String errorlog) {
		super(context);
		statId = statid;
		optType = optype;
		payType = paytype;
		payMoney = paymoney;
		orderId = orderid;
		errorLog = errorlog;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", statId + "");
		params.put("optype", optType + "");
		params.put("paytype", payType + "");
		params.put("paymoney", payMoney + "");
		// Unlike StatOrderRequest, the order id passes through UrlEncodeUtil here before it joins
		// the query.
		params.put("orderid",UrlEncodeUtil.encode(orderId,"utf-8"));
		params.put("errorlog", UrlEncodeUtil.encode(errorLog,"utf-8"));
	}

}
