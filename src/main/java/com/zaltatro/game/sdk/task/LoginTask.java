/*
 * Logs a user in: login builds one User/Login command with the account, verify type, third-party
 * app id and encrypted password, sends it through CommonRequest, and LoginParser copies the
 * reply's data object into a LoginResponse. pendingCmds caps how many reply entries are read. Any
 * exception during the request makes login return null without logging, while a parse failure
 * inside the parser leaves a partly filled response with ok false. LoginResponse is the account
 * snapshot the caller receives: ids, tokens, profile text, balance and flags.
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.utils.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginTask {
	
	/**
	 * Gains one entry per login call and is never cleared; its size is the parser's limit on reply
	 * entries.
	 */
	private ArrayList<String> pendingCmds = new ArrayList<String>();	
	/**
	 * 
	 * @param user			账号
	 * @param password		密码
	 * @param verifytype 	登录检测类型
	 * @param tAppId		第三方游戏的appid
	 */
	public LoginResponse login(String user, String password, int verifytype, long tAppId) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String,Object>>();
		CommonRequest requestPackage = new CommonRequest();
		LoginResponse loginResponse = new LoginResponse();
		ResponsePackage responsePackage = new LoginParser();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "User/Login");
		params.put("username", user);
		params.put("verifytype", verifytype);
		params.put("tappid", tAppId);
		// Same password handling as the other tasks here: UTF-8 URL encoding, then
		// CryptoUtil.encrypt, then CommonRequest encodes the jsonparam again.
		params.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password,"utf-8")));
		requestParams.add(params);
		
		requestPackage.setRequestParams(requestParams);
		this.pendingCmds.add("User/Login");
		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(loginResponse);
		} catch (Exception e) {
			// Every Exception lands here, not just AppException, and the response is dropped
			// without a log.
			loginResponse = null;
		}
		return loginResponse;
	}

	/**
	 * String fields start as "" so a reply missing them still yields empty text; openId starts
	 * null but becomes "" after a successful parse, because optString returns "" for a missing
	 * key.
	 */
	public static class LoginResponse extends GameHttpResponse{

		/**
		 * 开通平台后返回的openid
		 */
		public String getOpenId() {
			return openId;
		}

		public void setOpenId(String openid) {
			this.openId = openid;
		}

		/**
		 * 返回绑定的手机号码
		 */
		public String getBindedPhone() {
			return bindedPhone;
		}

		public void setBindedPhone(String bindedphone) {
			this.bindedPhone = bindedphone;
		}

		/**
		 * 获取账号是否为半账
		 */
		public int getAccountType() {
			return accountType;
		}

		public void setAccountType(int accountType) {
			this.accountType = accountType;
		}

		/**
		 * 获取用户账号
		 */
		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * 获取用户昵称
		 */
		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		/**
		 * 获取服务器返回的unixtime
		 */
		public String getUnixtime() {
			return unixtime;
		}

		public void setUnixtime(String unixtime) {
			this.unixtime = unixtime;
		}

		/**
		 * 获取用户头像地址
		 */
		public String getHeadIconUrl() {
			return headIconUrl;
		}

		public void setHeadIconUrl(String headIconUrl) {
			this.headIconUrl = headIconUrl;
		}

		/**
		 * 获取用户真实姓名
		 */
		public String getTrueName() {
			return trueName;
		}

		public void setTrueName(String trueName) {
			this.trueName = trueName;
		}

		/**
		 * 获取绑定的安全邮箱
		 */
		public String getSecurityEmail() {
			return securityEmail;
		}

		public void setSecurityEmail(String securityEmail) {
			this.securityEmail = securityEmail;
		}

		/**
		 * 获取用户令牌
		 */
		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		/**
		 * 获取kgtoken
		 */
		public String getKgToken() {
			return kgToken;
		}

		public void setKgToken(String kugouToken) {
			this.kgToken = kugouToken;
		}

		/**
		 * 获取kg用户ID
		 */
		public String getKgUserId() {
			return kgUserId;
		}

		public void setKgUserId(String kugouUserId) {
			this.kgUserId = kugouUserId;
		}

		/**
		 * 获取酷币余额
		 */
		public float getKubiNum() {
			return kubiNum;
		}

		public void setKubiNum(float kubiNum) {
			this.kubiNum = kubiNum;
		}

		/**
		 * 获取未读邮件数
		 */
		public int getUnreadMails() {
			return unreadMails;
		}

		public void setUnreadMails(int unReadMails) {
			this.unreadMails = unReadMails;
		}

		/**
		 * 获取登录email
		 */
		public String getLoginEmail() {
			return loginEmail;
		}

		public void setLoginEmail(String loginEmail) {
			this.loginEmail = loginEmail;
		}

		/**
		 * 是否设置了密码
		 */
		public int getHasPassword() {
			return hasPassword;
		}

		public void setHasPassword(int hasPassword) {
			this.hasPassword = hasPassword;
		}

		/**
		 * Numeric fields stay 0 when the reply omits them, since optInt returns 0 for a missing
		 * key and kubiNum is then left unset.
		 */
		private static final long serialVersionUID = -4820735216365527465L;
		private int accountType;
		private String userName = "";
		private String nickName = "";
		private String unixtime = "";
		private String token = "";
		private String kgToken = "";
		private String kgUserId = "";
		private float kubiNum;
		private String bindedPhone = "";
		private int unreadMails;
		private String headIconUrl = "";
		private String trueName = "";
		private String securityEmail = "";
		private String loginEmail = "";
		private String openId;
		private int hasPassword;
	}
	
	class LoginParser extends ResponseParser<LoginResponse>{
		@Override
		protected void parse(LoginResponse response, String currentContent) {
			try {
				// The body itself is not logged; it carries verifytoken and kgtoken.
				LogUtil.d("response", "LoginTask:" + currentContent.length() + " bytes");
				JSONArray responseArray = new JSONArray(currentContent);
				int size = responseArray.length();
				for (int i = 0; i < size && i < LoginTask.this.pendingCmds.size(); i++) {
					// optJSONObject gives null for a non-object entry, and the next call then
					// throws a NullPointerException, which the JSONException catch does not take;
					// ResponseParser.decode logs it instead.
					JSONObject jsonResp = responseArray.optJSONObject(i);
					String cmd = jsonResp.optString("cmd");
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");

					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);

					// Profile fields are copied when the numeric code is 1 and data is present;
					// otherwise only code, message and prompt are set.
					if (jsonResp.optInt("code") == 1
							&& !jsonResp.isNull("data")) {
						
						if ("User/Login".equalsIgnoreCase(cmd)) {
							JSONObject jsonResult = jsonResp
									.optJSONObject("data");
							if (jsonResult != null) {
								response.setOpenId(jsonResult.optString("kopenid"));
								response.setUserName(jsonResult.optString("username"));
								response.setNickName(jsonResult.optString("nickname"));
								response.setUnixtime(jsonResult.optString("unixtime"));
								response.setToken(jsonResult.optString("verifytoken"));
								// tempaccount is stored as accountType, the half-account flag the
								// getter describes.
								response.setAccountType(jsonResult.optInt("tempaccount"));
								response.setBindedPhone(jsonResult.optString("bindedphone"));
								response.setKgToken(jsonResult.optString("kgtoken"));
								response.setKgUserId(jsonResult.optString("kg_userid"));
								// kubinum arrives as text: an empty value leaves kubiNum at 0, and
								// "12.5" becomes 12.5f. A non-numeric value throws
								// NumberFormatException, which escapes the JSONException catch, so
								// later fields and ok stay unset.
								String kubiNum = jsonResult.optString("kubinum");
								if(!TextUtils.isEmpty(kubiNum)){
									response.setKubiNum(Float.valueOf(kubiNum));
								}
								response.setUnreadMails(jsonResult.optInt("unreadmails"));
								response.setHeadIconUrl(jsonResult.optString("pic"));
								response.setTrueName(jsonResult.optString("truename"));
								response.setSecurityEmail(jsonResult.optString("security_email"));
								response.setLoginEmail(jsonResult.optString("login_email"));
								// issetpwd is kept as an int flag, 0 when absent.
								response.setHasPassword(jsonResult.optInt("issetpwd"));
							}
						} 
						// Set for any entry with code 1 and data, even when cmd is not User/Login.
						response.setOk(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
