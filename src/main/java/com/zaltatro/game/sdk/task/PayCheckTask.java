/*
 * Asks the server for the status of a recharge order with "Currency/RechargeStatus", giving
 * username, order id and charge type. queryStatus sends this single command through KGHttpClient
 * and lets PayCheckHandler fill a PayCheckResponse. It returns null when an AppException escapes.
 * The handler keeps the outer code, message and prompt of each array entry. When an entry
 * succeeds, it also keeps the inner data code and prompt as resultCode and resultPrompt.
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

/**
 * 充值检查服务
 *
 */
public class PayCheckTask {

    public PayCheckTask(){

    }

    public PayCheckResponse queryStatus(String username,String orderId,int chargetype){
        ArrayList<HashMap<String, Object>> requestList = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("cmd", "Currency/RechargeStatus");
        hashMap.put("username",username);
        hashMap.put("orderid",orderId);
        // chargetype is stored as a boxed Integer, not as text.
        hashMap.put("chargetype",chargetype);

        ResponsePackage payCheckHandler = new PayCheckHandler();
        CommonRequest request = new CommonRequest();
        PayCheckResponse payCheckResponse = new PayCheckResponse();
        requestList.add(hashMap);
        request.setRequestParams(requestList);
        try {
            KGHttpClient.request(request, payCheckHandler);
            payCheckHandler.getResponseData(payCheckResponse);
        } catch (AppException e) {
            e.printStackTrace();
            payCheckResponse = null;
        }
        return payCheckResponse;
    }



    /**
     * This is a non-static inner class, so it can only be created from a PayCheckTask instance, as
     * queryStatus does.
     */
    private class PayCheckHandler extends ResponseParser<PayCheckResponse> {

        @Override
        protected void parse(PayCheckResponse payCheckResponse, String jsonStr) {
            try{
                LogUtil.d("response", "PayCheckTask:" + jsonStr);
                JSONArray jarray = new JSONArray(jsonStr);
                int jsonLength = jarray.length();
                for(int i=0;i<jsonLength;i++){
                    JSONObject jsonObj = jarray.getJSONObject(i);
                    String code = jsonObj.optString("code");
                    String message = jsonObj.optString("message");
                    String prompt = jsonObj.optString("prompt");
                    payCheckResponse.setCode(code);
                    payCheckResponse.setMessage(message);
                    payCheckResponse.setPrompt(prompt);
                    if(payCheckResponse.isSuccess()){
                        // getJSONObject throws when a success entry has no data. The catch then
                        // returns before setOk(true), while the outer code, message and prompt
                        // stay set.
                        JSONObject dataJsonObj = jsonObj.getJSONObject("data");
                        payCheckResponse.setResultCode(dataJsonObj.getString("code"));
                        payCheckResponse.setResultPrompt(dataJsonObj.getString("prompt"));
                    }

                }
                // setOk(true) is reached only after every entry has been read without an
                // exception, whether or not the code was a success.
                payCheckResponse.setOk(true);
            }catch (Exception e){
                return;
            }

        }
    }

    /**
     * This non-static inner class holds a reference to its PayCheckTask, so queryStatus can
     * instantiate it directly.
     */
    public class PayCheckResponse extends GameHttpResponse {

        private static final long serialVersionUID = -5604268792096313374L;
        private String resultCode;
        private String resultPrompt;

        public String getResultCode() {
            return resultCode;
        }
        public void setResultCode(String result_code) {
            this.resultCode = result_code;
        }

        public String getResultPrompt() {
            return resultPrompt;
        }
        public void setResultPrompt(String result_prompt) {
            this.resultPrompt = result_prompt;
        }
    }

}
