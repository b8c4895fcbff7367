/*
 * Checks whether a user has set a payment password and whether it is frozen, through one
 * "Currency/IsSetPayPwd" command, and stores both answers as booleans. checkPayPasswordState
 * builds the request, records the command, sends the request with a PayPasswordStateTask handler
 * and lets it fill a static PayPasswordStateResult. The inner task reads this requester's commands
 * list to cap how many reply entries it parses. Any exception while requesting or reading returns
 * null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayPasswordStateRequester {
	private ArrayList<String> commands = new ArrayList<String>();

	public PayPasswordStateResult checkPayPasswordState(String userName) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		CommonRequest request = new CommonRequest();
		PayPasswordStateResult respObj = new PayPasswordStateResult();
		ResponsePackage responsePackage = new PayPasswordStateTask();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Currency/IsSetPayPwd");
		params.put("username", userName);

		requestParams.add(params);

		// Only needs to happen before the request is sent; the parser reads the list's size.
		commands.add("Currency/IsSetPayPwd");
		request.setRequestParams(requestParams);
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}

		return respObj;
	}

	class PayPasswordStateTask extends ResponseParser<PayPasswordStateResult> {

		@Override
		public void parse(PayPasswordStateResult response,
				String jsonStr) {

			try {
				LogUtil.d("response", "CheckPayPasswdStateTask = " + jsonStr);
				JSONArray jsonArray = new JSONArray(jsonStr);
				int size = jsonArray.length();
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String cmd = jsonObj.optString("cmd");
					// Unlike prompt, code and message use getString, so an entry missing either
					// throws and ends parsing.
					String code = jsonObj.getString("code");
					String message = jsonObj.getString("message");
					String prompt = jsonObj.optString("prompt");
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					// Decided by the result's own success check on the code just set, not by
					// reading the raw JSON code.
					if (response.isSuccess()) {
						// Case-sensitive match, so a differently cased cmd leaves both flags
						// false.
						if (cmd.equals("Currency/IsSetPayPwd")) {
							// optJSONObject gives null when data is absent; the optInt calls then
							// throw NullPointerException, which the catch prints, skipping setOk
							// for that entry.
							JSONObject data = jsonObj.optJSONObject("data");
							// Only exactly 1 counts as true; 0, a missing key or any other number
							// means false, e.g. is_freeze 2 reads as unlocked.
							response.setPayPasswordSet(data.optInt("is_setpaypwd") == 1);
							response.setLocked(data.optInt("is_freeze") == 1);
						}
					}
					// Set for each entry that parsed without exception, whether or not the reply
					// was a success.
					response.setOk(true);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class PayPasswordStateResult extends GameHttpResponse {

		private boolean isPayPasswordSet;
		private boolean isLocked;

		public boolean isPayPasswordSet() {
			return isPayPasswordSet;
		}

		public void setPayPasswordSet(boolean isSet) {
			isPayPasswordSet = isSet;
		}

		public boolean isLocked() {
			return isLocked;
		}

		public void setLocked(boolean locked) {
			isLocked = locked;
		}
	}

}
