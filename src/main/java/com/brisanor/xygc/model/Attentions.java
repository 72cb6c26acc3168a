/*
 * Holds one user row in a follow list: id, head image, nick name and a follow flag, each a string
 * stored and returned as given.
 */
package com.brisanor.xygc.model;

public class Attentions {

	private String id;
	private String headImg;
	private String nickName;
	/**
	 * The flag is text, not a boolean; nothing in this class gives it a format or checks it.
	 */
	private String isFollowed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}
}
