/*
 * Sets an account's security question and answer, then returns the refreshed security details.
 * setSecurityQuestion sends the username and question id as given, plus the answer and password,
 * each URL-encoded then encrypted, as one UserSecurity/SetQuestion command. It records the command
 * in commandLog before KGHttpClient sends the request. The inner SetSecurityQuestionTask reads at
 * most as many reply elements as commandLog holds and fills a SetSecurityQuestionResponse. A
 * thrown exception anywhere in the request or extraction makes the method return null.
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

public class SetSecurityQuestionApi {
    /**
     * One entry is added per setSecurityQuestion call and none are removed. Its size caps how many
     * reply elements parse reads.
     */
    private ArrayList<String> commandLog;

    public SetSecurityQuestionApi() {
        commandLog = new ArrayList<String>();
    }

    /**
     * Returns the filled response, or null on an exception. ok is true only when a matching
     * successful element with a data object was read.
     */
    public SetSecurityQuestionResponse setSecurityQuestion(String username,
            int questionid, String answer, String password) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        SetSecurityQuestionResponse respObj = new SetSecurityQuestionResponse();
        ResponsePackage resp = new SetSecurityQuestionTask();
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("cmd", "UserSecurity/SetQuestion");
        params.put("username", username);
        // Stored as an int, boxed to Integer in the map, and not encoded.
        params.put("questionid", questionid);
        // The answer is handled like the password: UTF-8 URL encoding, then CryptoUtil.encrypt of
        // the encoded text.
        params.put("answer", CryptoUtil.encrypt(UrlEncodeUtil.encode(answer, "utf-8")));
        params.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password, "utf-8")));
        requestParams.add(params);
        req.setRequestParams(requestParams);
        // Added before sending, so the parser's bound is at least one for this call.
        commandLog.add("UserSecurity/SetQuestion");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }
        return respObj;
    }

    /**
     * Holds the AccountInfo from a successful reply. It stays null when none was parsed.
     */
    public static class SetSecurityQuestionResponse extends GameHttpResponse {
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
     * Declared non-static so that parse can use the enclosing instance's commandLog.
     */
    class SetSecurityQuestionTask extends
            ResponseParser<SetSecurityQuestionResponse> {

        @Override
        protected void parse(SetSecurityQuestionResponse response,
                String responseJsonStr) {
            try {
                LogUtil.d("response", "SetSecurityQuestionTask:"
                        + responseJsonStr);
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                // Worked example: with a 4-element reply and one recorded command, only element 0
                // is read.
                for (int i = 0; i < size
                        && i < commandLog.size(); i++) {

                    JSONObject jsonResp = responseArray
                            .optJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    // Each element read replaces these values, so the last element read decides
                    // them.
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // A code of 1 or "1" passes, because optInt converts numeric strings. A null
                    // or missing data skips the element.
                    if (jsonResp.optInt("code") == 1
                            && !jsonResp.isNull("data")) {

                        // The command name is compared ignoring case.
                        if ("UserSecurity/SetQuestion"
                                .equalsIgnoreCase(cmd)) {
                            JSONObject jsonResult = jsonResp
                                    .optJSONObject("data");
                            if (jsonResult != null) {
                                AccountInfo accountInfo = new AccountInfo();
                                // Each key is optional. Missing or null values leave the
                                // AccountInfo defaults untouched.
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
                                // Only 1 means true; every other integer gives false.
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
                                // ok becomes true only once every field above has been read
                                // without error.
                                response.setOk(true);
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // A getInt on a non-numeric value ends up here. The partly built AccountInfo is
                // dropped and ok stays as before.
                e.printStackTrace();

            }
        }

    }
}
