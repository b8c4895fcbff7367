/*
 * Registers an account by name with "User/RegByName", sending the username, the tempname and the
 * password, which is URL-encoded and then encrypted. register records the command in this
 * instance's commands list, sends the request, and returns the RegisterResponse filled by
 * RegisterHandler. Unlike the other tasks it rethrows AppException instead of returning null. The
 * handler reads the array only as far as there are recorded commands. For the RegByName entry it
 * either copies the account fields (code 1) or collects suggested usernames (code 19).
 */
package com.zaltatro.game.sdk.task;

import android.text.TextUtils;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.framework.utils.UrlEncodeUtil;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.utils.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册服务
 *
 */
public class RegisterTask {

    // 保存提交的命令
    private ArrayList<String> commands = new ArrayList<String>();


    /**
     * 注册响应结果
     *
     */
    public static class RegisterResponse extends GameHttpResponse {
        private static final long serialVersionUID = 8776873993003977566L;

        //openid
        private String openId;
        //推荐用户名
        private ArrayList<String> recommendUsernames;
        //用户名
        private String userName = "";
        //昵称
        private String nickName = "";
        private String tempName = "";
        //unix时间戳
        private String unixTime = "";
        //验证
        private String verifyToken = "";
        //KGToken
        private String kugouToken = "";
        //KGUserId
        private String kugouUserId = "";
        //kuBi 酷币
        private float kubiNum;
        //未读邮箱
        private int unreadMails;

        public String getOpenId() {
            return openId;
        }
        public void setOpenId(String openId) {
            this.openId = openId;
        }

        /**
         * Stays null unless a RegByName reply with code 19 supplies suggested usernames.
         */
        public ArrayList<String> getRecommendUsernames() {
            return recommendUsernames;
        }
        public void setRecommendUsernames(ArrayList<String> recommendUsernames) {
            this.recommendUsernames = recommendUsernames;
        }

        public String getUserName() {
            return userName;
        }
        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getNickName() {
            return nickName;
        }
        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUnixTime() {
            return unixTime;
        }
        public void setUnixTime(String unixtime) {
            this.unixTime = unixtime;
        }

        public String getVerifyToken() {
            return verifyToken;
        }

        public void setVerifyToken(String token) {
            this.verifyToken = token;
        }

        public String getKugouToken() {
            return kugouToken;
        }
        public void setKugouToken(String kugouToken) {
            this.kugouToken = kugouToken;
        }

        public String getKugouUserId() {
            return kugouUserId;
        }
        public void setKugouUserId(String kugouUserId) {
            this.kugouUserId = kugouUserId;
        }

        public float getKubiNum() {
            return kubiNum;
        }
        public void setKubiNum(float kubiNum) {
            this.kubiNum = kubiNum;
        }

        public int getUnreadMails() {
            return unreadMails;
        }
        public void setUnreadMails(int unreadmails) {
            this.unreadMails = unreadmails;
        }
    }

    /**
     * This is a non-static inner class, so parse can read the commands list of the RegisterTask
     * that created it.
     */
    class RegisterHandler extends ResponseParser<RegisterResponse>{
        /**
         * 1.解析注册结果
         * 2.获取取酷币数量
         */
        @Override
        protected void parse(RegisterResponse response, String responseJsonStr) {
            try {
                // 响应中含令牌，不输出内容
                LogUtil.d("response", "RegisterTask: response received");
                JSONArray jarray = new JSONArray(responseJsonStr);
                int jsonLength = jarray.length();
                // The bound includes commands.size(), so entries beyond the number of commands
                // recorded are ignored. commands grows with each register call on the same
                // instance. The first call allows at most one entry, and a second call on that
                // instance allows up to two.
                for (int i = 0; i < jsonLength && i < commands.size(); i++) {
                    // optJSONObject returns null for an entry that is not an object. The
                    // NullPointerException this causes on the next line is not a JSONException, so
                    // it leaves parse uncaught.
                    JSONObject jsonObj = jarray.optJSONObject(i);
                    String cmd = jsonObj.optString("cmd");
                    String code = jsonObj.optString("code");
                    String message = jsonObj.optString("message");
                    String prompt = jsonObj.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // Entries whose data is absent or null are skipped entirely, including
                    // setOk(true). The code, message and prompt set just above still stay on the
                    // response.
                    if (!jsonObj.isNull("data")) {
                        int respCode;
                        if ("User/RegByName".equalsIgnoreCase(cmd)) {
                            // The same "code" field is read again as an int. optInt yields 0 for a
                            // missing or non-numeric value, which matches neither branch below.
                            respCode = jsonObj.optInt("code");
                            JSONObject jsonDataObj = jsonObj.optJSONObject("data");

                            if (respCode == 1) {
                                // 注册成功
                                if(jsonDataObj != null){
                                    response.setOpenId(jsonDataObj.optString("kopenid"));
                                    response.setUserName(jsonDataObj.optString("username"));
                                    response.setNickName(jsonDataObj.optString("nickname"));
                                    response.setUnixTime(jsonDataObj.optString("unixtime"));
                                    response.setVerifyToken(jsonDataObj.optString("verifytoken"));
                                    response.setKugouToken(jsonDataObj.optString("kgtoken"));
                                    response.setKugouUserId(jsonDataObj.optString("kg_userid"));
                                    response.setUnreadMails(jsonDataObj.optInt("unreadmails"));
                                    // kubinum arrives as text. An empty value leaves kubiNum at 0,
                                    // and "12.5" becomes 12.5f. A non-numeric value throws
                                    // NumberFormatException, which the JSONException catch does
                                    // not handle.
                                    String kubiNum = jsonDataObj.optString("kubinum");
                                    if(!TextUtils.isEmpty(kubiNum)){
                                        response.setKubiNum(Float.valueOf(kubiNum));
                                    }
                                }
                            } else if (respCode == 19) {
                                //推荐登录账号信息
                                ArrayList<String> recommendNames = new ArrayList<String>();
                                // On code 19, jsonDataObj and the recommendusernames array are
                                // used without null checks. The list keeps the server's order.
                                JSONArray jsonArray = jsonDataObj.optJSONArray("recommendusernames");
                                for (int x = 0; x < jsonArray.length(); x++) {
                                    recommendNames.add(jsonArray.getString(x));
                                }
                                response.setRecommendUsernames(recommendNames);
                            }
                        }
                        // Set for every entry that carries data, whatever its cmd or code.
                        response.setOk(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * 注册账号
     *
     */
    public RegisterResponse register(String userName,String tempName,String password) throws AppException {
        ArrayList<HashMap<String, Object>> requestList = new ArrayList<HashMap<String, Object>>();
        CommonRequest request = new CommonRequest();
        RegisterResponse registerResponse = new RegisterResponse();
        ResponsePackage responseHandler = new RegisterHandler();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("cmd", "User/RegByName");
        hashMap.put("username", userName);
        hashMap.put("tempname", tempName);
        hashMap.put("password", CryptoUtil.encrypt(UrlEncodeUtil.encode(password, "utf-8")));
        requestList.add(hashMap);
        request.setRequestParams(requestList);
        // The command is recorded before sending, so the handler's loop bound already counts this
        // request when the reply is parsed.
        commands.add("User/RegByName");

        try {
            KGHttpClient.request(request, responseHandler);
            responseHandler.getResponseData(registerResponse);
        } catch (AppException e) {
            // The exception reaches the caller unchanged, so callers must catch AppException
            // themselves.
            throw e;
        }
        return registerResponse;
    }

}
