/*
 * Holds one push message as seven strings (id, title, content, type, image address, download
 * address, package name), each written through its own setter. The class declares no getters, so
 * it only carries the values set on it.
 */
package com.zaltatro.game.sdk.entity;

/**
 * 推送消息
 */
public class MessageItem {

	private String messageId;
	private String title;
	private String content;
	private String type;
	private String imageUrl;
	private String downloadUrl;
	private String packageName;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
