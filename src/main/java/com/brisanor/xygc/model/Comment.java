/*
 * Holds one comment as a list shows it: the sender's head image, name and id, the comment text and
 * its time, each a string stored unchecked.
 */
package com.brisanor.xygc.model;

public class Comment {

	private String headImg;
	private String content;
	private String senderName;
	/**
	 * Kept as the string it was set to; this class neither parses nor formats it, so the time has
	 * no ordering here.
	 */
	private String commentTime;
	private String senderId;

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
}
