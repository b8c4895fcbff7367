/*
 * Reports an ad event: statid, operation type and ad id, each turned into decimal text and sent to
 * the default stats URL.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import java.util.HashMap;

public class StatAdRequest extends StatRequest {
	private int statId;
	private int optType;
	private int adId;

	public StatAdRequest(Context context,int statid,int optype,int adid) {
		super(context);
		statId = statid;
		optType = optype;
		adId = adid;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", statId+"");
		params.put("optype", optType+"");
		params.put("id", adId+"");
	}

}
