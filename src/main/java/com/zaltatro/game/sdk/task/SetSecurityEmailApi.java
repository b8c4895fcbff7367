/*
 * Sets the account's security email and returns the updated security details. setSecurityEmail
 * sends the username, email and check code as given, plus the URL-encoded and encrypted password,
 * as one UserSecurity/SetSecurityEmail command. It records the command in commandLog before
 * KGHttpClient runs the request. The inner SetSecurityEmailTask then reads at most as many reply
 * elements as commandLog holds and fills a SetSecurityEmailResponse. A thrown exception during the
 * request or extraction returns null.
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
import org.json.JSONException;
import org.json.JSONObject;

public class SetSecurityEmailApi {
    /**
     * Gains one entry per setSecurityEmail call and is never cleared. The parser reads no more
     * reply elements than its size.
     */
    private ArrayList<String> commandLog;

    public SetSecurityEmailApi() {
        commandLog = new ArrayList<String>();
    }

    /**
     * Returns the filled response, or null on an exception. ok is true only when a matching
     * successful element with a data object was parsed.
     */
    public SetSecurityEmailResponse setSecurityEmail(String username,
            String email, String checkcode, String password) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        SetSecurityEmailResponse respObj = new SetSecurityEmailResponse();
        ResponsePackage resp = new SetSecurityEmailTask();
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("cmd", "UserSecurity/SetSecurityEmail");
        params.put("username", username);
        params.put("email", email);
        params.put("checkcode", checkcode);
        // Only the password is URL-encoded and encrypted. Email and check code are sent unchanged.
        params.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password, "utf-8")));
        requestParams.add(params);
        req.setRequestParams(requestParams);
        // Recorded before the request, so the parser sees a count of at least one.
        commandLog.add("UserSecurity/SetSecurityEmail");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }
        return respObj;
    }

    /**
     * Holds the AccountInfo from a successful reply, alongside the inherited status fields. It
     * stays null otherwise.
     */
    public static class SetSecurityEmailResponse extends GameHttpResponse {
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
     * Inner class so that parse can read the enclosing instance's commandLog.
     */
    class SetSecurityEmailTask extends
            ResponseParser<SetSecurityEmailResponse> {

        @Override
        protected void parse(SetSecurityEmailResponse response,
                String responseJsonStr) {
            try {
                LogUtil.d("response", "SetSecurityEmailTask:"
                        + responseJsonStr);
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                // Worked example: with 2 reply elements and one recorded command, only index 0 is
                // read. After three calls on one instance, up to 3 elements are read.
                for (int i = 0; i < size
                        && i < commandLog.size(); i++) {

                    JSONObject jsonResp = responseArray
                            .optJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    // Overwritten per element read, so the last one read wins.
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt turns a numeric string "1" into 1. A missing code gives 0, which
                    // skips the element.
                    if (jsonResp.optInt("code") == 1
                            && !jsonResp.isNull("data")) {

                        // Matched ignoring case, so "usersecurity/setsecurityemail" is accepted as
                        // well.
                        if ("UserSecurity/SetSecurityEmail"
                                .equalsIgnoreCase(cmd)) {
                            JSONObject jsonResult = jsonResp
                                    .optJSONObject("data");
                            if (jsonResult != null) {
                                AccountInfo accountInfo = new AccountInfo();
                                // Absent or null keys leave the matching AccountInfo field at its
                                // default.
                                if (!jsonResult.isNull("safety_score")) {
                                    accountInfo
                                            .setSecurityScore(jsonResult
                                                    .getInt("safety_score"));
                                }
                                if (!jsonResult.isNull("login_email")) {
                                    accountInfo
                                            .setLoginEmail(jsonResult
                                                    .getString("login_email"));
                                }
                                if (!jsonResult.isNull("security_email")) {
                                    accountInfo
                                            .setSecurityEmail(jsonResult
                                                    .getString("security_email"));
                                }
                                if (!jsonResult.isNull("question_id")) {
                                    accountInfo
                                            .setSecurityQuestionId(jsonResult
                                                    .getInt("question_id"));
                                }
                                // 1 gives true; 0 or any other integer gives false.
                                if (!jsonResult.isNull("is_setidcard")) {
                                    accountInfo
                                            .setSetIdentity(jsonResult
                                                    .getInt("is_setidcard") == 1 ? true
                                                    : false);
                                }
                                if (!jsonResult.isNull("is_setpaypwd")) {
                                    accountInfo
                                            .setPayPsd(jsonResult
                                                    .getInt("is_setpaypwd"));
                                }
                                response.setAccountInfo(accountInfo);
                                // ok is set here and nowhere else in this parser.
                                response.setOk(true);
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // A non-numeric value for getInt lands here. The half-built AccountInfo is dropped
                // and ok keeps its previous value.
                e.printStackTrace();

            }
        }

    }
}
