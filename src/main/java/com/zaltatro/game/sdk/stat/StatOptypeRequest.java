/*
 * Reports an operation type under the fixed statid 400; the caller chooses only optype.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatOptypeRequest extends StatRequest {
	private int optType;

	public StatOptypeRequest(Context context,int optype) {
		super(context);
		optType = optype;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", 400+"");
		params.put("optype", optType+"");
	}

}
