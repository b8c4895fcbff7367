/*
 * Checks a user's answer to a security question and, on success, returns a flow token and a time
 * value from the reply. requestCheckAnswer sends one "UserSecurity/CheckSecurityQuestion" command
 * with the user name, an encrypted answer and the question id, records the command, and returns
 * the CheckAnswerResult filled by CheckAnswerHandler. The handler reads at most as many reply
 * entries as commands were recorded and copies code, message and prompt from each. It reads the
 * token only for a success entry of this command. Any exception during the request yields null.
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

public class CheckAnswerTask {
    private ArrayList<String> commands = new ArrayList<String>();
    
    public CheckAnswerTask() {
    }
    
    public CheckAnswerResult requestCheckAnswer(String userName,String answer,int questionId) {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        CheckAnswerResult respObj = new CheckAnswerResult();
        ResponsePackage resp = new CheckAnswerHandler();
        HashMap<String, Object> subParams = new HashMap<String, Object>();
        subParams.put("cmd", "UserSecurity/CheckSecurityQuestion");
        subParams.put("username", userName);
        // The answer is URL-encoded as UTF-8 first and the encoded text is then encrypted, so the
        // raw answer never goes into the map.
        subParams.put("answer", CryptoUtil.encrypt(UrlEncodeUtil.encode(answer,"utf-8")));
        subParams.put("questionid", questionId);
        params.add(subParams);
        // Must happen before KGHttpClient.request, because parse reads no more entries than
        // commands holds.
        commands.add("UserSecurity/CheckSecurityQuestion");
        req.setRequestParams(params);
        
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }

        return respObj;
    }
    
    /**
     * 验证安全问题的结果实体类
     */
    public static class CheckAnswerResult extends GameHttpResponse {
        private String token;
        /**
         * Kept as the string from the reply's "unixtime", with no conversion.
         */
        private String unixtime;
        public String getToken() {
            return token;
        }
        public void setToken(String token) {
            this.token = token;
        }
        public String getUnixTime() {
            return unixtime;
        }
        public void setUnixTime(String unixtime) {
            this.unixtime = unixtime;
        }
    };
    
    class CheckAnswerHandler extends ResponseParser<CheckAnswerResult>{
        @Override
        public void parse(CheckAnswerResult response,String jsonStr) {
            try {
                LogUtil.d("response", "CheckAnswerTask = "  + jsonStr);
                
                JSONArray responseArray = new JSONArray(jsonStr);

                int size = responseArray.length();
                for (int i = 0; i < size && i < commands.size(); i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    // getString makes "code" and "message" required; a missing one throws, and the
                    // catch prints it and leaves the token unset.
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String prompt = jsonResp.optString("prompt");
                    
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // isSuccess is judged from the code just set, so the token is read only for
                    // entries that pass.
                    if (response.isSuccess()) {
                        // This is an exact, case-sensitive match; a missing cmd gives "" from
                        // optString and skips the block.
                        if (cmd.equals("UserSecurity/CheckSecurityQuestion")) {// 验证安全问题
                            // When data is absent or not an object, this is null and the next call
                            // throws; the catch below prints it and the token and time stay unset.
                            JSONObject data = jsonResp.optJSONObject("data");
                            // The reply's "flowtoken" becomes the result's token; optString gives
                            // "" when the key is absent.
                            String token = data.optString("flowtoken");
                            String unixtime = data.optString("unixtime");
                            response.setToken(token);
                            response.setUnixTime(unixtime);
                        }
                    }                        
                    }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }

}
