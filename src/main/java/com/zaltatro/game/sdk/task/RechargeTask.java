/*
 * Submits a phone-card recharge with "Currency/Recharge". recharge copies user, order, amount,
 * role and card fields from a PhoneCardCharge into one command map. It sends the map through
 * KGHttpClient and returns the RechargeResponse filled by RechargeHandler, or null when an
 * AppException escapes. On success the handler reads the inner result code, message and order id
 * from the data object of each entry. It marks the response ok only when the whole array was read
 * without an exception.
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.entity.PhoneCardCharge;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机充值
 *
 */
public class RechargeTask {

    public RechargeTask(){

    }


    /**
     * payParams must be non-null, because every getter is called on it without a check.
     */
    public RechargeResponse recharge(PhoneCardCharge payParams){
        ArrayList<HashMap<String, Object>> requestList = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("cmd", "Currency/Recharge");
        hashMap.put("username",payParams.getUserName());
        hashMap.put("outorderid",payParams.getOutOrderId());
        hashMap.put("directcharge", payParams.getDirectCharge());
        hashMap.put("money", payParams.getMoney());
        hashMap.put("chargetype", payParams.getChargeType());
        // The "alone" key carries the value of getStatus().
        hashMap.put("alone", payParams.getStatus());
        hashMap.put("role", payParams.getRole());
        hashMap.put("phonecardtype", payParams.getPhoneCardType());
        hashMap.put("phonecardid", payParams.getPhoneCardId());
        hashMap.put("phonecardpwd", payParams.getPhoneCardPwd());
        // extension1 and extension2 are added only when non-empty. TextUtils.isEmpty treats null
        // and "" alike, so neither value adds its key.
        if(!TextUtils.isEmpty(payParams.getExtension1())){
            hashMap.put("extension1", payParams.getExtension1());
        }
        if(!TextUtils.isEmpty(payParams.getExtension2())){
            hashMap.put("extension2", payParams.getExtension2());
        }

        ResponsePackage rechargeHandler = new RechargeHandler();
        CommonRequest request = new CommonRequest();
        RechargeResponse rechargeResponse = new RechargeResponse();
        requestList.add(hashMap);
        request.setRequestParams(requestList);
        try {
            KGHttpClient.request(request, rechargeHandler);
            rechargeHandler.getResponseData(rechargeResponse);
        } catch (AppException e) {
            e.printStackTrace();
            rechargeResponse = null;
        }
        return rechargeResponse;
    }



    private class RechargeHandler extends ResponseParser<RechargeResponse> {

        @Override
        protected void parse(RechargeResponse rechargeResponse, String jsonStr) {
            try{
                LogUtil.d("response", "MobilePayTask:" + jsonStr);
                JSONArray jarray = new JSONArray(jsonStr);
                int jsonLength = jarray.length();
                for(int i=0;i<jsonLength;i++){
                    JSONObject jsonObj = jarray.getJSONObject(i);
                    String code = jsonObj.optString("code");
                    String message = jsonObj.optString("message");
                    String prompt = jsonObj.optString("prompt");
                    rechargeResponse.setCode(code);
                    rechargeResponse.setMessage(message);
                    rechargeResponse.setPrompt(prompt);
                    if(rechargeResponse.isSuccess()){
                        // A success entry must hold code, msg and orderid in data, and the three
                        // are read in that order. Example: a data object with code and msg but no
                        // orderid sets resultCode and resultMsg, then throws. resultOrderId stays
                        // null and setOk(true) is skipped.
                        JSONObject dataJsonObj = jsonObj.getJSONObject("data");
                        rechargeResponse.setResultCode(dataJsonObj.getString("code"));
                        rechargeResponse.setResultMsg(dataJsonObj.getString("msg"));
                        rechargeResponse.setResultOrderId(dataJsonObj.getString("orderid"));
                    }

                }
                // Reached only when every entry was read without an exception, whatever the outer
                // code was.
                rechargeResponse.setOk(true);
            }catch (Exception e){
                return;
            }

        }
    }

    /**
     * The handler writes all three result fields. resultCode has a setter in this class but no
     * getter.
     */
    public class RechargeResponse extends GameHttpResponse {

        private static final long serialVersionUID = -1799552377648305451L;
        private String resultCode;
        private String resultMsg;
        private String resultOrderId;


        public void setResultCode(String result_code) {
            this.resultCode = result_code;
        }

        public String getResultMsg() {
            return resultMsg;
        }

        public void setResultMsg(String result_msg) {
            this.resultMsg = result_msg;
        }

        public String getResultOrderId() {
            return resultOrderId;
        }

        public void setResultOrderId(String result_orderid) {
            this.resultOrderId = result_orderid;
        }
    }

}
