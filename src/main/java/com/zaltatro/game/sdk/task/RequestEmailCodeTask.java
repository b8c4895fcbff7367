/*
 * Asks the server to send a mail verification code by issuing one UserSecurity/SendMailCode
 * command with the user name, the email address and a businessid of 3. The reply is parsed into a
 * plain GameHttpResponse carrying only code, message and prompt.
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

public class RequestEmailCodeTask {

	/**
	 * An AppException from the request propagates; there is no null fallback.
	 */
	public GameHttpResponse requestEmailCode(String username, String email)
			throws AppException {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		CommonRequest req = new CommonRequest();// 发送请求的内容实体对象
		GameHttpResponse respObj = new GameHttpResponse(); // 响应内容实体对象
		ResponsePackage resp = new EmailCodeResponseHandler(); // 接收相应数据包，并且解析数据包

		// 设置请求参数
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "UserSecurity/SendMailCode");
		params.put("username", username);
		params.put("businessid", 3);
		params.put("email", email);
		requestParams.add(params);
		req.setRequestParams(requestParams);

		KGHttpClient.request(req, resp); // 发送请求
		resp.getResponseData(respObj); // 返回响应信息的实体内容
		return respObj;
	}

	/**
	 * Static and independent of any command list, so the loop reads every reply entry.
	 */
	static class EmailCodeResponseHandler extends
			ResponseParser<GameHttpResponse> {

		@Override
		protected void parse(GameHttpResponse response,
				String jsonStr) {

			try {
				LogUtil.d("response", "RequestEmailValidateCodeTask = " + jsonStr);

				JSONArray responseArray = new JSONArray(jsonStr);
				int size = responseArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonResp = responseArray.getJSONObject(i);
					// getString throws when code or message is missing. The empty catch then skips
					// setOk, so ok stays false.
					String code = jsonResp.getString("code");
					String message = jsonResp.getString("message");
					String prompt = jsonResp.optString("prompt");
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
				}
				// Set once after the loop, so even an empty reply array marks the result ok.
				response.setOk(true);

			} catch (Exception e) {
			}

		}

	}

}
