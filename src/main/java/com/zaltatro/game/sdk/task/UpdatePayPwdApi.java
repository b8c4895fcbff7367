/*
 * Changes an account's payment password. updatePayPassword sends the username and kgToken as
 * given, plus the old and new pay passwords, each URL-encoded then encrypted, as one
 * UserSecurity/UpdatePayPwd command through KGHttpClient. UpdatePayPwdTask then copies code,
 * message and prompt into an UpdatePayPwdResponse, and the method returns null if anything throws.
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
import org.json.JSONObject;

public class UpdatePayPwdApi {
    /**
     * Returns the filled response, or null on an exception. Its parser never sets ok, so the
     * outcome is carried only by code, message and prompt.
     */
    public UpdatePayPwdResponse updatePayPassword(String username,
            String kgToken, String oldPayPassword, String newPayPassword) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        UpdatePayPwdResponse respObj = new UpdatePayPwdResponse();
        ResponsePackage resp = new UpdatePayPwdTask();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "UserSecurity/UpdatePayPwd");
        params.put("username", username);
        params.put("kgtoken", kgToken);
        // The old and new pay passwords are URL-encoded as UTF-8 first, then the encoded text is
        // encrypted.
        params.put("paypwd", CryptoUtil.encrypt(UrlEncodeUtil.encode(oldPayPassword, "utf-8")));
        params.put("newpaypwd", CryptoUtil.encrypt(UrlEncodeUtil.encode(newPayPassword, "utf-8")));
        requestParams.add(params);
        req.setRequestParams(requestParams);
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }
        return respObj;
    }

    public static class UpdatePayPwdResponse extends GameHttpResponse {

        private static final long serialVersionUID = -4820735216365527465L;

    }

    /**
     * Static with no command list, so it walks every reply element. It performs no cmd check.
     */
    static class UpdatePayPwdTask extends
            ResponseParser<UpdatePayPwdResponse> {

        @Override
        protected void parse(UpdatePayPwdResponse response, String jsonStr) {
            try {
                LogUtil.d("response", "UpdatePayPsdTask = " + jsonStr);
                JSONArray responseArray = new JSONArray(jsonStr);
                int size = responseArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    // A missing code or message throws. The empty catch ends parsing and keeps
                    // earlier elements' values.
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String prompt = jsonResp.optString("prompt");
                    // Each element overwrites these values, so the last one read decides them.
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);

                }
            } catch (Exception e) {
            }

        }

    }
}
