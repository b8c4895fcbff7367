/*
 * Binds a mobile number to an account and reads back a security score. requestBindPhone sends one
 * "User/BindMobile" command with the user name, mobile number, SMS check code and an encrypted
 * password, records the command, and returns the BindPhoneResult filled by BindPhoneHandler. The
 * handler reads at most as many reply entries as commands were recorded and copies code, message
 * and prompt from each. It sets the score and the ok flag only for a success entry that carries
 * data. Any exception during the request yields null.
 */
package com.zaltatro.game.sdk.task;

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

public class BindPhoneTask {
    private ArrayList<String> commands = new ArrayList<String>();
    
    public BindPhoneTask() {
    }
    
    public BindPhoneResult requestBindPhone(String userName, String mobilePhone, String smsCheckCode,String password) {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        BindPhoneResult respObj = new BindPhoneResult();
        ResponsePackage resp = new BindPhoneHandler();
        
        HashMap<String, Object> subParams = new HashMap<String, Object>();
        subParams.put("cmd", "User/BindMobile");
        subParams.put("username", userName);
        subParams.put("mobile", mobilePhone);
        subParams.put("checkcode", smsCheckCode);
        // The password is first URL-encoded as UTF-8, and the encoded text is then passed to
        // CryptoUtil.encrypt; only the encrypted form goes into the map.
        subParams.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password,"utf-8")));
        params.add(subParams);
        
        req.setRequestParams(params);
        // Must precede the request, because parse bounds its loop by commands.size(); without this
        // entry no reply entry would be read.
        commands.add("User/BindMobile");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }

        return respObj;
    }
    
    /**
     * 绑定手机的结果实体类
     */
    public static class BindPhoneResult extends GameHttpResponse {
        private int securityScore;

        public int getSecurityScore() {
            return securityScore;
        }

        public void setSecurityScore(int securityScore) {
            this.securityScore = securityScore;
        }
    };
    
    class BindPhoneHandler extends ResponseParser<BindPhoneResult> {

        @Override
        protected void parse(BindPhoneResult response,String responseJsonStr) {
            try {
                LogUtil.d("response", "BindPhoneTask:" + responseJsonStr);
                
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                // With one recorded command, only entry 0 of the reply is read, however many
                // entries arrive.
                for (int i = 0; i < size && i < commands.size(); i++) {
                    JSONObject jsonResp = responseArray.optJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt accepts the number 1 or the string "1"; a missing or non-numeric code
                    // gives 0, which skips this branch.
                    if (jsonResp.optInt("code") == 1) {
                        // A success entry whose data is missing or JSON null skips setOk, so the
                        // result is not ok despite code 1.
                        if (jsonResp.isNull("data")) {
                            continue;
                        }
                        if ("User/BindMobile".equalsIgnoreCase(cmd)) {
                            JSONObject jsonResult = jsonResp.optJSONObject("data");
                            if (jsonResult != null) {
                                // optInt gives 0 when "safety_score" is absent or not numeric, so
                                // a score of 0 can also mean that no score was sent.
                                response.setSecurityScore(jsonResult.optInt("safety_score"));
                            }
                        }                            
                        response.setOk(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
