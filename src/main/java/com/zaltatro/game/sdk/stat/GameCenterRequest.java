/*
 * Builds the query for the game-center index page. fillParams gathers a fixed set of client and
 * device values and mirrors them into queryParams. getGetRequestParams then turns that map into
 * "&key=value" pairs, without the common parameters StatRequest would add.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.CodecUtils;

import java.util.HashMap;
import java.util.Set;

public class GameCenterRequest extends StatRequest {

	/**
	 * Empty until fillParams runs during send.
	 */
	private HashMap<String,String> queryParams = new HashMap<String,String>();
	
	public GameCenterRequest(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		return "http://portal.example/index.php?r=GameCenterV2/index&i=11";
	}

	@Override
	public int getRequestType() {
		return 1;
	}

	@Override
	public String getGetRequestParams() {
		// HashMap order decides the pair order. An empty map leaves only the starting '&', which
		// is deleted, so the result is "".
		if(queryParams!=null && queryParams.size()>=0){
			StringBuilder paramsBuilder = new StringBuilder("&");
			Set<String> keys = queryParams.keySet();
			for(String key:keys){
				paramsBuilder.append(key).append("=").append(queryParams.get(key)).append("&");
			}
			paramsBuilder.deleteCharAt(paramsBuilder.length()-1);
			return paramsBuilder.toString();
		}
		return "";
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		params.put("gcurl", UrlEncodeUtil.encode("http://portal.example/m/", "UTF-8"));
		params.put("platform", "1");
		params.put("spid", CodecUtils.getSpid(context));
		params.put("clienttype", "5");
		params.put("clientversion", SdkCore.getVersionCode()+"");
		params.put("sysversion", CodecUtils.getOsVersion());
		params.put("resolution", CodecUtils.getResolution(context));
		params.put("nettype", CodecUtils.getNetworkType(context)+"");
		params.put("model", UrlEncodeUtil.encode(CodecUtils.getModel(), "UTF-8"));
		params.put("imei", CodecUtils.getImei(context));
		// Unlike GameCenterEventRequest, mid and uuid come from CodecUtils for the inherited
		// context, not from the caller.
		params.put("mid", CodecUtils.getMid(context));
		params.put("uuid", CodecUtils.getUuid(context));
		params.put("itemid", "30");
		// getGetRequestParams reads queryParams, so the filled values go there too
		queryParams.putAll(params);
	}

	

}
