/*
 * Reports statid 1 with ApiClient.isFirstStart() as text. The flag is read in fillParams, so it
 * holds its value at send time, not at construction.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.game.sdk.core.ApiClient;

import java.util.HashMap;

public class StatFirstStartRequest extends StatRequest {

	public StatFirstStartRequest(Context context) {
		super(context);
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", String.valueOf(1));
		params.put("isfirststart", String.valueOf(ApiClient.isFirstStart()));
	}

}
