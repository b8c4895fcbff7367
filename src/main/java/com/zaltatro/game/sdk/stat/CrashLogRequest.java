/*
 * Builds a crash report with statid 999, the URL-encoded crash log and an operation type. The
 * common device and account parameters are appended straight onto the URL.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;

import java.util.HashMap;

public class CrashLogRequest extends StatRequest {

	private String errorLog;
	private int optType;

	public CrashLogRequest(Context context, String errorlog, int optype) {
		super(context);
		errorLog = errorlog;
		optType = optype;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("statid", "999");
		params.put("errorlog", UrlEncodeUtil.encode(errorLog,"utf-8"));
		params.put("optype", optType + "");
	}

	@Override
	public int getRequestType() {
		// Returns 2, unlike the 1 that StatRequest returns by default and that every other request
		// here keeps.
		return 2;
	}

	// Crash reports carry the common params in the URL
	@Override
	public String getUrl() {
		return "http://stats.example/index.php?r=stat/sdk"
				+ buildCommonParams();
	}

}
