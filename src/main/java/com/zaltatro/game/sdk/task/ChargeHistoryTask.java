/*
 * Fetches a user's charge records and turns each reply item into a PayRecord. requestChargeHistory
 * sends one "Currency/ConsumeRecords" command with the user name, records it, and returns the
 * ChargeHistoryResult filled by ChargeHistoryHandler. The handler reads at most as many reply
 * entries as commands were recorded, copies code, message and prompt, and on a success entry
 * builds records from the data array. It then hands the whole list to the result. Any exception
 * during the request yields null, while a reading failure leaves the result without records.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.entity.PayRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeHistoryTask {
    /**
     * parse reads no more reply entries than this list holds, so the add in requestChargeHistory
     * must come before the request is sent.
     */
    private ArrayList<String> commands = new ArrayList<String>();
    
    public ChargeHistoryTask() {
    }
    
    public ChargeHistoryResult requestChargeHistory(String userName) {
        ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
        CommonRequest req = new CommonRequest();
        ChargeHistoryResult respObj = new ChargeHistoryResult();
        ResponsePackage resp = new ChargeHistoryHandler();
        
        HashMap<String, Object> subParams = new HashMap<String, Object>();
        subParams.put("cmd", "Currency/ConsumeRecords");
        subParams.put("username", userName);
        params.add(subParams);
        
        req.setRequestParams(params);
        commands.add("Currency/ConsumeRecords");
        try {
            KGHttpClient.request(req, resp);
            resp.getResponseData(respObj);
        } catch (Exception e) {
            respObj = null;
        }

        return respObj;
    }
    
    /**
     * 历史充值记录的结果实体类
     */
    public static class ChargeHistoryResult extends GameHttpResponse {
        /**
         * Starts as an empty list, so the result still has a list when no success entry with data
         * arrives.
         */
        private ArrayList<PayRecord> records = new ArrayList<PayRecord>();

        public void setRecords(ArrayList<PayRecord> data) {
            this.records = data;
        }

        public ArrayList<PayRecord> getRecords() {
            return records;
        }
    };
    
    class ChargeHistoryHandler extends ResponseParser<ChargeHistoryResult> {
        /**
         * Records collect here and the result receives this same list object through setRecords. A
         * new handler is made per request, so records from separate requests do not mix.
         */
        private ArrayList<PayRecord> records = new ArrayList<PayRecord>();

        @Override
        protected void parse(ChargeHistoryResult response, String responseJsonStr) {
            try {
                LogUtil.d("response", "ChargeHistoryTask:" + responseJsonStr);
                
                JSONArray responseArray = new JSONArray(responseJsonStr);
                int size = responseArray.length();
                for (int i = 0; i < size && i < commands.size(); i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");
                    // getString is used here rather than optString, so a missing "code" or
                    // "message" throws and ends parsing before any records are set.
                    String code = jsonResp.getString("code");
                    String message = jsonResp.getString("message");
                    String prompt = jsonResp.optString("prompt");
                    response.setCode(code);
                    response.setMessage(message);
                    response.setPrompt(prompt);
                    // optInt accepts the number 1 or the string "1"; any other value leaves the
                    // records unset.
                    if (jsonResp.optInt("code") == 1) {
                        if (jsonResp.isNull("data")) {
                            continue;
                        }
                        if ("Currency/ConsumeRecords".equalsIgnoreCase(cmd)) {
                            // getJSONArray throws when data is an object or a scalar, which ends
                            // parsing with no records passed to the result.
                            JSONArray jsonResult = jsonResp.getJSONArray("data");
                            if (jsonResult != null) {
                                for (int j = 0; j < jsonResult.length(); j++) {
                                    JSONObject jsonObject = jsonResult.getJSONObject(j);

                                    // All four keys are required; one missing key in any item
                                    // throws and discards every record read so far.
                                    String payType = jsonObject.getString("PayType");
                                    String money = jsonObject.getString("Money");
                                    String payOption = jsonObject.getString("PayOption");
                                    String payTime = jsonObject.getString("PayTime");

                                    PayRecord record = new PayRecord();
                                    record.setPayType(payType);
                                    record.setMoney(money);
                                    record.setPayOption(payOption);
                                    record.setPayTime(payTime);
                                    records.add(record);
                                }
                            }
                            // Runs only after the whole loop, so the result gets either every
                            // record or none. Two items in data give a list of two PayRecord
                            // objects in reply order.
                            response.setRecords(records);
                        }                            
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
