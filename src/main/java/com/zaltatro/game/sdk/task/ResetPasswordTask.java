/*
 * Resets a password after security-question checks: resetPassword sends one
 * UserSecurity/ResetPwdByq command with the username, encrypted new password, unixtime and
 * flowtoken, and ResetPasswordParser stores the returned kopenid and kgtoken. The parser reads
 * every reply entry and never sets ok, so callers go by isSuccess and the fields. Any exception in
 * the request returns null.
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
 * 问题密码修改访问
 */
public class ResetPasswordTask {
	
	/**
	 * Static because it needs no pendingCmds from an outer instance.
	 */
	static class ResetPasswordParser extends ResponseParser<ResetPasswordResponse>{

		@Override
		protected void parse(ResetPasswordResponse response, String jsonStr) {
			try {
				LogUtil.d("response", "GetPasswordByProblemTask = " + jsonStr.length() + " bytes");
				JSONArray responseArray = new JSONArray(jsonStr);
				int size = responseArray.length();
				for(int i = 0; i < size; i++){
					JSONObject jsonResp = responseArray.getJSONObject(i);
					String cmd = jsonResp.optString("cmd");
					// code and message are required here through getString; prompt and cmd fall
					// back to "".
					String code = jsonResp.getString("code");
					String message = jsonResp.getString("message");
					String prompt = jsonResp.optString("prompt");
					
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					
					if(response.isSuccess()){
						// Compared case-sensitively, unlike the equalsIgnoreCase checks in the
						// gift parsers.
						if(cmd.equals("UserSecurity/ResetPwdByq")){
							// With no data object this is null and the next line throws; the empty
							// catch below ends parsing without a log, keeping the code, message
							// and prompt already set.
							JSONObject data = jsonResp.optJSONObject("data");
							String openId = data.getString("kopenid");
							String kugouToken = data.getString("kgtoken");
							response.setOpenId(openId);
							response.setKgToken(kugouToken);
						}
					}	
				}
			} catch (Exception e) {
			}
		}
		
	}
	
	public ResetPasswordResponse resetPassword(String username, String password, String unixTime, String token) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String,Object>>();
		CommonRequest request = new CommonRequest();
		ResetPasswordResponse response = new ResetPasswordResponse();
		ResponsePackage responsePackage = new ResetPasswordParser();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "UserSecurity/ResetPwdByq");
		params.put("username", username);
		params.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password,"utf-8")));
		// unixtime and flowtoken are forwarded unchanged, as the caller passed them.
		params.put("unixtime", unixTime);
		params.put("flowtoken", token);
		requestParams.add(params);
		
		request.setRequestParams(requestParams);
		try {
			KGHttpClient.request(request, responsePackage);
			responsePackage.getResponseData(response);
		} catch (Exception e) {
			response = null;
		}
		return response;	
	}
	
	public static class ResetPasswordResponse extends GameHttpResponse{
		String openId;
		String kgToken;
		
		public String getOpenId() {
			return openId;
		}
		public void setOpenId(String openid) {
			this.openId = openid;
		}
		public String getKgToken() {
			return kgToken;
		}
		public void setKgToken(String kugouToken) {
			this.kgToken = kugouToken;
		}		
	}

}
