/*
 * Changes a user's password. modifyPassword builds one "User/ModifyPwd" command holding both
 * passwords, each URL-encoded and then encrypted. It sends the command through KGHttpClient with a
 * ModifyPasswordHandler and passes a ModifyPasswordResponse to getResponseData. The handler reads
 * a JSON array of per-command results, and on a successful ModifyPwd entry it keeps the returned
 * kgtoken. Any exception during sending or reading makes the method return null instead of a
 * response.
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

/**
 * 修改密码
 *
 */
public class ModifyPasswordTask {

    /**
     * Carries the inherited code, message and prompt, plus the kgtoken returned by a successful
     * change.
     */
    public static class ModifyPasswordResponse extends GameHttpResponse {
        //令牌
        private String kugouToken;

        public String getKugouToken() {
            return kugouToken;
        }
        public void setKugouToken(String kugouToken) {
            this.kugouToken = kugouToken;
        }
    }


    static class ModifyPasswordHandler extends ResponseParser<ModifyPasswordResponse>{

        @Override
        protected void parse(ModifyPasswordResponse response, String jsonStr) {
            try {
                // 响应中含令牌，不输出内容
                LogUtil.d("response", "ModifyPasswordTask: response received");
                JSONArray jarray = new JSONArray(jsonStr);
                int jsonLength = jarray.length();
                for(int i=0;i<jsonLength;i++){
                    JSONObject jsonObj = jarray.getJSONObject(i);
                    String cmd = jsonObj.optString("cmd");
                    // getString throws when code or message is missing. The catch then ends
                    // parsing without a trace, keeping whatever earlier entries had set.
                    String code = jsonObj.getString("code");
                    String message = jsonObj.getString("message");
                    String prompt = jsonObj.optString("prompt");
                    // Every entry overwrites code, message and prompt, so with several entries the
                    // caller sees the values of the last one.
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    if(response.isSuccess()){
                        if("User/ModifyPwd".equals(cmd)){
                            JSONObject dataObj = jsonObj.optJSONObject("data");
                            // dataObj comes from optJSONObject, so a success entry without data
                            // throws here. The catch swallows the exception and the token stays
                            // unset.
                            if(!dataObj.isNull("kgtoken")){
                                response.setKugouToken(dataObj.getString("kgtoken"));
                            }
                        }
                    }
                }
            } catch (Exception e) { return;}
        }
    }

    public ModifyPasswordResponse modifyPassword(String userName,String oldPsd, String newPsd) {
        ArrayList<HashMap<String, Object>> requestList = new ArrayList<HashMap<String,Object>>();
        CommonRequest request = new CommonRequest();
        ModifyPasswordResponse modifyPwdResponse = new ModifyPasswordResponse();
        ResponsePackage responseHandler = new ModifyPasswordHandler();

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("cmd", "User/ModifyPwd");
        hashMap.put("username", userName);
        // The password is URL-encoded as UTF-8 first and encrypted second. The new password below
        // goes through the same two steps in the same order.
        hashMap.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(oldPsd, "utf-8")));
        hashMap.put("newpassword", CryptoUtil.encrypt(UrlEncodeUtil.encode(newPsd, "utf-8")));

        requestList.add(hashMap);
        request.setRequestParams(requestList);
        try {
            KGHttpClient.request(request, responseHandler);
            responseHandler.getResponseData(modifyPwdResponse);
        } catch (Exception e) {
            // Callers must handle null, which is returned for any exception thrown by the request
            // or by getResponseData.
            modifyPwdResponse = null;
        }
        return modifyPwdResponse;
    }
}
