/*
 * Retrieves the FAQ title list with one "Common/QaList" command and turns the reply's data array
 * into MessageRecord items. getFaqList builds the request, appends a name to the commands list,
 * sends the request with a FaqListTask as handler and lets that handler fill a FaqListResult. The
 * task is an inner class, so it reads this requester's commands list, whose size caps how many
 * reply entries it inspects. An AppException from the request returns null.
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
import org.json.JSONException;
import org.json.JSONObject;

public class FaqListRequester {
	/**
	 * Gains one entry per getFaqList call; the parser reads only its size, as a cap on reply
	 * entries inspected.
	 */
	private ArrayList<String> commands = new ArrayList<String>();

	public FaqListResult getFaqList() {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		CommonRequest request = new CommonRequest();
		ResponsePackage resp = new FaqListTask();
		FaqListResult response = new FaqListResult();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Common/QaList");
		
		requestParams.add(params);
		request.setRequestParams(requestParams);
		commands.add("Message/MessagesList");
		try {
			KGHttpClient.request(request, resp);
			resp.getResponseData(response);
		} catch (AppException e) {
			e.printStackTrace();
			// Null means the request failed; a non-null result may still carry a non-1 code from
			// the server.
			response = null;
		}
		return response;

	}

	public class FaqListResult extends GameHttpResponse {
		private ArrayList<MessageRecord> faqList = new ArrayList<MessageRecord>();

		public ArrayList<MessageRecord> getFaqList() {
			// Covers setFaqList(null), so callers always get a list, empty when nothing was
			// parsed.
			if (faqList == null) {
				faqList = new ArrayList<MessageRecord>();
			}
			return faqList;
		}

		public void setFaqList(ArrayList<MessageRecord> faqList) {
			this.faqList = faqList;
		}

	}

	class FaqListTask extends ResponseParser<FaqListResult> {

		@Override
		protected void parse(FaqListResult response, String responseJsonStr) {
			try {
				LogUtil.d("response", "FAQListTask:" + responseJsonStr);
				JSONArray jsonArray = new JSONArray(responseJsonStr);
				int size = jsonArray.length();
				// Bounded by both the reply length and the number of recorded commands; the last
				// entry read sets the status fields.
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String cmd = jsonObj.optString("cmd");

					response.setCode(jsonObj.optString("code"));

					response.setMessage(jsonObj.optString("message"));

					response.setPrompt(jsonObj.optString("prompt"));

					// Only code 1 with a non-null data field is parsed; optInt maps a missing or
					// non-numeric code to 0.
					if (jsonObj.optInt("code") == 1 && !jsonObj.isNull("data")) {
						if ("Common/QaList".equalsIgnoreCase(cmd)) {
							ArrayList<MessageRecord> itemList = new ArrayList<MessageRecord>();
							// getJSONArray throws JSONException when data is not an array; the
							// catch prints it and setOk(true) is skipped.
							JSONArray jsonResult = jsonObj.getJSONArray("data");
							if (jsonResult != null) {

								for (int j = 0; j < jsonResult.length(); j++) {
									JSONObject jsonItem = jsonResult
											.getJSONObject(j);
									MessageRecord item = new MessageRecord();
									item.setItemId(jsonItem.getInt("id"));
									item.setTitle(jsonItem.getString("title"));
									// inserttime is optional per item and left at the record's
									// default when absent or null, while id and title are required
									// and throw when missing.
									if (!jsonItem.isNull("inserttime")) {
										item.setInsertTime(jsonItem
												.getInt("inserttime"));
									}

									itemList.add(item);
								}
								// Replaces the list wholesale, so a data array of [] yields an
								// empty list.
								response.setFaqList(itemList);
							}

						}

					}
				}
				// Set once every entry has parsed, whatever code the reply carried.
				response.setOk(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
