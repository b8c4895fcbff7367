/*
 * Fixed request constants plus what each request must carry. That is the created time in whole
 * seconds and a lower-cased MD5 of the game id, the time and the key constant. creatNewParams puts
 * these, with the action and the client ids, into a RequestParams in a fixed order for GET
 * requests.
 */
package com.obbenex.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.http.RequestParams;

/**
 * The SDK's fixed request values and the base parameters and signature of its requests.
 */
public class HttpParamsUtil {
	public static final String CLIENTID = "1";
	public static final String PARTNERID = "1";
	public static final int SERVERID = 1;
	public static final String SECRECTKEY = "dkm-example-key";
	public static final String ADCODE = "";
	public static final String GAMEPKG = "cc.raltato.dkm";

	/** Request time in seconds. */
	public static String getCreated() {
		// Integer division drops the milliseconds; for example, 12345678 ms gives "12345".
		return System.currentTimeMillis() / 1000 + "";
	}

	public static String getSign(String created) {
		// Signs the game id, then created, then the key, joined with no separator; for example,
		// game id "1001" and created "12345" begin the text "100112345".
		return MD5Util.encode(DKMConfigManager.getGAME_ID() + created + SECRECTKEY).toLowerCase();
	}

	/** Parameters of a GET to the host: the action, who asks, and the signed time. */
	public static RequestParams creatNewParams(Context context, String action) {
		String created = getCreated();
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("gameId", DKMConfigManager.getGAME_ID());
		params.put("channelId", PARTNERID);
		params.put("clientId", CLIENTID);
		// DEVICE_NO is null until it is set, and the parameter is then sent empty.
		params.put("deviceNo", DKMConfigManager.DEVICE_NO == null ? "" : DKMConfigManager.DEVICE_NO);
		params.put("created", created);
		params.put("sign", getSign(created));
		return params;
	}

	/** The SIM's number, or "" when it is unknown or may not be read. */
	public static String getPhoneNumber(Context context) {
		try {
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (RuntimeException e) {
			return "";
		}
	}
}
