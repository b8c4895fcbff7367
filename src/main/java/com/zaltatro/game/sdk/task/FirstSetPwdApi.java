/*
 * Sets an account's first password. setFirstPassword sends the user name and the URL-encoded, then
 * encrypted, new password as one User/FirstSetPwd command. KGHttpClient runs the request, after
 * which FirstSetPwdTask fills a FirstSetPwdResponse with the status fields and the unread-mail
 * count. If the request or extraction throws, the method returns null.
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

public class FirstSetPwdApi {
    /**
     * Returns the filled response, or null on an exception. ok is true only when the success reply
     * carried an unreadmails value.
     */
    public FirstSetPwdResponse setFirstPassword(String userName,
            String newPwd) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        FirstSetPwdResponse respObj = new FirstSetPwdResponse();
        ResponsePackage resp = new FirstSetPwdTask();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "User/FirstSetPwd");
        params.put("username", userName);
        // The password is URL-encoded as UTF-8 first, and the encoded text is what CryptoUtil
        // encrypts.
        params.put("newpassword", CryptoUtil.encrypt(UrlEncodeUtil.encode(newPwd, "utf-8")));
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
     * Static and keeps no count of commands, so it walks every element of the reply array.
     */
    static class FirstSetPwdTask extends ResponseParser<FirstSetPwdResponse> {

        @Override
        protected void parse(FirstSetPwdResponse response, String jsonStr) {
            try {
                LogUtil.d("response", "SetLoginPsdTask = " + jsonStr);
                JSONArray responseArray = new JSONArray(jsonStr);
                int size = responseArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    // getString throws when code or message is missing. The empty catch below then
                    // ends parsing silently, keeping whatever earlier elements stored.
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // success
                    if (response.isSuccess() && "User/FirstSetPwd".equals(cmd)) {
                        JSONObject data = jsonResp.optJSONObject("data");
                        // ok is set only when data holds a non-null unreadmails. optInt turns a
                        // non-numeric value into 0.
                        if (!data.isNull("unreadmails")) {
                            response.setUnreadMails(data
                                    .optInt("unreadmails"));
                            response.setOk(true);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Carries the unread-mail count from a successful reply. It stays 0 unless the parser found
     * one.
     */
    public static class FirstSetPwdResponse extends GameHttpResponse {
        private int unreadMails;

        public int getUnreadMails() {
            return unreadMails;
        }

        public void setUnreadMails(int unreadMails) {
            this.unreadMails = unreadMails;
        }
    }
}
