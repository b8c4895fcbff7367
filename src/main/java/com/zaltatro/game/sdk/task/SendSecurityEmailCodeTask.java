/*
 * Sends a verification code to a security email with the UserSecurity/SendScrtEmailCode command,
 * using the user name, kgtoken, email address and a code type. sendSecurityEmailCode records the
 * command in commands, which bounds the parser loop, and runs the request. The parser marks the
 * response ok only when the reply carries code 1 with data for that command. Any exception in the
 * request yields null.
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

/**
 * 发送安全邮箱验证码
 */
public class SendSecurityEmailCodeTask {
	
	/**
	 * Commands recorded per call. Its size caps how many reply elements the parser reads.
	 */
	private ArrayList<String> commands = new ArrayList<String>();

	/**
	 * type is sent as code_type without checks.
	 */
	public SendSecurityEmailCodeResponse sendSecurityEmailCode(String username, String kgToken,String email, int type) {
		
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "UserSecurity/SendScrtEmailCode");
		params.put("username", username);
		params.put("kgtoken", kgToken);
		params.put("email", email);
		params.put("code_type", type);
		CommonRequest req = new CommonRequest();
		SendSecurityEmailCodeResponse respObj = new SendSecurityEmailCodeResponse();
		ResponsePackage resp = new SendSecurityEmailCodeParser();

		requestParams.add(params);
		req.setRequestParams(requestParams);
		commands.add("UserSecurity/SendScrtEmailCode");
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}
		return respObj;
	}
	
	class SendSecurityEmailCodeParser extends ResponseParser<SendSecurityEmailCodeResponse> {
		@Override
		protected void parse(SendSecurityEmailCodeResponse response, String responseJsonStr) {
			try {
				LogUtil.d("response","SecurityEmailCodeTask:" + responseJsonStr);
				JSONArray responseArray = new JSONArray(responseJsonStr);
				int size = responseArray.length();
				// Parsing stops at the shorter of the reply array and the recorded command list.
				for (int i = 0; i < size && i < commands.size(); i++) {
					// optJSONObject returns null instead of throwing when the element is not an
					// object.
					JSONObject jsonResp = responseArray.optJSONObject(i);

					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");

					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);

					// Success needs a numeric code of exactly 1 and a data value that is present
					// and not JSON null. No content of data is read.
					if (jsonResp.optInt("code") == 1 && !jsonResp.isNull("data")) {
						if ("UserSecurity/SendScrtEmailCode".equalsIgnoreCase(cmd)) {
							// The command name is compared ignoring case.
							response.setOk(true);
						}
					}
				}
			} catch (JSONException e) {
				// Only JSON errors are caught here, and they are printed.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds no fields. Callers read the inherited status and ok values.
	 */
	public static class SendSecurityEmailCodeResponse extends GameHttpResponse {
		private static final long serialVersionUID = -4820735216365527465L;
	}


}
