/*
 * Asks the server which password-reset routes a user has, using the UserSecurity/GetResetPwdType
 * command. The answer comes back in a ResetPwdTypeResponse holding the security email, login
 * mobile and question id. queryResetPwdType records the command in commands, which
 * ResetPwdTypeParser uses to bound its loop, and then runs the request. Non-empty email, mobile
 * and question id values arrive encrypted and are decrypted with StringCryptoUtil before being
 * stored.
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.utils.StringCryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询密码重置方式
 */
public class GetResetPwdTypeTask {

	/**
	 * Command names recorded per call. The parser reads at most this many reply elements.
	 */
	private ArrayList<String> commands = new ArrayList<String>();
	
	/**
	 * Any exception, not only AppException, makes this return null.
	 */
	public ResetPwdTypeResponse queryResetPwdType(String userName) {

		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "UserSecurity/GetResetPwdType");
		params.put("username", userName);
		CommonRequest req = new CommonRequest();
		ResetPwdTypeResponse respObj = new ResetPwdTypeResponse();
		ResponsePackage resp = new ResetPwdTypeParser();
		
		requestParams.add(params);
		req.setRequestParams(requestParams);
		commands.add("UserSecurity/GetResetPwdType");
		
		try {
			KGHttpClient.request(req, resp);
			resp.getResponseData(respObj);
		} catch (Exception e) {
			respObj = null;
		}
		return respObj;
	}
	
	class ResetPwdTypeParser extends ResponseParser<ResetPwdTypeResponse> {
		@Override
		protected void parse(ResetPwdTypeResponse response, String jsonStr) {
			try {
				LogUtil.d("response", "RequestGetPasswdMethodTask = " + jsonStr);
				JSONArray responseArray = new JSONArray(jsonStr);
				int size = responseArray.length();
				for (int i = 0; i < size && i < commands.size(); i++) {
					JSONObject jsonResp = responseArray.getJSONObject(i);
					
					String cmd = jsonResp.optString("cmd");
					// Unlike optString, getString throws when code or message is missing. That
					// ends parsing through the empty catch, with nothing set.
					String code = jsonResp.getString("code");
					String message = jsonResp.getString("message");
					String prompt = jsonResp.optString("prompt");
					
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					
					// isSuccess is evaluated on the code just stored. The data fields are read
					// only when it holds and cmd matches exactly, case-sensitive.
					if (response.isSuccess() && "UserSecurity/GetResetPwdType".equals(cmd)) {
						JSONObject data = jsonResp.optJSONObject("data");
						String email = data.getString("security_email");
						String mobile = data.getString("login_mobile");
						// This is the same 255 default as the field (0xff). It is kept when
						// question_id is empty.
						int questionId = 255;
						// Empty values are stored as received, without decryption.
						if (!TextUtils.isEmpty(email)) {
							// 解密字符串
							email = StringCryptoUtil.decrypt(email, "YOUR_KEY");
						}
						if (!TextUtils.isEmpty(mobile)) {
							// 解密字符串
							mobile = StringCryptoUtil.decrypt(mobile, "YOUR_KEY");
						}
						// The decrypted text must be a decimal integer. Otherwise Integer.parseInt
						// throws, the catch swallows it, and email, mobile and question id all
						// stay unset, because the setters below come after this step.
						if (!TextUtils.isEmpty(data.getString("question_id"))) {
							questionId = Integer.parseInt(
									StringCryptoUtil.decrypt(data.getString("question_id"), "YOUR_KEY"));
						}
						response.setEmail(email);
						response.setMobile(mobile);
						response.setQuestionId(questionId);
					}
					
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	public static class ResetPwdTypeResponse extends GameHttpResponse {
		private String email;
		private String mobile;
		/**
		 * Default is 255. It changes only when the parser finds a non-empty question_id.
		 */
		private int questionId = 0xff;
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public int getQuestionId() {
			return questionId;
		}
		public void setQuestionId(int questionId) {
			this.questionId = questionId;
		}
	}

}
