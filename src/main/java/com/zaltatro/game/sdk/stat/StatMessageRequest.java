/*
 * Reports a message event: the caller's statid and message id, sent as the statid and id
 * parameters to the default stats URL.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatMessageRequest extends StatRequest {

	private int statId;
	private int msgId;

	public StatMessageRequest(Context context, int statid, int id) {
		super(context);
		statId = statid;
		msgId = id;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", String.valueOf(statId));
		params.put("id", String.valueOf(msgId));
	}

}
