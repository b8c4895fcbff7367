/*
 * Asks how many gift bags a user's game has and how many the user may still claim, via one
 * "Gift/CheckGameGift" command carrying the username. checkGiftBag builds the request, records the
 * command, sends the request with a GiftBagTask handler and lets that handler fill a static
 * GiftBagResult with two counts. The inner task reads this requester's commands list to cap how
 * many reply entries it parses. Any exception while requesting or reading returns null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftBagRequester {
	private ArrayList<String> commands = new ArrayList<String>();

	public GiftBagResult checkGiftBag(String username) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		CommonRequest request = new CommonRequest();
		GiftBagResult respObj = new GiftBagResult();
		ResponsePackage responsePackage = new GiftBagTask();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Gift/CheckGameGift");
		params.put("username", username);
		requestParams.add(params);
		request.setRequestParams(requestParams);
		commands.add("Gift/CheckGameGift");
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(respObj);
		} catch (Exception e) {
			// Any Exception, including runtime ones, becomes a null return.
			respObj = null;
		}
		return respObj;
	}

	public static class GiftBagResult extends GameHttpResponse {
		private static final long serialVersionUID = -4820735216365527465L;

		/**
		 * Filled from the reply's "hasgift" value; stays 0 when absent.
		 */
		private int totalCount;
		/**
		 * Filled from the reply's "cangetgift" value; stays 0 when absent.
		 */
		private int allowedCount;

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int giftBagTotalCount) {
			this.totalCount = giftBagTotalCount;
		}

		public int getAllowedCount() {
			return allowedCount;
		}

		public void setAllowedCount(int giftBagAllowedCount) {
			this.allowedCount = giftBagAllowedCount;
		}
	}

	class GiftBagTask extends ResponseParser<GiftBagResult> {

		@Override
		protected void parse(GiftBagResult response, String responseJsonStr) {
			try {
				LogUtil.d("response", "CheckGiftBagTask:" + responseJsonStr);
				JSONArray jsonArray = new JSONArray(responseJsonStr);
				int size = jsonArray.length();
				// Bounded by the reply length and by the commands recorded on this requester.
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					String cmd = jsonObj.optString("cmd");
					String code = jsonObj.optString("code");
					String message = jsonObj.optString("message");
					String prompt = jsonObj.optString("prompt");
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					// Only code 1 with non-null data proceeds; a missing or non-numeric code reads
					// as 0 and is skipped.
					if (jsonObj.optInt("code") == 1 && !jsonObj.isNull("data")) {
						if ("Gift/CheckGameGift".equalsIgnoreCase(cmd)) {
							JSONObject jsonResult = jsonObj.optJSONObject("data");
							if (jsonResult != null) {
								// optInt returns 0 for missing or non-numeric values, so partial
								// data never fails: {"hasgift":3} gives totalCount 3 and
								// allowedCount 0.
								response.setTotalCount(jsonResult.optInt("hasgift"));
								response.setAllowedCount(jsonResult.optInt("cangetgift"));
							}
						}
						// Set for code 1 with data even if cmd differs, leaving both counts at 0.
						response.setOk(true);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
