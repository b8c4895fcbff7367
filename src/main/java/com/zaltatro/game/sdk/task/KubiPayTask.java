/*
 * Spends Kubi on an order: payKubi copies PaymentOrder fields into one Currency/KbToCoin command,
 * sends it through CommonRequest, and KubiPayParser fills a KubiPayResult. The outer code, message
 * and prompt describe the call, while resultCode, resultMessage and leftKubi come from the reply's
 * data object. Returns null on AppException.
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.entity.PaymentOrder;
import com.zaltatro.game.sdk.utils.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 酷币支付类
 */
public class KubiPayTask {
	/**
	 * 酷币支付方法
	 * 
	 * @param data 参考PaymentOrder
	 * @return 酷币支付结果
	 */
	public KubiPayResult payKubi(PaymentOrder data) {
		ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "Currency/KbToCoin");
		params.put("username", data.getUserName());
		params.put("outorderid", data.getOutOrderId());
		// The amount is taken from getMoney and sent under kubinum.
		params.put("kubinum", data.getMoney());
		params.put("role", data.getRole());
		params.put("kgtoken", data.getKugouToken());
		// The password is URL-encoded as UTF-8 first and then encrypted; CommonRequest later
		// URL-encodes the whole jsonparam again.
		params.put("paypwd", CryptoUtil.encrypt(UrlEncodeUtil.encode(data.getPayPasswd(),"utf-8")));
		// Extensions are sent only when neither null nor empty; otherwise the key is left out.
		if (!TextUtils.isEmpty(data.getExtension1())) {
			params.put("extension1", data.getExtension1());
		}
		if (!TextUtils.isEmpty(data.getExtension2())) {
			params.put("extension2", data.getExtension2());
		}
		requestParams.add(params);

		CommonRequest requestPackage = new CommonRequest();
		ResponsePackage responsePackage = new KubiPayParser();
		KubiPayResult appsHttpResponse = new KubiPayResult();

		requestPackage.setRequestParams(requestParams);
		try {
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException ae) {
			ae.printStackTrace();
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	private class KubiPayParser extends ResponseParser<KubiPayResult> {
		@Override
		protected void parse(KubiPayResult response, String currentContent) {
			try {
				LogUtil.d("response", "KubiPayTask:" + currentContent);
				JSONArray responseArray = new JSONArray(currentContent);
				int size = responseArray.length();
				// No pendingCmds limit here: every entry is read, and each overwrites the fields
				// set by the one before.
				for (int i = 0; i < size; i++) {
					JSONObject jsonResp = responseArray.getJSONObject(i);
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");
		
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					
					// isSuccess comes from GameHttpResponse after the code is set; when it holds,
					// data is required, and a missing data object or field throws, leaving ok
					// false.
					if(response.isSuccess()){
						JSONObject jsonResult = jsonResp.getJSONObject("data");
						response.setResultCode(jsonResult.getString("code"));
						response.setResultMessage(jsonResult.getString("message"));
						// kbleft is optional; when absent or null, leftKubi keeps its default "".
						if(!jsonResult.isNull("kbleft")){
							response.setLeftKubi(jsonResult.getString("kbleft"));
						}
					}
				}
				// Reached whenever every entry parsed, whether or not the payment succeeded.
				response.setOk(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries the data-level result of the payment on top of the call-level fields of
	 * GameHttpResponse.
	 */
	public static class KubiPayResult extends GameHttpResponse {
		private static final long serialVersionUID = -1982675518433005547L;
		private String resultCode;
		private String resultMessage;
		private String leftKubi = "";

		public String getResultCode() {
			return resultCode;
		}

		public void setResultCode(String result_code) {
			this.resultCode = result_code;
		}

		public String getResultMessage() {
			return resultMessage;
		}

		public void setResultMessage(String result_message) {
			this.resultMessage = result_message;
		}

		public String getLeftKubi() {
			return leftKubi;
		}

		public void setLeftKubi(String leftKubi) {
			this.leftKubi = leftKubi;
		}
	}
}
