/*
 * Retrieves the mobile forum address with one "Game/ForumLink" command and exposes it as a string
 * on the result. getForumLink builds the request, records the command, sends the request with a
 * ForumLinkTask handler and lets that handler fill a ForumLinkResult. The handler is a private
 * inner class that reads this requester's commands list to cap how many reply entries it parses.
 * An AppException at any point returns null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumLinkRequester {
	private ArrayList<String> commands = new ArrayList<String>();

	public ForumLinkResult getForumLink() {
		// Starts null and is built inside the try, so an AppException anywhere in setup or the
		// request leaves null as the return value.
		ForumLinkResult response = null;
		try {
			ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
			CommonRequest request = new CommonRequest();
			ResponsePackage responsePackage = new ForumLinkTask();
			response = new ForumLinkResult();
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("cmd", "Game/ForumLink");

			requestParams.add(params);
			request.setRequestParams(requestParams);
			commands.add("Game/ForumLink");

			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);

		} catch (AppException e) {
			e.printStackTrace();
			response = null;
		}
		return response;

	}

	public class ForumLinkResult extends GameHttpResponse {
		private static final long serialVersionUID = -589531768091264866L;
		private String forumUrl;

		public String getForumUrl() {
			return forumUrl;
		}

		public void setForumUrl(String url) {
			this.forumUrl = url;
		}

	}

	private class ForumLinkTask extends ResponseParser<ForumLinkResult> {

		@Override
		protected void parse(ForumLinkResult response, String responseJsonStr) {
			try {
				LogUtil.d("response", "GameForumTask:" + responseJsonStr);
				JSONArray jsonArray = new JSONArray(responseJsonStr);
				int size = jsonArray.length();
				// Reads no more entries than commands recorded; the last entry read sets the
				// status fields.
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					String cmd = jsonObj.optString("cmd");
					String code = jsonObj.optString("code");
					String message = jsonObj.optString("message");
					String prompt = jsonObj.optString("prompt");
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					// Code must be exactly 1 after optInt coercion, and data must not be JSON null
					// or absent.
					if (jsonObj.optInt("code") == 1 && !jsonObj.isNull("data")) {
						if ("Game/ForumLink".equalsIgnoreCase(cmd)) {
							JSONObject jsonResult = jsonObj.optJSONObject("data");
							if (jsonResult != null) {
								// optString yields "" for a missing key, so a reply without the
								// link still succeeds, with an empty URL.
								response.setForumUrl(jsonResult
										.optString("bbsurlonmobile"));
							}

						}
						// Set for code 1 with data, even when cmd does not match or data is not an
						// object, in which case the URL stays null.
						response.setOk(true);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
