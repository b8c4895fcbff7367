/*
 * Sends a "Currency/Recharge" command built from a CardCharge and reads back one string parameter
 * from the reply. requestYiPay fills a parameter map and sends it through KGHttpClient with a
 * YiPayHandler, whose parse fills the returned YiPayResult. The handler reads every entry of the
 * JSON reply array and stores the "param" value of a success entry. It sets the ok flag only after
 * the whole array has been read without an exception. An AppException is printed and turns the
 * result into null.
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.CardCharge;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YiPayTask {
    public YiPayTask() {
    }

    public YiPayResult requestYiPay(CardCharge payParams) {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> subParams = new HashMap<String, Object>();
        subParams.put("cmd", "Currency/Recharge");
        subParams.put("username", payParams.getUserName());
        subParams.put("outorderid", payParams.getOutOrderId());
        subParams.put("directcharge", payParams.getDirectCharge());
        subParams.put("money", payParams.getMoney());
        subParams.put("chargetype", payParams.getChargeType());
        subParams.put("cardtype", payParams.getCardType());
        // "alone" comes from the charge's status here, while AliPayTask always sends 0.
        subParams.put("alone", payParams.getStatus());
        subParams.put("role", payParams.getRole());
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the extension key out.
        if (!TextUtils.isEmpty(payParams.getExtension1())) {
            subParams.put("extension1", payParams.getExtension1());
        }
        if (!TextUtils.isEmpty(payParams.getExtension2())) {
            subParams.put("extension2", payParams.getExtension2());
        }
        params.add(subParams);

        CommonRequest requestPackage = new CommonRequest();
        ResponsePackage responsePackage = new YiPayHandler();
        YiPayResult appsHttpResponse = new YiPayResult();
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
    
    private class YiPayHandler extends ResponseParser<YiPayResult> {
        @Override
        protected void parse(YiPayResult response, String jsonStr) {
            try {
                LogUtil.d("response", "YiPayTask:" + jsonStr);
                
                JSONArray responseArray = new JSONArray(jsonStr);
                int size = responseArray.length();
                // No command list bounds this loop; each entry overwrites code, message and
                // prompt, so the last entry decides them.
                for (int pos = 0; pos < size; pos++) {
                    JSONObject jsonResp = responseArray.getJSONObject(pos);
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    
                    // isSuccess is judged from the code just set; for passing entries, data and
                    // its "param" key are required, and a missing one throws and skips setOk.
                    if (response.isSuccess()) {
                        JSONObject jsonResult = jsonResp.getJSONObject("data");
                        response.setResultParam(jsonResult.getString("param"));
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

    /**
     * A non-static inner class, so an instance needs an enclosing YiPayTask; requestYiPay creates
     * it from this.
     */
    public class YiPayResult extends GameHttpResponse {
        private static final long serialVersionUID = -7274171783698114085L;
        
        /**
         * Holds data.param from the last success entry, and stays null when no entry succeeds.
         */
        private String resultParam;

        public String getResultParam() {
            return resultParam;
        }

        public void setResultParam(String result_tn) {
            resultParam = result_tn;
        }
    };

}
