/*
 * Submits a recharge order with the Currency/Recharge command and returns the server's order
 * result in a PayResponse. recharge copies fields from the ChargeOrder, plus the current account's
 * user name, into one parameter map and sends it through KGHttpClient with a PayParser. The parser
 * copies the status fields and, on success, the nested data object's code, msg, orderid, url,
 * param and desc into PayResponse.
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.core.AccountManager;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值 
 */
public class PayTask2{
	
	/**
	 * Expects AccountManager to hold a current user, whose name is sent as username. Returns null
	 * when the request throws AppException.
	 */
	public PayResponse recharge(ChargeOrder payParams){
		
		ArrayList<HashMap<String,Object>> requestParams = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("cmd","Currency/Recharge");
		params.put("username",AccountManager.getInstance().getCurrentUser().getUserName());
		params.put("outorderid",payParams.getOutOrderId());
		params.put("directcharge",payParams.getDirectCharge());
		params.put("money",payParams.getMoney());
		params.put("chargetype",payParams.getChargeType());
		// alone is always sent as 0 from this method.
		params.put("alone", 0);
		params.put("role",payParams.getRole());
		String extension1 = payParams.getExtension1();
		// Optional extensions are left out entirely when null or empty, rather than sent as blank
		// values.
		if(!TextUtils.isEmpty(extension1)){
			params.put("extension1",extension1);
		}
		String extension2 = payParams.getExtension2();
		if(!TextUtils.isEmpty(extension2)){
			params.put("extension2",extension2);
		}
		
		requestParams.add(params);
		CommonRequest requestPackage = new CommonRequest();
		ResponsePackage responsePackage = new PayParser();
		PayResponse appsHttpResponse = new PayResponse();
		requestPackage.setRequestParams(requestParams);
		try{
			KGHttpClient.request(requestPackage, responsePackage);
			responsePackage.getResponseData(appsHttpResponse);
		}catch(AppException e){
			e.printStackTrace();
			appsHttpResponse = null;
		}

		return appsHttpResponse;
	}
	
	/**
	 * Not static, so it reads no outer state. It only fills the PayResponse it is given.
	 */
	private class PayParser extends ResponseParser<PayResponse>{

		@Override
		protected void parse(PayResponse response, String jsonStr) {
			try{
				LogUtil.d("response","SMSPayTask:" + jsonStr);
				JSONArray responseArray = new JSONArray(jsonStr);
				int size = responseArray.length();
				// This parser has no command list, so every element in the reply array is
				// processed.
				for (int i = 0;i < size; i++){
					JSONObject jsonResp = responseArray.getJSONObject(i);
					
					String code = jsonResp.optString("code");
					String message = jsonResp.optString("message");
					String prompt = jsonResp.optString("prompt");
					
					response.setCode(code);
					response.setMessage(message);
					response.setPrompt(prompt);
					
					// On success, code, msg and orderid are required through getString and throw
					// when absent. url, param and desc use optString, which yields an empty string
					// when missing.
					if(response.isSuccess()){
						JSONObject jsonResult = jsonResp.getJSONObject("data");
						// This is the data object's own code, kept apart from the outer status
						// code stored through setCode.
						response.setResultCode(jsonResult.getString("code"));
						response.setResultMsg(jsonResult.getString("msg"));
						response.setResultOrderid(jsonResult.getString("orderid"));
						response.setResultUrl(jsonResult.optString("url"));
						response.setResultParams(jsonResult.optString("param"));
						response.setResultDesc(jsonResult.optString("desc"));
					}
					
				}
				// Runs once the whole array is walked without an exception, whatever isSuccess
				// returned. An exception anywhere above skips it.
				response.setOk(true);
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * A non-static inner class, so each instance is bound to an enclosing PayTask2 object.
	 */
	public class PayResponse extends GameHttpResponse{

		/**
		 * Fixed serialization id, so serialized forms stay compatible while the fields keep
		 * matching.
		 */
		private static final long serialVersionUID = 317187261252464570L;
		private String resultCode;
		private String resultMsg;
		private String resultOrderid;
		private String resultUrl;
		private String resultParams;
		private String resultDesc;

		public String getResultCode(){
			return resultCode;
		}
		public void setResultCode(String result_code){
			this.resultCode = result_code;
		}
		public String getResultMsg(){
			return resultMsg;
		}
		public void setResultMsg(String result_msg){
			this.resultMsg = result_msg;
		}
		public String getResultOrderid(){
			return resultOrderid;
		}
		public void setResultOrderid(String result_orderid){
			this.resultOrderid = result_orderid;
		}
		public String getResultUrl(){
			return resultUrl;
		}
		public void setResultUrl(String result_url){
			this.resultUrl = result_url;
		}
		public String getResultParams(){
			return resultParams;
		}
		public void setResultParams(String result_params){
			this.resultParams = result_params;
		}
		public String getResultDesc() {
			return resultDesc;
		}
		public void setResultDesc(String result_desc) {
			this.resultDesc = result_desc;
		}
		
	}

}
