/*
 * Fetches one page of mail messages. fetchMessageList stores the page number, builds a
 * Message/MessagesList request with page, page size and encrypt set, records the command name and
 * sends it. MessageListTask then parses the JSON array reply into MailMessage objects, each
 * stamped with the stored page. The client's requestedCmds and currentPage fields are shared with
 * the parser, so both are set before the request goes out.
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
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListClient {

    /**
     * Grows by one on each fetch and is never cleared; its size bounds the parser's loop over
     * reply entries.
     */
    private ArrayList<String> requestedCmds = new ArrayList<String>();
    /**
     * Written by fetchMessageList and read by the parser to tag each message; for example,
     * fetching page 3 tags every parsed message with page 3.
     */
    private int currentPage;

    public MessageListResponse fetchMessageList(String username
        , int page, int pageSize) {
        // Set first, before the request, because the parser reads it while building messages.
        currentPage = page;
        try {
            ArrayList<HashMap<String, Object>> requestParams = new ArrayList<HashMap<String, Object>>();
            CommonRequest req = new CommonRequest();
            ResponsePackage resp = new MessageListTask();
            MessageListResponse response = new MessageListResponse();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cmd", "Message/MessagesList");
            params.put("username", username);
            params.put("page", page);
            params.put("pagesize", pageSize);
            params.put("encrypt", 1);

            requestParams.add(params);

            req.setRequestParams(requestParams);
            requestedCmds.add("Message/MessagesList");
            KGHttpClient.request(req, resp);
            resp.getResponseData(response);
            return response;
        } catch (AppException e) {
            e.printStackTrace();
        }
        // Reached only after an AppException, so callers must handle null.
        return null;
    }

    class MessageListTask extends ResponseParser<MessageListResponse> {


        @Override
        protected void parse(MessageListResponse response, String responseJsonStr) {
            try {
                LogUtil.d("response", "MessageListTask:" + responseJsonStr);
                JSONArray responseArray = new JSONArray(responseJsonStr);

                int size = responseArray.length();
                for (int i = 0; i < size && i < requestedCmds.size(); i++) {
                    JSONObject jsonResp = responseArray.getJSONObject(i);
                    String cmd = jsonResp.optString("cmd");

                    // Each entry overwrites these, so the last entry read decides them.
                    response.setCode(jsonResp.optString("code"));
                    response.setMessage(jsonResp.optString("message"));
                    response.setPrompt(jsonResp.optString("prompt"));

                    if (jsonResp.optInt("code") == 1 && !jsonResp.isNull("data")) {

                        if ("Message/MessagesList".equalsIgnoreCase(cmd)) {
                            ArrayList<MailMessage> messageList = new ArrayList<MailMessage>();
                            // getJSONArray throws JSONException if data is not an array; the catch
                            // below takes it and the response stays not ok.
                            JSONArray jsonResult = jsonResp.getJSONArray("data");
                            if (jsonResult != null) {

                                for (int j = 0; j < jsonResult.length(); j++) {
                                    JSONObject jsonMessage = jsonResult.getJSONObject(j);
                                    MailMessage message = new MailMessage();

                                    // classid, is_encrypted, content, isread, messageid and title
                                    // are required: a missing or mistyped key throws, the whole
                                    // parse stops, and no list is stored.
                                    message.setClassId(jsonMessage.getInt("classid"));

                                    if ((jsonMessage.getInt("is_encrypted") == 1)) {
                                        message.setContent(CodecUtils.decrypt(jsonMessage.getString("content")));
                                    } else {
                                        message.setContent(jsonMessage.getString("content"));

                                    }
                                    message.setIsRead(jsonMessage.getInt("isread"));
                                    message.setMessageId(jsonMessage.getInt("messageid"));
                                    message.setTitle(jsonMessage.getString("title"));
                                    // inserttime is optional; a null or absent value leaves the
                                    // message's insert time unset.
                                    if (!jsonMessage.isNull("inserttime")) {
                                        message.setInsertTime(jsonMessage.getString("inserttime"));
                                    }
                                    message.setPage(currentPage);

                                    messageList.add(message);
                                }
                                // The list is stored only after every entry has parsed, so a
                                // failure midway keeps the default empty list.
                                response.setMessageList(messageList);
                            }

                        }
                    }
                }
                // Set even when code is not 1, as long as parsing threw no JSONException.
                response.setOk(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class MessageListResponse extends GameHttpResponse {


        private static final long serialVersionUID = -8098413854753887939L;

        private ArrayList<MailMessage> messageList = new ArrayList<MailMessage>();

        /**
         * Never returns null: a list set to null through setMessageList is replaced with an empty
         * one on read.
         */
        public ArrayList<MailMessage> getMessageList() {
            if (messageList == null) {
                messageList = new ArrayList<MailMessage>();
            }
            return messageList;
        }

        public void setMessageList(ArrayList<MailMessage> messageList) {
            this.messageList = messageList;
        }
    }
}
