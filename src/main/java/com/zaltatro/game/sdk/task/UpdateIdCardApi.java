/*
 * Updates the real-name identity on an account. updateIdCard sends the username and true name as
 * given, plus the password and ID number, each URL-encoded then encrypted, as one
 * UserSecurity/UpdateIdCard command. It records the command in commandLog and runs the request
 * through KGHttpClient. UpdateIdCardTask copies the status fields and sets ok for a matching
 * successful element. An exception in the request or extraction returns null.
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

public class UpdateIdCardApi {
    /**
     * One entry per updateIdCard call, never cleared. Its size bounds the parser's loop.
     */
    private ArrayList<String> commandLog;

    public UpdateIdCardApi() {
        commandLog = new ArrayList<String>();
    }

    /**
     * Returns the filled response, or null when the request or extraction throws. No data from the
     * reply is kept beyond ok.
     */
    public UpdateIdCardResponse updateIdCard(String username,
            String password, String idCard, String truename) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        CommonRequest req = new CommonRequest();
        UpdateIdCardResponse respObj = new UpdateIdCardResponse();
        ResponsePackage resp = new UpdateIdCardTask();
        params.put("cmd", "UserSecurity/UpdateIdCard");
        params.put("username", username);
        params.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password, "utf-8")));
        // The ID number is URL-encoded then encrypted like the password, while truename is not
        // encoded.
        params.put("id_card", CryptoUtil.encrypt(UrlEncodeUtil.encode(idCard, "utf-8")));
        params.put("truename", truename);
        requestParams.add(params);
        req.setRequestParams(requestParams);
        commandLog.add("UserSecurity/UpdateIdCard");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }
        return respObj;
    }

    /**
     * Inner class so that parse can read commandLog.
     */
    class UpdateIdCardTask extends ResponseParser<UpdateIdCardResponse> {

        @Override
        protected void parse(UpdateIdCardResponse response, String responseJsonStr) {
            try {
                LogUtil.d("response", "UpdateIDCardTask:" + responseJsonStr);
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                for (int i = 0; i < size
                        && i < commandLog.size(); i++) {

                    // Any exception here or below, including a non-object element, is swallowed by
                    // the empty catch, keeping fields stored so far.
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // Needs code 1, where optInt also accepts "1", plus a non-null data value. The
                    // data itself is never read.
                    if (jsonResp.optInt("code") == 1
                            && !jsonResp.isNull("data")) {
                        if ("UserSecurity/UpdateIdCard".equalsIgnoreCase(cmd)) {
                            response.setOk(true);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Carries only the inherited status fields.
     */
    public static class UpdateIdCardResponse extends GameHttpResponse {

    }
}
