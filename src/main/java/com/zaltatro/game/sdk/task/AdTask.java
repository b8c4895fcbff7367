/*
 * Fetches the ad list from the server and splits it into two lists of AdInfo. requestAdList
 * records a single "Ad/SingleAdList" command, sends it through KGHttpClient with an AdListHandler,
 * and returns the AdListResult that the handler's parse fills. parse walks the JSON reply array
 * and copies code, message and prompt onto the result. On a success entry it reads the "ad1" and
 * "ad2" arrays through parseAdList. Any exception while sending or reading makes requestAdList
 * return null instead of a result.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.AdInfo;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTask {
    /**
     * Commands sent by this instance; parse reads no more reply entries than this list holds. Each
     * call to requestAdList adds one more entry, so the bound grows when one instance is reused.
     */
    private ArrayList<String> commands = new ArrayList<String>();
    
    public AdTask() {
    }
    
    public AdListResult requestAdList() {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        AdListResult respObj = new AdListResult();
        ResponsePackage resp = new AdListHandler();
        
        HashMap<String, Object> subParams = new HashMap<String, Object>();
        subParams.put("cmd", "Ad/SingleAdList");
        subParams.put("type", "0");          
        params.add(subParams);
        
        req.setRequestParams(params);
        // Must run before KGHttpClient.request, because parse bounds its loop by commands.size();
        // with an empty list no reply entry would be read and the result would keep only its
        // defaults.
        commands.add("Ad/SingleAdList");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            // The partly filled result is dropped, so the caller sees only null and not the cause.
            respObj = null;
        }

        return respObj;
    }
    
    /**
     * 广告列表的结果实体类
     */
    public static class AdListResult extends GameHttpResponse {
        private static final long serialVersionUID = 1L;
        private ArrayList<AdInfo> ad1List;
        private ArrayList<AdInfo> ad2List;
        public ArrayList<AdInfo> getAd1List() {
            return ad1List;
        }
        public void setAd1List(ArrayList<AdInfo> ad1List) {
            this.ad1List = ad1List;
        }
        public ArrayList<AdInfo> getAd2List() {
            return ad2List;
        }
        public void setAd2List(ArrayList<AdInfo> ad2List) {
            this.ad2List = ad2List;
        }
    };
    
    class AdListHandler extends ResponseParser<AdListResult> {

        @Override
        protected void parse(AdListResult response,String responseJsonStr) {
            try {
                LogUtil.d("response", "AdTask:" + responseJsonStr);
                
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                // Stops at the shorter of the two counts: a reply of three entries after one
                // recorded command reads only entry 0.
                for (int i = 0; i < size && i < commands.size(); i++) {
                    JSONObject jsonResp = responseArray.optJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    String code = jsonResp.optString("code");
                    String message = jsonResp.optString("message");
                    String prompt = jsonResp.optString("prompt");
                    // Each entry read overwrites these three values, so with several entries the
                    // last one read decides them.
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt accepts both the number 1 and the string "1"; a missing or
                    // non-numeric code gives 0 and counts as failure.
                    if (jsonResp.optInt("code") == 1) {
                        // A success entry whose data is missing or JSON null skips setOk, so the
                        // result stays not ok even though its code is 1.
                        if (jsonResp.isNull("data")) {
                            continue;
                        }
                        if ("Ad/SingleAdList".equalsIgnoreCase(cmd)) {
                            JSONObject result = jsonResp.optJSONObject("data");
                            // This is null when data is an array or a scalar; then both lists stay
                            // unset but setOk still runs.
                            if (result != null) {
                                ArrayList<AdInfo> ad1List = parseAdList(result,"ad1");
                                response.setAd1List(ad1List);
                                ArrayList<AdInfo> ad2List = parseAdList(result,"ad2");
                                response.setAd2List(ad2List);
                            }
                        }                            

                        response.setOk(true);
                    }
                }
            } catch (JSONException e) {
            }
        }
        
        /**
         * Turns data[arrayName] into AdInfo objects, copying each key only when it is present and
         * non-null, so absent fields keep AdInfo's defaults. It returns null rather than an empty
         * list when the array is missing, null or empty. It also returns null when any entry fails
         * to read, such as a non-object entry or a non-numeric "adid", because the catch drops the
         * partial list.
         */
        private ArrayList<AdInfo> parseAdList(JSONObject data,String arrayName) {
            try {
                if (!data.isNull(arrayName)) {
                    JSONArray adArray = data.getJSONArray(arrayName);
                    final int len = adArray.length();
                    if (len>0) {
                        ArrayList<AdInfo> list = new ArrayList<AdInfo>();
                        for (int i=0;i<len;i++) {
                            AdInfo ad = new AdInfo();
                            JSONObject obj = adArray.getJSONObject(i);
                            if (!obj.isNull("adid")) {
                                ad.setAdId(obj.getInt("adid"));
                            }
                            if (!obj.isNull("adname")) {
                                ad.setAdName(obj.getString("adname"));
                            }
                            if (!obj.isNull("imgurl")) {
                                ad.setAdImageUrl(obj.getString("imgurl"));
                            }
                            if (!obj.isNull("adurl")) {
                                ad.setAdLinkUrl(obj.getString("adurl"));
                            }
                            if (!obj.isNull("timespan")) {
                                ad.setAdShowTimeSpan(obj.getInt("timespan"));
                            }
                            if (!obj.isNull("extend1")) {
                                ad.setExtendStr(obj.getString("extend1"));
                            }
                            list.add(ad);
                        }
                        return list;
                    }
                }
            }catch (Exception e) {
            }
            
            return null;
        }
    }

}
