/*
 * Fetches one page of all available gift bags for a user, using a single Gift/GiftsList command,
 * and turns the JSON array reply into a GiftbagListResponse. queryGiftBagTotalList builds the
 * parameters and appends the command to the shared commands list before calling KGHttpClient with
 * a GiftBagTotalListParser. The parser only reads as many reply elements as there are recorded
 * commands. Compared with the taken-list query, each gift here also carries total, remaining and
 * extstatus counts.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.Gift;
import com.zaltatro.game.sdk.entity.GiftbagListResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGiftBagTotalListTask{
	/**
	 * Commands sent by this instance. The parse loop is bounded by this list's size as well as by
	 * the reply length.
	 */
	private ArrayList<String> commands = new ArrayList<String>();

	/**
	 * Yields null when KGHttpClient or getResponseData throws AppException. Otherwise it returns
	 * the response object that the parser has filled.
	 */
	public GiftbagListResponse queryGiftBagTotalList(int page,int pageSize,String username){
		ArrayList<HashMap<String,Object>> requestParams = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "Gift/GiftsList");
		params.put("page", page);
		params.put("pagesize", pageSize);
		params.put("username", username);
		CommonRequest request = new CommonRequest();
		ResponsePackage responsePackage = new GiftBagTotalListParser();
		GiftbagListResponse response = new GiftbagListResponse();
		requestParams.add(params);
		request.setRequestParams(requestParams);
		commands.add("Gift/GiftsList");
		try{
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);
		}catch(AppException e){
			e.printStackTrace();
			response = null;
		}
		return response;
	}
	
	/**
	 * 查询礼包请求解析类
	 */
	private class GiftBagTotalListParser extends ResponseParser<GiftbagListResponse>{

		@Override
		protected void parse(GiftbagListResponse response,String responseJsonStr){
			try{
				LogUtil.d("response","RequestGiftbagTotalListTask:" + responseJsonStr);
				JSONArray responseArray = new JSONArray(responseJsonStr);
				int size = responseArray.length();
				// If no command has been recorded, no element is read and the response stays as
				// newly constructed.
				for (int i = 0;i < size && i < commands.size(); i++){
					JSONObject jsonResp = responseArray.getJSONObject(i);
					
					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");
					
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					
					// The gift array is read only for code 1 with non-null data, and only when cmd
					// matches Gift/GiftsList, ignoring case.
					if(jsonResp.optInt("code") == 1 && !jsonResp.isNull("data")){
						if("Gift/GiftsList".equalsIgnoreCase(cmd)){
							JSONArray jsonResult = jsonResp.getJSONArray("data");
							if(jsonResult != null){
								ArrayList<Gift> list = new ArrayList<Gift>();
								int length = jsonResult.length();
								for (int j = 0;j < length; j++){
									JSONObject obj = jsonResult.getJSONObject(j);
									Gift giftBag = new Gift();
									giftBag.setId(obj.getLong("id"));
									giftBag.setGiftName(obj.getString("giftname"));
									giftBag.setGiftContent(obj.getString("giftcontent"));
									// getInt requires these three counts on every gift. If any is
									// absent or not numeric, the loop ends through the catch below
									// with no list set.
									giftBag.setTotalNumber(obj.getInt("totalnumber"));
									giftBag.setLeftNumber(obj.getInt("leftnumber"));
									giftBag.setExtStatus(obj.getInt("extstatus"));
									giftBag.setIconUrl(obj.getString("img85x85"));
									giftBag.setExistsCardNumber(obj.getString("existscardnumber"));
									// A card number given as the text "null" becomes an empty
									// string.
									if("null".equals(giftBag.getExistsCardNumber())){
										giftBag.setExistsCardNumber("");
									}
									list.add(giftBag);
								}
								// ok and the list are set together, only after the whole data
								// array converts without an exception.
								response.setOk(true);
								response.setGiftbagList(list);
							}
						}
					}
				}
			}catch(Exception e){
				
			}
		}
	}

}
