/*
 * Fetches one FAQ entry by numeric id with a single "Common/QaDetail" command and returns it as a
 * parsed result. getFaqDetail builds the parameter map and records the command name in the
 * commands list. It then sends the request with a FaqDetailTask as the response handler and has
 * that handler fill a FaqDetailResult. The task is an inner class, so it reads this requester's
 * commands list and reads no more reply entries than that list holds. An AppException from the
 * request makes the method return null instead of a result.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.entity.MessageRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqDetailRequester {
	/**
	 * One name is appended on each getFaqDetail call to the same instance; the parser uses only
	 * its size, as an upper bound on reply entries read.
	 */
	private ArrayList<String> commands = new ArrayList<String>();

	public FaqDetailResult getFaqDetail(int titleId) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Common/QaDetail");
		params.put("id", titleId);
		CommonRequest requestPackage = new CommonRequest();
		ResponsePackage responsePackage = new FaqDetailTask();
		FaqDetailResult appsHttpResponse = new FaqDetailResult();

		requestParams.add(params);
		requestPackage.setRequestParams(requestParams);
		commands.add("Common/QaDetail");

		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			e.printStackTrace();
			// Null tells the caller the request itself failed; a returned object means a reply was
			// received and handed to the parser.
			appsHttpResponse = null;
		}
		return appsHttpResponse;

	}

	public class FaqDetailResult extends GameHttpResponse {
		private MessageRecord faqItem;

		public MessageRecord getFaqItem() {
			return faqItem;
		}

		public void setFaqItem(MessageRecord itemDetail) {
			this.faqItem = itemDetail;
		}

	}

	/**
	 * Non-static inner class so parse can read the enclosing requester's commands list; it must be
	 * created from a requester instance.
	 */
	class FaqDetailTask extends ResponseParser<FaqDetailResult> {

		@Override
		protected void parse(FaqDetailResult response, String responseJsonStr) {
			try {
				LogUtil.d("response", "FAQDetailTask:" + responseJsonStr);
				JSONArray jsonArray = new JSONArray(responseJsonStr);
				int size = jsonArray.length();
				// Stops at the shorter of the reply array and the recorded commands, e.g. a
				// 3-entry reply after one call reads only entry 0.
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String cmd = jsonObj.optString("cmd");
					// Written for every entry read, so with several entries the last one's code,
					// message and prompt are what the caller sees.
					response.setCode(jsonObj.optString("code"));
					response.setMessage(jsonObj.optString("message"));
					response.setPrompt(jsonObj.optString("prompt"));
					// optInt gives 0 for a missing or non-numeric code, so only a code of 1
					// (number or numeric string) with a non-null data field is parsed.
					if (jsonObj.optInt("code") == 1 && !jsonObj.isNull("data")) {
						if ("Common/QaDetail".equalsIgnoreCase(cmd)) {
							JSONObject jsonResult = jsonObj.optJSONObject("data");
							if (jsonResult != null) {
								MessageRecord faqItem = new MessageRecord();
								// getString and getInt throw when a key is missing; the empty
								// catch then skips setOk(true), though code, message and prompt
								// already hold this entry's values.
								faqItem.setTitle(jsonResult.getString("title"));
								faqItem.setContent(jsonResult.getString("content"));
								faqItem.setInsertTime(jsonResult.getInt("inserttime"));
								faqItem.setItemId(jsonResult.getInt("id"));
								response.setFaqItem(faqItem);
							}
						}
					}
				}
				// Reached whenever the whole array parses without exception, including replies
				// whose code was not 1.
				response.setOk(true);
			} catch (Exception e) {
			}

		}

	}

}
