/*
 * Registers an account from a mobile number, a temporary name and a check code, and maps the
 * server's JSON reply onto a RegByMobileResult. regByMobile sends one command map, records the
 * command name in requestedCmds, and has the inner RegByMobileResponseHandler fill the result
 * after KGHttpClient.request returns. Because the handler is an inner class, its loop limit comes
 * from the same instance's requestedCmds list.
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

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

public class RegByMobileTask {

	/**
	 * Appended to on every call and never cleared. Its size caps how many reply entries parse
	 * reads.
	 */
	private ArrayList<String> requestedCmds = new ArrayList<String>();

	/**
	 * All three arguments are sent as-is. An AppException from the request propagates to the
	 * caller.
	 */
	public RegByMobileResult regByMobile(String mobile, String tempname,
			String checkCode) throws AppException {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		CommonRequest req = new CommonRequest();// 发送请求的内容实体对象
		RegByMobileResult respObj = new RegByMobileResult(); // 响应内容实体对象
		// 接收相应数据包，并且解析数据包，同时给响应内容实体对象赋值
		ResponsePackage resp = new RegByMobileResponseHandler();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "User/RegByMobile");
		params.put("mobile", mobile);
		params.put("tempname", tempname);
		params.put("checkcode", checkCode);

		requestParams.add(params);
		req.setRequestParams(requestParams);

		// Must be recorded so that the parse loop reads at least one entry; with none, the result
		// is never marked ok.
		requestedCmds.add("User/RegByMobile");
		KGHttpClient.request(req, resp); // 发送请求
		resp.getResponseData(respObj); // 返回响应信息的实体内容

		return respObj;
	}

	/**
	 * 响应内容实体类
	 */
	public static class RegByMobileResult extends GameHttpResponse {
		private static final long serialVersionUID = 8776873993003977566L;
		/**
		 * Stays null when no data arrives for this command, while the other strings stay "".
		 */
		private String openId;
		private String userName = "";
		private String nickName = "";
		private String password = "";
		private String unixTime = "";
		private String verifyToken = "";
		private String kgToken = "";
		private String kgUserId = "";
		/**
		 * Left at 0 when kubinum is absent or empty.
		 */
		private float kubiNum = 0.0f;
		private int unreadMails = 0;

		public String getOpenId() {
			return openId;
		}

		public void setOpenId(String openId) {
			this.openId = openId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getUnixTime() {
			return unixTime;
		}

		public void setUnixTime(String unixtime) {
			unixTime = unixtime;
		}

		public String getVerifyToken() {
			return verifyToken;
		}

		public void setVerifyToken(String token) {
			verifyToken = token;
		}

		public String getKgToken() {
			return kgToken;
		}

		public void setKgToken(String kugouToken) {
			kgToken = kugouToken;
		}

		public String getKgUserId() {
			return kgUserId;
		}

		public void setKgUserId(String kugouUserId) {
			kgUserId = kugouUserId;
		}

		public float getKubiNum() {
			return kubiNum;
		}

		public void setKubiNum(float kubiNum) {
			this.kubiNum = kubiNum;
		}

		public int getUnreadMails() {
			return unreadMails;
		}

		public void setUnreadMails(int unreadmails) {
			unreadMails = unreadmails;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

	}

	/**
	 * Expects a JSON array of replies in the same order as the commands sent.
	 */
	class RegByMobileResponseHandler extends
			ResponseParser<RegByMobileResult> {

		@Override
		protected void parse(RegByMobileResult response,
				String responseJsonStr) {
			try {
				// the response carries password and tokens, so its body is not logged
				LogUtil.d("response", "RegisterByPhoneTask: response received");

				JSONArray responseArray = new JSONArray(responseJsonStr);
				int size = responseArray.length();
				// Bounded by both the reply length and the recorded command count. For example, a
				// 2-entry reply after one call reads only entry 0.
				for (int i = 0; i < size && i < requestedCmds.size(); ++i) {
					JSONObject jsonResp = responseArray.optJSONObject(i);
					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");

					// Each entry overwrites these, so after the loop they hold the last entry's
					// values.
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);

					// An entry without data is skipped, including the setOk below.
					if (jsonResp.isNull("data")) {
						continue;
					}

					// optInt treats a numeric string code "1" the same as the number 1.
					if ("User/RegByMobile".equalsIgnoreCase(cmd)
							&& jsonResp.optInt("code") == 1) {
						JSONObject jsonResult = jsonResp.optJSONObject("data");
						if (jsonResult != null) {
							String openId = jsonResult.optString("kopenid");
							response.setOpenId(openId);
							String userName = jsonResult.optString("username");
							response.setUserName(userName);
							String nickName = jsonResult.optString("nickname");
							response.setNickName(nickName);
							String password = jsonResult.optString("password");
							response.setPassword(password);
							String unixTime = jsonResult.optString("unixtime");
							response.setUnixTime(unixTime);
							String verifyToken = jsonResult
									.optString("verifytoken");
							response.setVerifyToken(verifyToken);
							String kgToken = jsonResult.optString("kgtoken");
							response.setKgToken(kgToken);
							String kgUserId = jsonResult.optString("kg_userid");
							response.setKgUserId(kgUserId);
							int unreadMails = jsonResult
									.optInt("unreadmails");
							response.setUnreadMails(unreadMails);

							// optString yields "" for a missing key, and the isEmpty check then
							// keeps the default 0.
							String kubiNum = jsonResult.optString("kubinum");
							if (!TextUtils.isEmpty(kubiNum)) {
								response.setKubiNum(Float.valueOf(kubiNum));
							}
						}
					}
					// Reached for every data-bearing entry whatever its command or code, so ok
					// does not by itself mean the registration succeeded.
					response.setOk(true);
				}
			} catch (JSONException e) {
				// A JSON syntax error stops parsing; fields set earlier are kept.
				e.printStackTrace();
			}
		}
	}

}
