/*
 * Holds a push-message reply: the version id the server returns, the parsed MessageItem list, and
 * the raw JSON text of each item.
 */
package com.zaltatro.game.sdk.entity;

import java.util.List;

public class PushMessageResponse extends GameHttpResponse {

    private static final long serialVersionUID = 2337673563759891867L;

    // 广播消息处理结果
    private String mesVersionId;
    private List<MessageItem> messageInfoList;
    /**
     * PushMessageClient fills this in the same order as messageInfoList, one JSON string per item,
     * so index i in both lists refers to the same item.
     */
    private List<String> msgJsonStrList;

    public String getMesVersionId() {
        return mesVersionId;
    }

    public void setMesVersionId(String mesVersionId) {
        this.mesVersionId = mesVersionId;
    }

    public List<MessageItem> getMessageInfoList() {
        return messageInfoList;
    }

    public void setMessageInfoList(List<MessageItem> messageInfoList) {
        this.messageInfoList = messageInfoList;
    }

    /**
     * Prints the item list and the version id only; the raw JSON strings are left out.
     */
    @Override
    public String toString() {
        return "MessageHttpResponse [messageInfoList=" + messageInfoList + ", MesVersionId="
                + mesVersionId + "]";
    }

    public void setMsgJsonStrList(List<String> msgJsonStrList) {
        this.msgJsonStrList = msgJsonStrList;
    }

    public List<String> getMsgJsonStrList() {
        return msgJsonStrList;
    }

}
