/*
 * Changes the mobile number bound to an account and returns the nickname from the reply.
 * updateBindMobile URL-encodes only the user name and sends it with the mobile number, SMS check
 * code, unixtime and flow token as one User/UpdateBindMobile command. It records the command in
 * commandLog and runs the request through KGHttpClient. The inner UpdateBindPhoneTask reads at
 * most commandLog-size reply elements into an UpdateBindPhoneResponse. A thrown exception returns
 * null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBindPhoneApi {
    /**
     * Grows by one per updateBindMobile call and bounds how many reply elements the parser reads.
     */
    private ArrayList<String> commandLog;

    public UpdateBindPhoneApi() {
        commandLog = new ArrayList<String>();
    }

    /**
     * Returns the filled response, or null when the request or extraction throws.
     */
    public UpdateBindPhoneResponse updateBindMobile(String userName, String mobilePhone,
            String smsCheckCode, String unixtime, String token) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        UpdateBindPhoneResponse respObj = new UpdateBindPhoneResponse();
        ResponsePackage resp = new UpdateBindPhoneTask();
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("cmd", "User/UpdateBindMobile");
        // The user name is URL-encoded as UTF-8 but not encrypted. Check code, unixtime and token
        // are sent exactly as passed.
        params.put("username", UrlEncodeUtil.encode(userName, "utf-8"));
        // mobilePhone明文
        params.put("mobile", mobilePhone);
        params.put("checkcode", smsCheckCode);
        params.put("unixtime", unixtime);
        params.put("flowtoken", token);
        requestParams.add(params);
        req.setRequestParams(requestParams);
        commandLog.add("User/UpdateBindMobile");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }
        return respObj;
    }

    /**
     * Inner class, so that it can read the enclosing instance's commandLog.
     */
    class UpdateBindPhoneTask extends ResponseParser<UpdateBindPhoneResponse> {

        @Override
        protected void parse(UpdateBindPhoneResponse response,
                String responseJsonStr) {
            try {
                LogUtil.d("response", "UpdateBindPhoneTask:"
                        + responseJsonStr);
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                // Worked example: with one recorded command, a 3-element reply has only index 0
                // read.
                for (int i = 0; i < size
                        && i < commandLog.size(); i++) {

                    JSONObject jsonResp = responseArray
                            .optJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt also accepts the string "1". Any element with code 1 and non-null
                    // data enters this block.
                    if (jsonResp.optInt("code") == 1
                            && !jsonResp.isNull("data")) {

                        if ("User/UpdateBindMobile"
                                .equalsIgnoreCase(cmd)) {
                            JSONObject jsonResult = jsonResp
                                    .optJSONObject("data");
                            // The nickname is read only for a matching cmd with an object data
                            // value. optString gives an empty string when the key is absent.
                            if (jsonResult != null) {
                                response.setNickname(jsonResult.optString("nickname"));
                            }
                        }
                        // Sits outside the cmd check, so ok turns true for any element with code 1
                        // and non-null data, whatever its cmd.
                        response.setOk(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }
    /**
     * Holds the nickname from a successful reply; it stays null otherwise.
     */
    public static class UpdateBindPhoneResponse extends GameHttpResponse {
        private String nickname;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
