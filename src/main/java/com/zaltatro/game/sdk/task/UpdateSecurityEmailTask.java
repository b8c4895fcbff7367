/*
 * Updates the security email of an account and reports only whether the server accepted it.
 * requestUpdateSecurityEmail sends one "UserSecurity/UpSecurityEmail" command with the user name,
 * kgtoken, email and check code, records the command, and returns the result filled by
 * UpdateSecurityEmailHandler. The handler copies code, message and prompt from each reply entry it
 * reads. It sets ok only for a success entry that carries data. Any exception during the request
 * yields null.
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

public class UpdateSecurityEmailTask {
    /**
     * parse reads no more reply entries than this list holds, so the add must come before
     * KGHttpClient.request.
     */
    private ArrayList<String> commands = new ArrayList<String>();
    
    public UpdateSecurityEmailTask() {
    }
    
    public UpdateSecurityEmailResult requestUpdateSecurityEmail(String userName, String kgToken, String email, String checkCode) {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        UpdateSecurityEmailResult respObj = new UpdateSecurityEmailResult();
        ResponsePackage resp = new UpdateSecurityEmailHandler();
        
        HashMap<String, Object> subParams = new HashMap<String, Object>();
        subParams.put("cmd", "UserSecurity/UpSecurityEmail");
        subParams.put("username", userName);
        subParams.put("kgtoken", kgToken);
        subParams.put("email", email);
        subParams.put("checkcode", checkCode);
        params.add(subParams);
        
        req.setRequestParams(params);
        commands.add("UserSecurity/UpSecurityEmail");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }

        return respObj;
    }
    
    /**
     * 更新安全邮箱的结果实体类
     */
    public static class UpdateSecurityEmailResult extends GameHttpResponse {
        private static final long serialVersionUID = -4820735216365527465L;
    };
    
    class UpdateSecurityEmailHandler extends ResponseParser<UpdateSecurityEmailResult> {

        @Override
        protected void parse(UpdateSecurityEmailResult response,String responseJsonStr) {
            try {
                LogUtil.d("response", "UpdateSecurityEmailTask:" + responseJsonStr);
                
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                // With one recorded command, only the first reply entry is read.
                for (int i = 0; i < size && i < commands.size(); i++) {
                    JSONObject jsonResp = responseArray.optJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt accepts the number 1 or the string "1"; a missing or non-numeric code
                    // gives 0 and skips setOk.
                    if (jsonResp.optInt("code") == 1) {
                        // Even with code 1, a missing or JSON null data makes this skip setOk, so
                        // the result is not ok.
                        if (jsonResp.isNull("data")) {
                            continue;
                        }
                        // This is the only place that sets ok, so ok means code 1 with non-null
                        // data.
                        response.setOk(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
