/*
 * Sends only a caller-chosen statid, on top of the common parameters StatRequest adds to every
 * stats query.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatIdRequest extends StatRequest {
	private int statId;
	
	public StatIdRequest(Context context,int statid) {
		super(context);
		statId = statid;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", String.valueOf(statId));
	}

}
