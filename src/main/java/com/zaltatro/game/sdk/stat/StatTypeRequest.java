/*
 * Reports a caller-chosen statid with an operation type; StatOptypeRequest sends the same pair but
 * fixes statid at 400.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatTypeRequest extends StatRequest {
	private int statId;
	private int optType;

	public StatTypeRequest(Context context,int statid,int optype) {
		super(context);
		statId = statid;
		optType = optype;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", statId+"");
		params.put("optype", optType+"");
	}

}
