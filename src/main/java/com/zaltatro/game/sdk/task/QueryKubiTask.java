/*
 * Reads how much kubi a user has left, using "Currency/Querykb" with the username and kgtoken.
 * queryKubi sends the single command through KGHttpClient and lets QueryKubiHandler fill a
 * QueryKubiResponse. It returns null when an AppException escapes. The handler copies the outer
 * code, message and prompt from each entry, and on success it stores data.kbleft as kubiLeft.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询用户酷币数
 *
 */
public class QueryKubiTask {

    public QueryKubiTask(){

    }

    public QueryKubiResponse queryKubi(String userName,String kgToken){
        ArrayList<HashMap<String, Object>> requestList = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("cmd", "Currency/Querykb");
        hashMap.put("username",userName);
        // The token is sent as an ordinary request parameter next to the username.
        hashMap.put("kgtoken", kgToken);

        ResponsePackage queryKubiHandler = new QueryKubiHandler();
        CommonRequest request = new CommonRequest();
        QueryKubiResponse queryKubiResponse = new QueryKubiResponse();
        requestList.add(hashMap);
        request.setRequestParams(requestList);
        try {
            KGHttpClient.request(request, queryKubiHandler);
            queryKubiHandler.getResponseData(queryKubiResponse);
        } catch (AppException e) {
            e.printStackTrace();
            queryKubiResponse = null;
        }
        return queryKubiResponse;
    }



    private class QueryKubiHandler extends ResponseParser<QueryKubiResponse> {

        @Override
        protected void parse(QueryKubiResponse queryKubiResponse, String jsonStr) {
            try{
                LogUtil.d("response", "QueryKubiNumTask:" + jsonStr);
                JSONArray jarray = new JSONArray(jsonStr);
                int jsonLength = jarray.length();
                for(int i=0;i<jsonLength;i++){
                    JSONObject jsonObj = jarray.getJSONObject(i);
                    String code = jsonObj.optString("code");
                    String message = jsonObj.optString("message");
                    String prompt = jsonObj.optString("prompt");
                    queryKubiResponse.setCode(code);
                    queryKubiResponse.setMessage(message);
                    queryKubiResponse.setPrompt(prompt);
                    if(queryKubiResponse.isSuccess()){
                        // getJSONObject throws when a success entry lacks data. Parsing then stops
                        // before setOk(true), and kubiLeft stays 0.
                        JSONObject dataJsonObj = jsonObj.getJSONObject("data");
                        // optInt gives 0 for a missing or non-numeric kbleft, so 0 cannot tell an
                        // empty balance apart from an absent field.
                        queryKubiResponse.setKubiLeft(dataJsonObj.optInt("kbleft"));
                    }
                }
                // Set only when every entry was read without an exception.
                queryKubiResponse.setOk(true);
            }catch (Exception e){
                return;
            }

        }
    }

    public class QueryKubiResponse extends GameHttpResponse {

        private static final long serialVersionUID = 4259071806346641563L;
        /**
         * Defaults to 0 and keeps that value unless a success entry supplies kbleft.
         */
        private int kubiLeft;

        public int getKubiLeft() {
            return kubiLeft;
        }
        public void setKubiLeft(int result_kbleft) {
            this.kubiLeft = result_kbleft;
        }
    }

}
