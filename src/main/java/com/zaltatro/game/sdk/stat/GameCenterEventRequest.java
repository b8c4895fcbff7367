/*
 * Reports one game-center event to the portal endpoint rather than the stats one. The constructor
 * only stores values. fillParams, run from StatRequest.send, puts device data, ids and event
 * fields into the shared map and copies them into queryParams. The overridden getGetRequestParams
 * then builds the query from queryParams alone, so none of buildCommonParams' fields are sent.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;

import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.CodecUtils;

import java.util.HashMap;
import java.util.Set;

public class GameCenterEventRequest extends StatRequest {

	/**
	 * Holds the same Context as the inherited context field; the device lookups in fillParams read
	 * it.
	 */
	private Context appContext;
	private String gameId;
	private String positionId;
	private int itemId; 
	private String statValue;
	private int errorCode;
	private String errorLog;
	/**
	 * Stays empty until fillParams runs during send.
	 */
	private HashMap<String,String> queryParams = new HashMap<String,String>();
	private String mid;
	private String uuid;
	private String kugouId;
	private String kugouToken;
	private long clientAppid;
	private String statParams;
	
	public GameCenterEventRequest(Context context, String gameid, String positionid,
			int itemid, String statvalue, int errorcode, String errorlog,String mid,
			String uuid,String kugouid,String kugoutoken,long clientAppid,String statParams) {
		super(context);
		this.appContext = context;
		gameId = gameid;
		positionId = positionid;
		itemId = itemid;
		statValue = statvalue;
		errorCode = errorcode;
		errorLog = errorlog;
		this.mid = mid;
		this.uuid = uuid;
		this.kugouId = kugouid;
		this.kugouToken = kugoutoken;
		this.clientAppid = clientAppid;
		this.statParams = statParams;
	}

	@Override
	public String getGetRequestParams() {
		// Keys come out in HashMap order, so their order in the query is not fixed. With an empty
		// map the deleted character is the starting '&', and the result is an empty string.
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
	public String getUrl() {
		return "http://portal.example/index.php?r=GameCenter/index&i=3";
	}

	@Override
	public int getRequestType() {
		return 1;
	}

	@Override
	public void fillParams(HashMap<String, String> params) {
		// Seconds, taken when send runs on the worker thread rather than when the event was
		// reported; 12345 ms gives "12".
		params.put("ctime", String.valueOf(System.currentTimeMillis()/1000));
		params.put("platform", "5");
		params.put("spid", CodecUtils.getSpid(appContext));
		params.put("clientversion", SdkCore.getVersionCode()+"");
		params.put("sysversion", CodecUtils.getOsVersion());
		params.put("resolution", CodecUtils.getResolution(appContext));
		params.put("nettype", CodecUtils.getNetworkType(appContext)+"");
		params.put("model", UrlEncodeUtil.encode(CodecUtils.getModel(), "UTF-8"));
		params.put("imei", CodecUtils.getImei(appContext));
		// mid, uuid, statvalue, kugouid and token go in as given; only model, errorlog and
		// statparams pass through UrlEncodeUtil. A null value is appended to the query as the text
		// null.
		params.put("mid", mid);
		params.put("uuid", uuid);
		params.put("appid", gameId+"");
		params.put("positionid", positionId+"");
		params.put("itemid", itemId+"");
		params.put("stattype", "");
		params.put("statvalue", statValue);
		params.put("errorcode", errorCode+"");
		params.put("errorlog", UrlEncodeUtil.encode(errorLog, "UTF-8"));
		params.put("kugouid", kugouId);
		params.put("token", kugouToken);
		params.put("clientAppid", clientAppid+"");
		params.put("statparams",UrlEncodeUtil.encode(statParams, "UTF-8"));
		// getGetRequestParams reads queryParams, so the filled values go there too
		queryParams.putAll(params);
	}

}
