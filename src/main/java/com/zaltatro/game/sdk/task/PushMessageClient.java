/*
 * Fetches broadcast messages newer than a given version id. fetchPushMessages sends one
 * Message/PushMessageList command with that id and the current Unix time in seconds, records the
 * command name, and passes a fresh PushMessageResponse to PushMessageTask. The parser stores the
 * server's new version id and, when a list is present, both a MessageItem and the raw JSON text
 * for each entry. On AppException the method returns null.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.MessageItem;
import com.zaltatro.game.sdk.entity.PushMessageResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广播消息获取client
 */
public class PushMessageClient {

    /**
     * Appended once per fetch and never cleared; its size caps how many reply entries the parser
     * reads.
     */
    private ArrayList<String> requestedCmds = new ArrayList<String>();

    public PushMessageResponse fetchPushMessages(String mesVersionId) {

        ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Milliseconds divided by 1000 and truncated; for example, 5999 ms becomes 5.
        long time = System.currentTimeMillis() / 1000;
        params.put("cmd", "Message/PushMessageList");
        params.put("mesversionid", mesVersionId);
        params.put("unixtime", time);
        CommonRequest requestPackage = new CommonRequest();
        ResponsePackage responsePackage = new PushMessageTask();
        PushMessageResponse appsHttpResponse = new PushMessageResponse();

        requestParams.add(params);
        requestPackage.setRequestParams(requestParams);
        // Recorded before the request so the parser's loop bound is at least 1.
        requestedCmds.add("Message/PushMessageList");

        try {
            KGHttpClient.request(requestPackage, responsePackage);
            responsePackage.getResponseData(appsHttpResponse);
        } catch (AppException e) {
            // A failed request returns null rather than an empty response.
            appsHttpResponse = null;
        }
        return appsHttpResponse;
    }


    class PushMessageTask extends ResponseParser<PushMessageResponse> {

        @Override
        protected void parse(PushMessageResponse response, String responseJsonStr) {
            try {
                LogUtil.d("response", "MessageTask:" + responseJsonStr);

                JSONArray responseArray = new JSONArray(responseJsonStr);

                int size = responseArray.length();
                for (int i = 0; i < size && i < requestedCmds.size(); i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");

                    // Each entry overwrites code, message and prompt, so the last entry read
                    // decides them.
                    response.setCode(jsonResp.optString("code"));
                    response.setMessage(jsonResp.optString("message"));
                    response.setPrompt(jsonResp.optString("prompt"));

                    if (jsonResp.optInt("code") == 1 && !jsonResp.isNull("data")) {

                        if ("Message/PushMessageList".equalsIgnoreCase(cmd)) {

                            JSONObject jsonResult = jsonResp.getJSONObject("data");
                            if (jsonResult != null) {
                                // Stored before the list check, so the new version id is kept even
                                // when the list is null or a later item fails to parse.
                                response.setMesVersionId(jsonResult.getString("mesversionid"));
                                // A null list means no new messages: the fetch is still ok.
                                if (jsonResult.isNull("list")) {
                                    response.setOk(true);
                                    return;
                                }
                                JSONArray listArray = jsonResult.getJSONArray("list");

                                // Raw JSON of each item, built in step with messageInfoList so
                                // both lists share indexes.
                                List<String> msgJsonStr = new ArrayList<String>();

                                List<MessageItem> messageInfoList = new ArrayList<MessageItem>();
                                for (int j = 0; j < listArray.length(); j++) {
                                    JSONObject itemObj = listArray.getJSONObject(j);
                                    msgJsonStr.add(itemObj.toString());

                                    MessageItem info = new MessageItem();
                                    // All seven keys are required strings; a missing one throws,
                                    // the catch below prints it, neither list is stored and
                                    // setOk(true) is skipped.
                                    info.setContent(itemObj.getString("content"));
                                    info.setDownloadUrl(itemObj.getString("downloadurl"));
                                    info.setImageUrl(itemObj.getString("imageurl"));
                                    info.setMessageId(itemObj.getString("messageid"));
                                    info.setPackageName(itemObj.getString("packagename"));
                                    info.setTitle(itemObj.getString("title"));
                                    info.setType(itemObj.getString("type"));
                                    messageInfoList.add(info);
                                }
                                response.setMsgJsonStrList(msgJsonStr);
                                response.setMessageInfoList(messageInfoList);
                            }
                        }
                        // Set for any entry with code 1 and data present, even when cmd is not
                        // Message/PushMessageList; other codes leave ok unset.
                        response.setOk(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
