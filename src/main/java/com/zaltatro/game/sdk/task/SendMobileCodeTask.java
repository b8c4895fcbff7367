/*
 * Requests an SMS verification code for a mobile number with the Sms/SendMobileCode command. The
 * reply's unixtime and verifytoken are returned in a SendMobileCodeResponse. Unlike the other
 * tasks, request failures reach the caller as AppException instead of producing null. The parser
 * logs only a fixed line, never the body.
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

public class SendMobileCodeTask {

	/**
	 * smstype is sent as given. The returned response is never null, but its fields stay unset
	 * when parsing fails.
	 */
	public SendMobileCodeResponse sendMobileCode(String username, int smstype, String mobile) throws AppException {

		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Sms/SendMobileCode");
		params.put("username", username);
		params.put("smstype", smstype);
		params.put("mobile", mobile);
		CommonRequest req = new CommonRequest();
		SendMobileCodeResponse respObj = new SendMobileCodeResponse();
		ResponsePackage resp = new SendMobileCodeParser();

		requestParams.add(params);
		req.setRequestParams(requestParams);
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (AppException e) {
			// Rethrown unchanged, so the caller must handle request failures.
			throw e;
		}
		return respObj;
	}

	/**
	 * Reads every element of the reply array, and requires code and message on each.
	 */
	static class SendMobileCodeParser extends ResponseParser<SendMobileCodeResponse> {
		@Override
		protected void parse(SendMobileCodeResponse response, String jsonStr) {
			try {
				// 响应中含有验证令牌，不记录内容
				LogUtil.d("response", "RequestValidateCodeTaskV3 response received");
				JSONArray responseArray = new JSONArray(jsonStr);
				int size = responseArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonResp = responseArray.getJSONObject(i);

					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.getString("code");
					String message = jsonResp.getString("message");
					String prompt = jsonResp.optString("prompt");

					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);

					// The data object is read only on success and for an exact Sms/SendMobileCode
					// match.
					if (response.isSuccess() && "Sms/SendMobileCode".equals(cmd)) {

						JSONObject data = jsonResp.getJSONObject("data");

						response.setUnixTime(data.getString("unixtime"));
						response.setToken(data.getString("verifytoken"));
						// ok is set only after both unixtime and verifytoken are read. A missing
						// one throws first, so ok stays unset.
						response.setOk(true);
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Holds the unixtime and verifytoken strings from a successful send.
	 */
	public static class SendMobileCodeResponse extends GameHttpResponse {

		private String unixTime;
		private String token;

		public String getUnixTime() {
			return unixTime;
		}

		public void setUnixTime(String unixTime) {
			this.unixTime = unixTime;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}
}
