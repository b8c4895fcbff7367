/*
 * Base for every statistics request; it is passed to KGHttpClient.request both as the request and
 * as the response package. send checks the network and canSend, then has the subclass fill the
 * private params map through fillParams, and only then makes the request. The query is the common
 * device and account fields from buildCommonParams followed by the subclass pairs. Responses are
 * only decoded and logged.
 */
package com.zaltatro.game.sdk.stat;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.ContextUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class StatRequest implements RequestPackage,ResponsePackage {
	
	/**
	 * Repeated send calls put the same keys again, overwriting the earlier values.
	 */
	private HashMap<String,String> params= new HashMap<String,String>();
	protected Context context;
	
	public StatRequest(Context context){
		this.context = context;
	}
	
	public String buildCommonParams(){
		// This local hides the field: every lookup below uses SdkCore's context, except spid and
		// resolution, which use the constructor's.
		Context context = SdkCore.getContext();
		StringBuilder commonSb = new StringBuilder();
		// If any lookup throws, the exception is printed and the pairs appended so far are still
		// returned.
		try {
			commonSb.append("&merchantid=" + SdkCore.getMerchantId());
			commonSb.append("&appid=" + SdkCore.getAppId());
			commonSb.append("&gameid="+ SdkCore.getGameId());
			commonSb.append("&serverid="+ SdkCore.getServerId());
			commonSb.append("&imei=" + UrlEncodeUtil.encode(CodecUtils.getImei(context),
					"UTF-8"));
			commonSb.append("&channelid=" + SdkCore.getChannelId());
			commonSb.append("&platform=1");
			commonSb.append("&model="
					+ UrlEncodeUtil.encode(CodecUtils.getModel(), "UTF-8"));
			commonSb.append("&nettype=" + CodecUtils.getNetworkType(context));
			commonSb.append("&uuid=" + UrlEncodeUtil.encode(CodecUtils.getUuid(context),
					"UTF-8"));
			commonSb.append("&mid=" + UrlEncodeUtil.encode(CodecUtils.getMid(context),
					"UTF-8"));
			commonSb.append("&clientversionname="
					+ UrlEncodeUtil.encode(SdkCore.getVersionName(), "UTF-8"));
			commonSb.append("&clientversioncode=" + SdkCore.getVersionCode());
			commonSb.append("&appversion="
					+ UrlEncodeUtil.encode(CodecUtils.getAppVersionName(context),
							"UTF-8"));
			commonSb.append("&appversioncode=" + CodecUtils.getAppVersionCode(context));
			commonSb.append("&clienttype=0");
			commonSb.append("&sdktype=" + SdkCore.getGameType());
			commonSb.append("&spid=" + CodecUtils.getSpid(this.context));
			commonSb.append("&resolution=" + CodecUtils.getResolution(this.context));
			commonSb.append("&opsystemversion="
					+ UrlEncodeUtil.encode(CodecUtils.getOsVersion(), "UTF-8"));

			// With no current user the username value is the encoded empty string.
			User user = AccountManager.getInstance().getCurrentUser();
			commonSb.append("&username="
					+ UrlEncodeUtil.encode(user == null ? "" : user
							.getUserName(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return commonSb.toString();
	}

	@Override
	public String getGetRequestParams() {
		// Example: common part C and params {statid=5, optype=2} give C + "&statid=5&optype=2" in
		// HashMap key order, after the trailing '&' is deleted. With empty params only C is
		// returned. Values are appended as fillParams stored them.
		StringBuilder sb = new StringBuilder(buildCommonParams());
		if(params != null && params.size()>0){
			sb.append("&");
			Set<String> keys = params.keySet();
			for(String key:keys){
				sb.append(key).append("=").append(params.get(key)).append("&");
			}
			sb.deleteCharAt(sb.length()-1);
		}
		String requestParams=sb.toString();
		// The logged URL is the stats endpoint whatever getUrl returns.
		LogUtil.d("Statistics", getClass().getSimpleName()+"-->"+"http://stats.example/index.php?r=stat/sdk"+requestParams);
		return requestParams;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		// Only the subclass pairs go into the form body. With empty params, or if the entity
		// cannot be built, the method logs and returns null.
		if(params!=null && params.size()>0){
			Set<String> keySet = params.keySet();  
	        ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();  
	        for (String key:keySet) {  
	            paramList.add(new BasicNameValuePair(key,params.get(key)));  
	        }  
	        try {
				return new UrlEncodedFormEntity(paramList);
			} catch (UnsupportedEncodingException e) {
			}  
		}
		LogUtil.d("Statistics", getClass().getSimpleName()+"-->"+"http://stats.example/index.php?r=stat/sdk"+"--getPostRequestEntity");
		return null;
	}
	
	public abstract void fillParams(HashMap<String,String> params);

	@Override
	public void setContent(byte[] buf) {
		if(buf!=null){
			 parseResponse(buf);
		}else{
			logError("server error");
		}
	}

	@Override
	public void getResponseData(Object obj) {
		
	}

	@Override
	public String getUrl() {
		return "http://stats.example/index.php?r=stat/sdk";
	}
	
	public void send(){
		if(!ContextUtil.isNetworkAvailable(context)){
			logError("network error");
		}else if(!canSend()){
			logError("can't send");
		}else{
			
			// Filling happens here on the sending thread, so timestamps and flags read in
			// fillParams reflect send time.
			fillParams(params);
			try{
				if(!TextUtils.isEmpty(getUrl())){
					KGHttpClient.request(this, this);
				}else{
					logError("url illegal");
				}
			}catch(Exception e){
				logError("server error");
			}
		}
	}
	
	/**
	 * Returns true here, so unless a subclass overrides it, only the network check and a non-empty
	 * URL can stop a send.
	 */
	public boolean canSend(){
		return true;
	}
	
	@Override
	public int getRequestType() {
		return 1;
	}

	@Override
	public Hashtable<String, String> getRequestHeaders() {
		return null;
	}

	@Override
	public Hashtable<String, Object> getSettings() {
		return null;
	}
	
	public void parseResponse(byte[] buffer){
		// Decodes the response bytes with the platform default charset.
		String result = new String(buffer);
		LogUtil.d("Statistics", getClass().getSimpleName()+" result:"+result);
	}
	
	public void logError(String errorMsg){
		LogUtil.e("Statistics", errorMsg);
	}

}
