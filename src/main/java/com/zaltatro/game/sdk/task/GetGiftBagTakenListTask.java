/*
 * Fetches one page of the gift bags a user has already taken, using a single Gift/UserGiftsList
 * command, and turns the JSON array reply into a GiftbagQueryResponse. queryGiftBagTakenList
 * builds the parameter map and records the command in the shared commands list. It then hands a
 * GiftBagTakenListParser to KGHttpClient. The parser reads that same list to bound how many reply
 * elements it handles, so the command has to be added before the request is sent.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.Gift;
import com.zaltatro.game.sdk.entity.GiftbagQueryResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGiftBagTakenListTask {
	
	/**
	 * Commands sent through this instance. The parser stops at whichever is shorter, this list or
	 * the reply array, so no reply element is read unless an entry exists here.
	 */
	private ArrayList<String> commands = new ArrayList<String>();
	
	/**
	 * Returns the filled response, or null when the request or data retrieval throws AppException.
	 * page and pageSize go out unchanged as page and pagesize.
	 */
	public GiftbagQueryResponse queryGiftBagTakenList(int page, int pageSize, String username) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Gift/UserGiftsList");
		params.put("page", page);
		params.put("pagesize", pageSize);
		params.put("username", username);
		CommonRequest request = new CommonRequest();
		ResponsePackage responsePackage = new GiftBagTakenListParser();
		GiftbagQueryResponse response = new GiftbagQueryResponse();
		requestParams.add(params);
		request.setRequestParams(requestParams);
		commands.add("Gift/UserGiftsList");
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);
		} catch (AppException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}
	
	/**
	 * 查询礼包请求解析类
	 */
	class GiftBagTakenListParser extends ResponseParser<GiftbagQueryResponse> {
		@Override
		protected void parse(GiftbagQueryResponse response, String responseJsonStr) {
			try {
				LogUtil.d("response", "RequestGiftBagTakenListTask:" + responseJsonStr);
				JSONArray responseArray = new JSONArray(responseJsonStr);
				int size = responseArray.length();
				// With one recorded command and a reply such as [{...},{...}], only the first
				// element is parsed.
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonResp = responseArray.getJSONObject(i);
					
					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");
					
					// These are copied for every parsed element, so if several elements are read,
					// the last one's values remain.
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					
					// Gifts are read only when the numeric code is 1 and data exists and is not
					// JSON null. Otherwise the gift list and ok are left untouched.
					if (jsonResp.optInt("code") == 1 && !jsonResp.isNull("data")) {
						
						if ("Gift/UserGiftsList".equalsIgnoreCase(cmd)) {
							JSONArray jsonResult = jsonResp.getJSONArray("data");
							if (jsonResult != null) {
								ArrayList<Gift> list = new ArrayList<Gift>();
								int length = jsonResult.length();
								for (int j = 0; j < length; j++) {
									JSONObject obj = jsonResult.getJSONObject(j);
									Gift giftBag = new Gift();
									giftBag.setId(obj.getLong("id"));
									giftBag.setGiftName(obj.getString("giftname"));
									giftBag.setGiftContent(obj.getString("giftcontent"));
									giftBag.setIconUrl(obj.getString("img85x85"));
									giftBag.setExistsCardNumber(obj.getString("existscardnumber"));
									// The literal text "null" for the card number is replaced by
									// an empty string before the gift is stored.
									if("null".equals(giftBag.getExistsCardNumber())){
										giftBag.setExistsCardNumber("");
									}
									list.add(giftBag);
								}
								// This is reached only after every entry is parsed. A missing or
								// mistyped field throws inside the loop, the catch below takes it,
								// and the list is never set.
								response.setOk(true);
								response.setGiftbagList(list);
							}
						}
						
					}
				}
			} catch (Exception e) {
				
			}
		}
	}

}
