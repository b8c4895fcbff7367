/*
 * Sets a payment password and returns the account's refreshed security details. setPayPwdApi's
 * method sends the login password and the new pay password, each URL-encoded then encrypted, as
 * one UserSecurity/SetPayPwd command. SetPayPwdTask reads every reply element, copying status
 * fields and, for a successful matching element, building an AccountInfo. Any exception in the
 * request or extraction yields a null result.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.utils.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPayPwdApi {
    /**
     * Returns the filled response, or null when the request or extraction throws. ok is true only
     * after a successful matching element was fully read.
     */
    public SetPayPwdResponse setPayPassword(String username,
            String password, String paypassword) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        SetPayPwdResponse respObj = new SetPayPwdResponse();
        ResponsePackage resp = new SetPayPwdTask();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "UserSecurity/SetPayPwd");
        params.put("username", username);
        // Both secrets go through the same steps: UTF-8 URL encoding, then CryptoUtil.encrypt of
        // the encoded text.
        params.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password, "utf-8")));
        params.put("paypwd", CryptoUtil.encrypt(UrlEncodeUtil.encode(paypassword, "utf-8")));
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

    /**
     * Holds the AccountInfo parsed from a successful reply, alongside the inherited status fields.
     * It stays null otherwise.
     */
    public static class SetPayPwdResponse extends GameHttpResponse {
        private static final long serialVersionUID = -4820735216365527465L;
        private AccountInfo accountInfo;

        public AccountInfo getAccountInfo() {
            return accountInfo;
        }

        public void setAccountInfo(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
        }
    }

    /**
     * Static with no command list, so every array element is examined. The last element decides
     * code, message and prompt.
     */
    static class SetPayPwdTask extends
            ResponseParser<SetPayPwdResponse> {

        @Override
        protected void parse(SetPayPwdResponse response, String jsonStr) {
            try {
                LogUtil.d("response", "SetPayPsdTask = " + jsonStr);
                JSONArray responseArray = new JSONArray(jsonStr);
                int size = responseArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    // A missing code or message throws. The empty catch then ends parsing, leaving
                    // earlier fields as they were.
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // success
                    if (response.isSuccess() && "UserSecurity/SetPayPwd".equals(cmd)) {
                        JSONObject data = jsonResp.optJSONObject("data");
                        AccountInfo accountInfo = new AccountInfo();
                        // A missing data object, or a non-numeric value read by getInt, throws
                        // into the empty catch. In that case accountInfo and ok are never set.
                        if (!data.isNull("safety_score")) {
                            accountInfo.setSecurityScore(data
                                    .getInt("safety_score"));
                        }
                        if (!data.isNull("login_email")) {
                            accountInfo.setLoginEmail(data
                                    .getString("login_email"));
                        }
                        if (!data.isNull("security_email")) {
                            accountInfo.setSecurityEmail(data
                                    .getString("security_email"));
                        }
                        if (!data.isNull("question_id")) {
                            accountInfo.setSecurityQuestionId(data
                                    .getInt("question_id"));
                        }
                        // 1 maps to true; any other integer maps to false.
                        if (!data.isNull("is_setidcard")) {
                            accountInfo.setSetIdentity(data
                                    .getInt("is_setidcard") == 1 ? true
                                    : false);
                        }
                        if (!data.isNull("is_setpaypwd")) {
                            accountInfo.setPayPsd(data
                                    .getInt("is_setpaypwd"));
                        }
                        response.setAccountInfo(accountInfo);
                        // Reached only when every field read above succeeded.
                        response.setOk(true);
                    }
                }
            } catch (Exception e) {
            }

        }

    }
}
