/*
 * Resets a login password through the User/ResetPwd command, identifying the flow by mobile
 * number, SMS check code, unix time and flow token. The password is URL-encoded and encrypted
 * before sending. On success, ResetPwdParser stores the returned kopenid and kgtoken in a
 * ResetPwdResponse, and the parser writes only a fixed line to the log. Any exception during the
 * request yields null.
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
 * 重置密码
 * 
 */
public class ResetPwdTask {

	/**
	 * unixTime and token are passed through unchanged as unixtime and flowtoken.
	 * SendMobileCodeTask returns values under these names.
	 */
	public ResetPwdResponse resetPassword(String mobile, String password, String smscheckcode, String unixTime,
			String token) {

		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "User/ResetPwd");
		params.put("mobile", mobile);
		// UTF-8 URL encoding comes first, then CryptoUtil encryption.
		params.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password, "utf-8")));
		params.put("checkcode", smscheckcode);
		params.put("unixtime", unixTime);
		params.put("flowtoken", token);
		CommonRequest req = new CommonRequest();
		ResetPwdResponse respObj = new ResetPwdResponse();
		ResponsePackage resp = new ResetPwdParser();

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
	 * Parses every reply element with no command bound, and requires code and message on each.
	 */
	class ResetPwdParser extends ResponseParser<ResetPwdResponse> {
		@Override
		protected void parse(ResetPwdResponse response, String jsonStr) {
			try {
				// 响应中含有登录令牌，不记录内容
				LogUtil.d("response", "ResetPasswordTaskV3 response received");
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

					// Token fields are read only when the stored code counts as success and cmd is
					// exactly User/ResetPwd.
					if (response.isSuccess() && "User/ResetPwd".equals(cmd)) {

						// getJSONObject and getString throw when data, kopenid or kgtoken is
						// missing. The empty catch then leaves openid and the kgtoken field null.
						JSONObject jsonResult = jsonResp.getJSONObject("data");
						String openid = jsonResult.getString("kopenid");
						String kugoutoken = jsonResult.getString("kgtoken");
						response.setOpenid(openid);
						response.setKugouToken(kugoutoken);
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Carries the kopenid and kgtoken values returned after a successful reset.
	 */
	public static class ResetPwdResponse extends GameHttpResponse {
		String openid;
		String kugouToken;

		public String getOpenid() {
			return openid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public String getKugouToken() {
			return kugouToken;
		}

		public void setKugouToken(String kugouToken) {
			this.kugouToken = kugouToken;
		}

	}
}
