/*
 * Sends a "Currency/Recharge" command built from a PhoneCardCharge, including the card type, id
 * and password, and reads back a result code, message and order id. requestCardPay fills one
 * parameter map and sends it through KGHttpClient with a CardPayHandler, whose parse fills the
 * returned CardPayResult. The handler reads every entry of the JSON reply array and sets the ok
 * flag only after the whole array has been read without an exception. An AppException from the
 * request is printed and turns the result into null.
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

public class CardPayTask {
    public CardPayTask() {
    }

    public CardPayResult requestCardPay(PhoneCardCharge payParams) {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> subParams = new HashMap<String, Object>();
        subParams.put("cmd", "Currency/Recharge");
        subParams.put("username", payParams.getUserName());
        subParams.put("outorderid", payParams.getOutOrderId());
        subParams.put("directcharge", payParams.getDirectCharge());
        subParams.put("money", payParams.getMoney());
        subParams.put("chargetype", payParams.getChargeType());
        // "alone" comes from the charge's status here, while AliPayTask always sends 0.
        subParams.put("alone", payParams.getStatus());
        subParams.put("role", payParams.getRole());
        // The card type, id and password go into the map exactly as PhoneCardCharge returns them,
        // with no encoding in this method.
        subParams.put("cardtype", payParams.getPhoneCardType());
        subParams.put("cardid", payParams.getPhoneCardId());
        subParams.put("cardpwd", payParams.getPhoneCardPwd());
        // TextUtils.isEmpty is true for both null and "", so either one leaves the extension key
        // out.
        if (!TextUtils.isEmpty(payParams.getExtension1())) {
            subParams.put("extension1", payParams.getExtension1());
        }
        if (!TextUtils.isEmpty(payParams.getExtension2())) {
            subParams.put("extension2", payParams.getExtension2());
        }
        params.add(subParams);

        CommonRequest requestPackage = new CommonRequest();
        ResponsePackage responsePackage = new CardPayHandler();
        CardPayResult appsHttpResponse = new CardPayResult();
        requestPackage.setRequestParams(params);

        try {
            KGHttpClient.request(requestPackage, responsePackage);
            responsePackage.getResponseData(appsHttpResponse);
        } catch (AppException e) {
            e.printStackTrace();
            appsHttpResponse = null;
        }

        return appsHttpResponse;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing CardPayTask; requestCardPay
     * creates it from this.
     */
    public class CardPayResult extends GameHttpResponse {

        private String resultCode;
        private String resultMsg;
        private String resultOrderId;

        public void setResultCode(String result_code) {
            resultCode = result_code;
        }

        public String getResultMsg() {
            return resultMsg;
        }

        public void setResultMsg(String result_msg) {
            resultMsg = result_msg;
        }

        public String getResultOrderId() {
            return resultOrderId;
        }

        public void setResultOrderId(String result_orderid) {
            resultOrderId = result_orderid;
        }
    };
    
    private class CardPayHandler extends ResponseParser<CardPayResult> {
        @Override
        protected void parse(CardPayResult response, String jsonStr) {
            try {
                LogUtil.d("response", "CardPayTask:" + jsonStr);
                
                JSONArray responseArray = new JSONArray(jsonStr);
                int size = responseArray.length();
                // No command list bounds this loop; each entry overwrites code, message and
                // prompt, so the last entry decides their final values.
                for (int pos = 0; pos < size; pos++) {
                    JSONObject jsonResp = responseArray.getJSONObject(pos);
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    
                    // isSuccess is judged from the code just set; only passing entries have their
                    // data read, and its "code", "msg" and "orderid" keys are all required.
                    if (response.isSuccess()) {
                        // A missing or non-object data, or a missing key in it, throws here; the
                        // catch then skips setOk and leaves the result not ok.
                        JSONObject jsonResult = jsonResp.getJSONObject("data");
                        
                        response.setResultCode(jsonResult.getString("code"));
                        response.setResultMsg(jsonResult.getString("msg"));
                        response.setResultOrderId(jsonResult.getString("orderid"));
                    }
                        
                }
                
                // Reached only when no entry threw, whether or not any entry was a success, so
                // callers must check the code as well.
                response.setOk(true);

            }
            catch (Exception e) {
            }
        }
    }

}
