/*
 * Uploads a user's photo as a multipart POST body. The "User/UpdatePhoto" command and the username
 * travel in the URL query string. uploadPhoto stores the file on the task instance, where
 * UpdateHeadRequest reads it while building the entity. It then records the command for the
 * handler's loop bound, sends the request, and returns an UpdateHeadResponse with succeed and
 * failMessage set, or null on any exception. photoFile and commands live on the task instance, so
 * every request made through one instance shares them.
 */
package com.zaltatro.game.sdk.task;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.ResponsePackage;
import com.zaltatro.game.sdk.entity.GameHttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传用户头像
 */
public class UpdateHeadTask {

    // 头像文件
    private File photoFile;
    // 保存提交的命令
    private ArrayList<String> commands = new ArrayList<String>();

    /**
     * This is a non-static inner class so that getPostRequestEntity can read the enclosing task's
     * photoFile. That field must be set before the entity is built.
     */
    class UpdateHeadRequest extends CommonRequest {
        @Override
        public int getRequestType() {
            return 2;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity entity = new MultipartEntity();
            MultipartEntity mEntity = (MultipartEntity) entity;
            // A null file, or any exception while adding the FileBody part, makes this return null
            // instead of an entity.
            if (photoFile != null) {
                try {
                    mEntity.addPart("photo", new FileBody(photoFile));
                    LogUtil.d("test", photoFile.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    entity = null;
                }
            } else {
                entity = null;
            }
            return entity;
        }

        @Override
        public String getUrl() {
            // The fixed endpoint has the getGetRequestParams string appended directly, so cmd and
            // username ride in the URL while only the photo goes in the body.
            return "http://sdk2.sy.example/index.php" + getGetRequestParams();
        }
    }

    public static class UpdateHeadResponse extends GameHttpResponse {
        /**
         * Both fields have package access and setters only; they stay false and null until an
         * UpdatePhoto entry is parsed.
         */
        boolean succeed;
        String failMessage;

        public void setSucceed(boolean isSucceed) {
            this.succeed = isSucceed;
        }

        public void setFailMessage(String msg) {
            this.failMessage = msg;
        }
    }

    class UpdateHeadHandler extends ResponseParser<UpdateHeadResponse> {
        @Override
        protected void parse(UpdateHeadResponse entity, String responseJsonStr) {
            try {
                LogUtil.d("response", "ModifyUserHeadTask:" + responseJsonStr);
                JSONArray jarray = new JSONArray(responseJsonStr);
                int jsonLength = jarray.length();
                // Bound by the number of recorded commands, which grows with every uploadPhoto
                // call on the same instance.
                for (int i = 0; i < jsonLength && i < commands.size(); i++) {
                    JSONObject jsonObj = jarray.getJSONObject(i);
                    String cmd = jsonObj.optString("cmd");
                    String code = jsonObj.optString("code");
                    String message = jsonObj.optString("message");
                    String prompt = jsonObj.optString("prompt");

                    entity.setCode(code);
                    entity.setMessage(message);
                    entity.setPrompt(prompt);
                    // Only the UpdatePhoto entry sets succeed and ok; any other entry just
                    // overwrites code, message and prompt.
                    if ("User/UpdatePhoto".equalsIgnoreCase(cmd)) {
                        if (entity.isSuccess()) {
                            entity.setSucceed(true);
                        } else {
                            entity.setSucceed(false);
                            // On failure the server's prompt is kept as failMessage.
                            entity.setFailMessage(prompt);
                        }

                        entity.setOk(true);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    public UpdateHeadResponse uploadPhoto(String username, File file) {
        ArrayList<HashMap<String, Object>> requestList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        UpdateHeadRequest request = new UpdateHeadRequest();
        UpdateHeadResponse respObj = new UpdateHeadResponse();
        ResponsePackage responseHandler = new UpdateHeadHandler();

        hashMap.put("cmd", "User/UpdatePhoto");
        hashMap.put("username", username);
        // Must be set before sending, because the request's entity builder reads the file from
        // this field rather than from a parameter.
        this.photoFile = file;
        requestList.add(hashMap);
        request.setRequestParams(requestList);
        // Recorded so the handler reads at least this reply; entries are never removed from the
        // list.
        commands.add("User/UpdatePhoto");

        try {
            KGHttpClient.request(request, responseHandler);
            responseHandler.getResponseData(respObj);
        } catch (Exception e) {
            // Null covers every exception thrown by the request or getResponseData, including a
            // failed entity build if one surfaces there.
            respObj = null;
        }
        return respObj;
    }
}
