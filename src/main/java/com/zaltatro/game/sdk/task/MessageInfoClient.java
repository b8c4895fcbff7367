/*
 * Fetches the detail of one mail message. fetchMessageInfo builds a single Message/MessageInfo
 * command, records the command name, sends it through KGHttpClient and asks the response package
 * to fill a fresh MessageInfoResponse. MessageInfoTask parses the JSON array reply, copies code,
 * message and prompt, and on success builds a MailMessage whose content is decrypted when flagged.
 * requestedCmds is shared by the client and its parser and bounds how many reply entries are read.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.AppException;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;
import com.zaltatro.game.sdk.entity.MailMessage;
import com.zaltatro.game.sdk.utils.CodecUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取消息详情client
 */
public class MessageInfoClient {

    /**
     * Only appended to, never cleared: after n calls on one instance the parser reads up to n
     * reply entries.
     */
    private ArrayList<String> requestedCmds = new ArrayList<String>();

    public MessageInfoResponse fetchMessageInfo(String userName, int messageId) {

        try {
            ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cmd", "Message/MessageInfo");
            params.put("username", userName);
            params.put("messageid", messageId);
            params.put("encrypt", 1);

            CommonRequest requestPackage = new CommonRequest();
            ResponsePackage responsePackage = new MessageInfoTask();
            MessageInfoResponse appsHttpResponse = new MessageInfoResponse();

            requestParams.add(params);
            requestPackage.setRequestParams(requestParams);

            // Recorded before the request, so the parser's loop bound is at least 1; with an empty
            // list the loop would read no entries.
            requestedCmds.add("Message/MessageInfo");
            KGHttpClient.request(requestPackage, responsePackage);

            responsePackage.getResponseData(appsHttpResponse);
            return appsHttpResponse;

        } catch (AppException e) {
            // On AppException the trace is printed and the method returns null, so callers must
            // handle null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Non-static inner class, so it reads the enclosing client's requestedCmds.
     */
    class MessageInfoTask extends ResponseParser<MessageInfoResponse> {


        @Override
        protected void parse(MessageInfoResponse response, String responseJsonStr) {
            try {
                LogUtil.d("response", "MessageInfoTask= " + responseJsonStr);

                JSONArray responseArray = new JSONArray(responseJsonStr);

                int size = responseArray.length();
                // Stops at the shorter of the reply length and the recorded command count; for
                // example, a 3-entry reply after one call reads only entry 0.
                for (int i = 0; i < size && i < requestedCmds.size(); i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");

                    // Each entry overwrites code, message and prompt, so the last entry read
                    // decides them.
                    response.setCode(jsonResp.optString("code"));
                    response.setMessage(jsonResp.optString("message"));
                    response.setPrompt(jsonResp.optString("prompt"));

                    if (jsonResp.optInt("code") == 1 && !jsonResp.isNull("data")) {

                        if ("Message/MessageInfo".equalsIgnoreCase(cmd)) {
                            JSONObject jsonResult = jsonResp.optJSONObject("data");
                            if (jsonResult != null) {

                                MailMessage messageInfo = new MailMessage();

                                messageInfo.setTitle(jsonResult.getString("title"));

                                int isEncrypted = jsonResult.getInt("is_encrypted");
                                // Any value other than 1 leaves the content as sent.
                                if (isEncrypted == 1) {
                                    messageInfo.setContent(CodecUtils.decrypt(jsonResult.getString("content")));
                                } else {
                                    messageInfo.setContent(jsonResult.getString("content"));
                                }

                                messageInfo.setInsertTime(jsonResult.getString("inserttime"));
                                messageInfo.setMessageId(jsonResult.getInt("messageid"));

                                response.setMessageInfo(messageInfo);
                            }
                        }
                    }
                }
                // Reached only when parsing finishes; any exception, such as a missing title,
                // content or messageid key, jumps past it and leaves the response not ok.
                response.setOk(true);
            } catch (Exception e) {

            }
        }
    }

    public class MessageInfoResponse extends GameHttpResponse {


        private static final long serialVersionUID = -1504061987367688010L;

        private MailMessage messageInfo;

        public MailMessage getMessageInfo() {
            return messageInfo;
        }

        public void setMessageInfo(MailMessage messageInfo) {
            this.messageInfo = messageInfo;
        }
    }
}
