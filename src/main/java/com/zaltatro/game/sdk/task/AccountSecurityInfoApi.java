/*
 * Fetches an account's security summary from the server and turns the reply into an AccountInfo.
 * getSecretInfo builds a one-command batch with username and kgToken and records the command name
 * in commandLog. It hands the request and an AccountSecurityInfoTask to KGHttpClient, then has the
 * task fill an AccountSecurityInfoResponse. Because the task is an inner class, it reads the same
 * commandLog to limit how many reply elements it walks. Any exception during the request or
 * extraction makes the method return null instead of a response.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.AccountInfo;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSecurityInfoApi {
    /**
     * Holds one command name per getSecretInfo call on this instance and is never cleared. The
     * parser reads no more reply elements than this list holds.
     */
    private ArrayList<String> commandLog;

    public AccountSecurityInfoApi() {
        commandLog = new ArrayList<String>();
    }

    /**
     * Sends the username and token unchanged under the command UserSecurity/GetSecretInfo. Returns
     * the filled response, whose ok flag is set only when the server returned the security data.
     */
    public AccountSecurityInfoResponse getSecretInfo(String username,
            String kgToken) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        AccountSecurityInfoResponse respObj = new AccountSecurityInfoResponse();
        ResponsePackage resp = new AccountSecurityInfoTask();
        HashMap<String, Object> params = new HashMap<String, Object>();

        // 获取账号安全信息
        params.put("cmd", "UserSecurity/GetSecretInfo");
        params.put("username", username);
        params.put("kgtoken", kgToken);
        requestParams.add(params);
        req.setRequestParams(requestParams);
        // The name is recorded before the request goes out, so the list already has at least one
        // entry when the parser runs for this call.
        commandLog.add("UserSecurity/GetSecretInfo");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            // Null marks a thrown failure, which callers can tell apart from a server reply that
            // left ok false.
            respObj = null;
        }
        return respObj;
    }

    /**
     * Adds the parsed AccountInfo to the inherited code, message, prompt and ok fields. The
     * AccountInfo stays null unless a matching successful element was parsed.
     */
    public static class AccountSecurityInfoResponse extends GameHttpResponse {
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
     * Non-static, so that parse can read the enclosing instance's commandLog.
     */
    class AccountSecurityInfoTask extends
            ResponseParser<AccountSecurityInfoResponse> {

        @Override
        protected void parse(AccountSecurityInfoResponse response,
                String responseJsonStr) {
            try {
                LogUtil.d("response", "AccountSecurityInfoTask:"
                        + responseJsonStr);
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                // Worked example: a reply array of 3 elements on a fresh instance after one call
                // has commandLog size 1, so only element 0 is read.
                for (int i = 0; i < size
                        && i < commandLog.size(); i++) {

                    JSONObject jsonResp = responseArray
                            .optJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    // Each element read overwrites code, message and prompt, so the last element
                    // read decides them.
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt also converts a numeric string such as "1". A missing or non-numeric
                    // code gives 0, so that element is skipped.
                    if (jsonResp.optInt("code") == 1
                            && !jsonResp.isNull("data")) {

                        if ("UserSecurity/GetSecretInfo"
                                .equalsIgnoreCase(cmd)) {
                            JSONObject jsonResult = jsonResp
                                    .optJSONObject("data");
                            if (jsonResult != null) {
                                AccountInfo accountInfo = new AccountInfo();
                                // Each field is optional. An absent or null key leaves the
                                // AccountInfo default for that field.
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
                                // Only the value 1 counts as set; 0 or 2 both give false.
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
                                // ok becomes true only when code is 1, data is a JSON object, and
                                // cmd matches ignoring case.
                                response.setOk(true);
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // getInt on a non-numeric value throws and lands here. The AccountInfo being built
                // is dropped, while code, message and prompt already stored stay.
                e.printStackTrace();

            }
        }

    }
}
