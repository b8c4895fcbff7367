/*
 * Submits a username, mobile number and SMS check code as one "User/CheckBindedMobile" command and
 * keeps the server's unixtime and flowtoken strings from the reply. checkPhoneBinded builds the
 * request, records the command, sends the request with a PhoneBindingTask handler and lets that
 * handler fill a static PhoneBindingResult. The task is an inner class that reads this requester's
 * commands list to cap how many reply entries it parses. Any exception while requesting or reading
 * returns null, so callers must check for null before reading the token.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindingRequester {
    /**
     * One name per checkPhoneBinded call on this instance; the parser uses its size as an upper
     * bound on reply entries read.
     */
    private ArrayList<String> commands = new ArrayList<String>();

    public PhoneBindingResult checkPhoneBinded(String userName, String number, String smsCheckCode) {
        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        CommonRequest request = new CommonRequest();
        PhoneBindingResult respObj = new PhoneBindingResult();
        ResponsePackage responsePackage = new PhoneBindingTask();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "User/CheckBindedMobile");
        params.put("username", userName);
        params.put("mobile", number);
        params.put("checkcode", smsCheckCode);

        requestParams.add(params);
        request.setRequestParams(requestParams);
        commands.add("User/CheckBindedMobile");

        try {
            KGHttpClient.request(request, responsePackage);
            responsePackage.getResponseData(respObj);
        } catch (Exception e) {
            // Catches every Exception, so a runtime failure in the client or handler also returns
            // null.
            respObj = null;
        }
        return respObj;
    }

    class PhoneBindingTask extends ResponseParser<PhoneBindingResult> {

        @Override
        protected void parse(PhoneBindingResult response, String responseJsonStr) {
            try {
                LogUtil.d("response", "CheckPhoneIsBindedTask:" + responseJsonStr);
                JSONArray jsonArray = new JSONArray(responseJsonStr);
                int size = jsonArray.length();
                // Stops at the shorter of the reply array and the commands recorded; each entry
                // read overwrites code, message and prompt.
                for (int i = 0; i < size && i < commands.size(); i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    String cmd = jsonObj.optString("cmd");
                    String code = jsonObj.optString("code");
                    String message = jsonObj.optString("message");
                    String prompt = jsonObj.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt maps a missing or non-numeric code to 0, so only code 1 with a
                    // non-null data field is parsed.
                    if (jsonObj.optInt("code") == 1 && !jsonObj.isNull("data")) {
                        if ("User/CheckBindedMobile".equalsIgnoreCase(cmd)) {
                            JSONObject jsonResult = jsonObj.optJSONObject("data");
                            if (jsonResult != null) {
                                // Both keys are required: getString throws on a missing one, and
                                // the catch prints it, so data with unixtime but no flowtoken
                                // keeps the time and never sets ok.
                                String unixtime = jsonResult.getString("unixtime");
                                response.setUnixTime(unixtime);
                                String token = jsonResult.getString("flowtoken");
                                response.setFlowToken(token);
                            }
                        }
                        // Set for code 1 with data even when cmd differs or data is not an object,
                        // leaving both strings null.
                        response.setOk(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static nested, so it can be created and held without a requester instance; both values are
     * kept exactly as the reply's strings.
     */
    public static class PhoneBindingResult extends GameHttpResponse {

        /**
         * Kept as the raw reply string; no numeric parsing is done here.
         */
        private String unixTime;
        private String flowToken;

        public String getUnixTime() {
            return unixTime;
        }

        public void setUnixTime(String unixtime) {
            this.unixTime = unixtime;
        }

        public String getFlowToken() {
            return flowToken;
        }

        public void setFlowToken(String token) {
            this.flowToken = token;
        }
    }

}
