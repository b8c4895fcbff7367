/*
 * Builds the query string sent with every SDK call in this package: fixed merchant, app, device,
 * version and session fields, then the caller's commands as one JSON array with a sign. A task
 * creates a CommonRequest, passes one map per command to setRequestParams, and gives it with a
 * ResponseParser to KGHttpClient.request. The order of maps in the list is the order of objects in
 * jsonparam, which the parsers rely on when they read reply entries by index. Headers, settings
 * and the POST entity are all null.
 */
package com.zaltatro.game.sdk.task;

import android.content.Context;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.CodecUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonRequest implements RequestPackage{
	/**
	 * Free-text values are URL-encoded as UTF-8, while numeric ids and constants are appended as
	 * they are.
	 */
	@Override
	public String getGetRequestParams() {
		Context context = SdkCore.getContext();
		StringBuilder getParams = new StringBuilder();
		// Any exception thrown while appending, for example from JSONObject.put, is caught below
		// and the partly built string is still returned, so the query can lack jsonparam and sign.
		try {
			getParams.append("?r=main");
			getParams.append("&merchantid=" + SdkCore.getMerchantId());
			getParams.append("&appid=" + SdkCore.getAppId());
			getParams.append("&gameid=" + SdkCore.getGameId());
			getParams.append("&serverid=" + SdkCore.getServerId());
			getParams.append("&imei=" + UrlEncodeUtil.encode(CodecUtils.getImei(context), "UTF-8"));
			getParams.append("&channelid=" + SdkCore.getChannelId());
			getParams.append("&platform=1");
			getParams.append("&model=" + UrlEncodeUtil.encode(CodecUtils.getModel(), "UTF-8"));
			getParams.append("&nettype=" + CodecUtils.getNetworkType(context));
			getParams.append("&uuid=" + UrlEncodeUtil.encode(CodecUtils.getUuid(context), "UTF-8"));
			getParams.append("&mid=" + UrlEncodeUtil.encode(CodecUtils.getMid(context), "UTF-8"));
			getParams.append("&clientversionname=" + UrlEncodeUtil.encode(SdkCore.getVersionName(), "UTF-8"));
			getParams.append("&clientversioncode=" + SdkCore.getVersionCode());
			getParams.append("&appversion=" + UrlEncodeUtil.encode(CodecUtils.getAppVersionName(context), "UTF-8"));
			getParams.append("&appversioncode=" + CodecUtils.getAppVersionCode(context));
			getParams.append("&clienttype=" + 0);
			getParams.append("&sdktype=" + SdkCore.getGameType());
			getParams.append("&sysversion=" + UrlEncodeUtil.encode(CodecUtils.getOsVersion(), "UTF-8"));
			// With no current user, verifytoken, kgtoken and username are still sent, with empty
			// values.
			User user = AccountManager.getInstance().getCurrentUser();
			getParams.append("&verifytoken=" + UrlEncodeUtil.encode(user==null?"":user.getToken(), "UTF-8"));
			getParams.append("&kgtoken=" + UrlEncodeUtil.encode(user==null?"":user.getKugouToken(), "UTF-8"));
			getParams.append("&sourcetype=" + 1);
			getParams.append("&username=" + UrlEncodeUtil.encode(user==null?"":user.getUserName(), "UTF-8"));
			// Each map becomes one JSON object in list order; a list holding {cmd=Gift/TaoHao,
			// giftid=5} gives jsonparam=[{"cmd":"Gift/TaoHao","giftid":5}], URL-encoded. HashMap
			// iteration order decides key order inside each object.
			if (requestParams != null && requestParams.size() >= 0) {
			    int size = requestParams.size();
                JSONArray jsonArray = new JSONArray();
                for (int index = 0; index < size; index++) {
                    HashMap<String, Object> cmdParams = requestParams.get(index);
                    JSONObject jsonObj = new JSONObject();
                    Set<String> keys = cmdParams.keySet();
                    for (String key : keys) {
                        jsonObj.put(key, cmdParams.get(key));
                    }
                    jsonArray.put(jsonObj);
                }
                String jsonStr = jsonArray.toString();
                getParams.append("&jsonparam=" + UrlEncodeUtil.encode(jsonStr, "UTF-8"));
                // The sign is computed from merchant id, app id and app key alone, not from
                // jsonparam, and is appended without URL encoding.
                getParams.append("&sign=" + CodecUtils.getSign(SdkCore.getMerchantId(), SdkCore.getAppId(), SdkCore.getAppKey()));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		String str = getParams.toString();
		// The query carries tokens and password hashes, so only the endpoint is logged
		LogUtil.d("request", "http://sdk2.games-sdk.example/index.php");
		return str;
	}
	
	/**
	 * Must be called before the request is sent; the list is held by reference, so later changes
	 * to it show up in the next query built.
	 */
	public void setRequestParams(ArrayList<HashMap<String, Object>> requestParams) {
	    this.requestParams = requestParams;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders() {
		return null;
	}

	@Override
	public Hashtable<String, Object> getSettings() {
		return  null;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}
	@Override 
	public int getRequestType(){
		return 1;
	}
	
	@Override
    public String getUrl() {
	    return "http://sdk2.games-sdk.example/index.php";
	};
	
	/**
	 * Null until setRequestParams is called; while null, jsonparam and sign are left out of the
	 * query.
	 */
	protected ArrayList<HashMap<String, Object>> requestParams;

}
