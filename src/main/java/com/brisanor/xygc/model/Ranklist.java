/*
 * Holds one row of a ranking: user id, head image, nick name, a follow flag and a fan count. It is
 * Serializable, so a row can be passed in an Intent or a Bundle.
 */
package com.brisanor.xygc.model;

import java.io.Serializable;

public class Ranklist implements Serializable {

	private String userId;
	private String headImg;
	private String nickName;
	/**
	 * The follow flag is a String here, while the fan count below is an int that defaults to 0.
	 */
	private String isFollowed;
	private int fansCnt;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public int getFansCnt() {
		return fansCnt;
	}

	public void setFansCnt(int fansCnt) {
		this.fansCnt = fansCnt;
	}
}
