/*
 * Requests a pay-password verification code for a mobile number with the command
 * "Sms/SendPaypwdCode". requestPaypwdCode sends one command holding the username and mobile. It
 * returns a PayPsdCodeResponse whose only content is the code, message and prompt filled by
 * PayPsdCodeHandler. Any exception during sending or reading yields null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值密码验证码
 *
 */
public class PayPsdCodeTask {

    /**
     * 点卡充值密码验证码响应
     *
     */
    public static class PayPsdCodeResponse extends GameHttpResponse {
        /**
         * Adds no fields of its own; the outcome is read entirely from the inherited code, message
         * and prompt.
         */
        private static final long serialVersionUID = -4820735216365527465L;
    }

    static class PayPsdCodeHandler extends ResponseParser<PayPsdCodeResponse>{
        @Override
        protected void parse(PayPsdCodeResponse cardPsdCodeResponse,String jsonStr) {
            try{
                LogUtil.d("response", "PayPsdCodeTask = " + jsonStr);
                JSONArray jarray = new JSONArray(jsonStr);
                int jsonLength = jarray.length();
                for(int i=0;i<jsonLength;i++){
                    JSONObject jsonObj = jarray.getJSONObject(i);
                    // A missing code or message throws JSONException, which is caught below, and
                    // the values from earlier entries remain.
                    String code = jsonObj.getString("code");
                    String message = jsonObj.getString("message");
                    String prompt = jsonObj.optString("prompt");
                    // When several entries arrive, the last one's values are the ones left on the
                    // response.
                    cardPsdCodeResponse.setCode(code);
                    cardPsdCodeResponse.setMessage(message);
                    cardPsdCodeResponse.setPrompt(prompt);
                }
            }catch (Exception e){
                return;
            }

        }
    }



    public PayPsdCodeResponse requestPaypwdCode(String username,String mobile) {
        ArrayList<HashMap<String, Object>> requestList = new ArrayList<HashMap<String,Object>>();
        CommonRequest request = new CommonRequest();
        PayPsdCodeResponse cardPsdCodeResponse = new PayPsdCodeResponse();
        ResponsePackage responseHandler = new PayPsdCodeHandler();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("cmd", "Sms/SendPaypwdCode");
        hashMap.put("username",username);
        hashMap.put("mobile",mobile);
        requestList.add(hashMap);
        request.setRequestParams(requestList);
        try {
            KGHttpClient.request(request, responseHandler);
            responseHandler.getResponseData(cardPsdCodeResponse);
        } catch (Exception e) {
            // Null is returned for any exception thrown while sending or reading.
            cardPsdCodeResponse = null;
        }
        return cardPsdCodeResponse;
    }
}
