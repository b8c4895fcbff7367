/*
 * Resets a user's payment password with the UserSecurity/ResetPayPwd command. The request uses the
 * user name, kgtoken and SMS check code, and the new password is URL-encoded and encrypted before
 * sending. ResetPayPwdParser copies only code, message and prompt into a ResetPayPwdResponse, and
 * callers judge the outcome from those fields. Any exception during the request makes the method
 * return null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.utils.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重置支付密码
 */
public class ResetPayPwdTask {

	/**
	 * Only the new password is transformed. username, kgToken and smscheckcode are sent as given.
	 */
	public ResetPayPwdResponse resetPayPassword(String username, String kgToken, String smscheckcode, String newPayPassword) {

		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "UserSecurity/ResetPayPwd");
		params.put("username", username);
		params.put("kgtoken", kgToken);
		params.put("checkcode", smscheckcode);
		// The password is first URL-encoded as UTF-8, then encrypted with CryptoUtil. This order
		// is part of the request format.
		params.put("newpaypwd", CryptoUtil.encrypt(UrlEncodeUtil.encode(newPayPassword, "utf-8")));
		
		CommonRequest req = new CommonRequest();
		ResetPayPwdResponse respObj = new ResetPayPwdResponse();
		ResponsePackage resp = new ResetPayPwdParser();

		requestParams.add(params);
		req.setRequestParams(requestParams);
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}
		return respObj;
	}

	/**
	 * Static, since it needs no state from the task. Data in the reply is ignored.
	 */
	static class ResetPayPwdParser extends ResponseParser<ResetPayPwdResponse> {
		
		@Override
		protected void parse(ResetPayPwdResponse response, String jsonStr) {
			try {
				LogUtil.d("response", "ResetPayPsdTask = " + jsonStr);
				JSONArray responseArray = new JSONArray(jsonStr);
				int size = responseArray.length();
				// Every element is read, and the last one's status fields win.
				for (int i = 0; i < size; i++) {
					JSONObject jsonResp = responseArray.getJSONObject(i);

					// A missing code or message throws, and the empty catch leaves the response
					// with whatever was set before.
					String code = jsonResp.getString("code");
					String message = jsonResp.getString("message");
					String prompt = jsonResp.optString("prompt");

					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);

				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Adds no fields. It carries only the status inherited from GameHttpResponse.
	 */
	public static class ResetPayPwdResponse extends GameHttpResponse {
		private static final long serialVersionUID = -4820735216365527465L;

	}
}
