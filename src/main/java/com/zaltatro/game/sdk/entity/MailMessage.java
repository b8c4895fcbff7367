/*
 * Holds one in-site message: its id, class id, read flag, page, title, content and insert time,
 * all filled through setters.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 站内信。getId, getReadState and getPageIndex read what setMessageId, setIsRead and setPage store.
 */
public class MailMessage {

	private int messageId;
	private int classId;
	private int isRead;
	private int page;
	private String title;
	private String content;
	/**
	 * Kept as the string it was set with; nothing here parses it.
	 */
	private String insertTime;

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public int getId() {
		return messageId;
	}

	/**
	 * 0 = unread
	 */
	public int getReadState() {
		return isRead;
	}

	public int getPageIndex() {
		return page;
	}
}
