/*
 * Sends an action on one or more messages for a user, with paging values, as one
 * "Message/MessageAction" command and reports only the reply's status fields. editMessage builds
 * the parameters, records the command, sends the request with a MessageActionTask handler and lets
 * it fill a MessageActionResult. The task is an inner class reading this requester's commands list
 * to cap how many reply entries it inspects. An AppException returns null.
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
import org.json.JSONObject;

public class MessageActionRequester {
	private ArrayList<String> commands = new ArrayList<String>();

	public MessageActionResult editMessage(String username, String action,
			String messageIds, int page, int pageSize) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		// These start null and are created inside the try, so an AppException at any step leaves
		// the return value null.
		CommonRequest request = null;
		ResponsePackage responsePackage = null;
		MessageActionResult response = null;
		try {
			request = new CommonRequest();
			responsePackage = new MessageActionTask();
			response = new MessageActionResult();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("cmd", "Message/MessageAction");
			params.put("action", action);
			params.put("messageids", messageIds);
			params.put("username", username);
			params.put("page", page);
			params.put("pagesize", pageSize);

			requestParams.add(params);
			request.setRequestParams(requestParams);
			commands.add("Message/MessageAction");
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);
		} catch (AppException e) {
			e.printStackTrace();
			response = null;
		}
		return response;

	}

	/**
	 * Adds nothing to the base response; callers read only code, message, prompt and ok.
	 */
	public class MessageActionResult extends GameHttpResponse {
	}

	class MessageActionTask extends ResponseParser<MessageActionResult> {

		@Override
		protected void parse(MessageActionResult response,
				String responseJsonStr) {
			try {
				LogUtil.d("response", "EditMessageTask:" + responseJsonStr);
				JSONArray jsonArray = new JSONArray(responseJsonStr);
				int size = jsonArray.length();
				// Reads at most as many entries as commands recorded; the last one read sets the
				// status fields.
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String cmd = jsonObj.optString("cmd");
					response.setCode(jsonObj.optString("code"));
					response.setMessage(jsonObj.optString("message"));
					response.setPrompt(jsonObj.optString("prompt"));
					if (jsonObj.optInt("code") == 1
							&& !jsonObj.isNull("data")) {
						if ("Message/MessageAction".equalsIgnoreCase(cmd)) {
							// Acts only as a type check: getJSONObject throws when data is not an
							// object, and the empty catch then leaves ok unset.
							jsonObj.getJSONObject("data");
						}
						// Set for code 1 with non-null data, whether or not cmd matched.
						response.setOk(true);
					}
				}
			} catch (Exception e) {
			}
		}

	}

}
