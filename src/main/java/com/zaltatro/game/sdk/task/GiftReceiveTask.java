/*
 * Claims a gift with one Gift/GiftsReceive command and fills a GiftPurchaseResponse from the JSON
 * array reply, the same request and parse flow as the gift code query. receiveGift records the
 * command in pendingCmds, which caps how many reply entries the parser reads, and returns null on
 * AppException. Unlike the code query, ok is set only when a receive entry with data is parsed.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.Gift;
import com.zaltatro.game.sdk.entity.GiftPurchaseResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftReceiveTask {
	
	/**
	 * Never cleared; each receiveGift call on the same instance adds another entry.
	 */
	private ArrayList<String> pendingCmds = new ArrayList<String>();
	
	
	public GiftPurchaseResponse receiveGift(long giftId, String userName){
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Gift/GiftsReceive");
		params.put("giftid", giftId);
		params.put("username", userName);
		
		CommonRequest requestPackage = new CommonRequest();
		ResponsePackage responsePackage = new GiftReceiveParser();
		GiftPurchaseResponse appsHttpResponse = new GiftPurchaseResponse();
		requestParams.add(params);		
		
		requestPackage.setRequestParams(requestParams);
		this.pendingCmds.add("Gift/GiftsReceive");
		
		try{
			// Sends the query built by CommonRequest; the parser gets the reply bytes, and
			// getResponseData then runs parse.
			KGHttpClient.request(requestPackage,	responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		}catch(AppException ae){
			ae.printStackTrace();
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}
	
	class GiftReceiveParser extends ResponseParser<GiftPurchaseResponse>{

		@Override
		protected void parse(GiftPurchaseResponse response, String responseJsonStr) {
			try{
				LogUtil.d("response", "GiftReceiveHttpTask:" + responseJsonStr);
				JSONArray responseArray = new JSONArray(responseJsonStr);
				int size = responseArray.length();
				for(int i=0; i < size && i < GiftReceiveTask.this.pendingCmds.size(); i++){
					JSONObject jsonResp = responseArray.getJSONObject(i);
					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					// Code 1 and non-null data are both needed; a reply with code 1 and no data
					// leaves ok false while code, message and prompt are still set.
					if(jsonResp.optInt("code") == 1 && !jsonResp.isNull("data")){
						if ("Gift/GiftsReceive".equalsIgnoreCase(cmd)) {
							JSONObject jsonResult = jsonResp.getJSONObject("data");
							if(jsonResult != null){
								Gift gift = new Gift();
								gift.setGiftState(jsonResult.getInt("gift_state"));
								gift.setCardNum(jsonResult.getString("cardnum"));
								response.setStatus(jsonResult.getInt("status"));
								response.setGift(gift);
								// isOk thus means a gift with gift_state, cardnum and status was
								// read; a missing field throws before this line.
								response.setOk(true);
							}
						}
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}			
			
		}
		
	}
	
	

}
