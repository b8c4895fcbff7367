/*
 * Plain holder for one message record: item id, title, insert time and content.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

public class MessageRecord implements IEntity {

    private int itemId;
    private String title;
    /**
     * Insert time is an int here, while MailMessage in the task clients receives it as a string.
     */
    private int insertTime;
    private String content;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


}
