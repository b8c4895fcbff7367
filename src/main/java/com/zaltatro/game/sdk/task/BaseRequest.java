/*
 * Builds the shared parts of every task request. It creates a fresh set of device and game headers
 * on each call and turns the params map given to setParams into a query string. getSettings
 * returns null, so no per-request settings come from here.
 */
package com.zaltatro.game.sdk.task;

import android.content.Context;

import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.CodecUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * 请求封装对象
 */
public abstract class BaseRequest implements RequestPackage {
	
	/**
	 * Stays null until setParams is called. While it is null, getGetRequestParams returns an empty
	 * string.
	 */
	protected HashMap<String, Object> params;

	public BaseRequest() {
		super();
	}
	
	@Override
	public Hashtable<String, Object> getSettings() {
		return null;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders() {
		Context context = SdkCore.getContext();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Each header value is read from SdkCore or CodecUtils at call time, so a changed network
		// type or app version shows up in the next request.
		headers.put("KYSDK-imei", CodecUtils.getImei(context));
		headers.put("KYSDK-mid", CodecUtils.getMid(context));
		headers.put("KYSDK-uuid", CodecUtils.getUuid(context));		
		headers.put("KYSDK-gameId", SdkCore.getGameId()+"");
		headers.put("KYSDK-gameVerCode", CodecUtils.getAppVersionCode(context)+"");
		headers.put("KYSDK-gameVerName", CodecUtils.getAppVersionName(context));
		headers.put("KYSDK-channelId", SdkCore.getChannelId()+"");
		int gameType = SdkCore.getGameType();
		headers.put("KYSDK-gametype", gameType+"");
		headers.put("KYSDK-sdkVersion", SdkCore.getVersionCode()+"");
		headers.put("KYSDK-plat", "1");
		headers.put("KYSDK-model", CodecUtils.getModel());
		headers.put("KYSDK-nettype", CodecUtils.getNetworkType(context)+"");
		return headers;
	}

	public void setParams(HashMap<String, Object> mParams) {
		this.params = mParams;
	}

	@Override
	public String getGetRequestParams() {
		// Each pair is followed by "&" and the last character is then removed. So {a=1, b=2} gives
		// "&a=1&b=2", in HashMap order. An empty map gives "", because only the leading "&" was
		// there to delete.
		String str = "";
		if (params != null && params.size() >= 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("&");
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				sb.append(key).append("=").append(params.get(key)).append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
			str = sb.toString();
		}
		return str;
	}

}
