/*
 * Holds a user's id, nick name, head image and password as strings; the test sign-in fills it by
 * parsing the login reply's user JSON with fastjson, so the property names must match that JSON's
 * keys.
 */
package com.brisanor.xygc.model;

public class NewUser {

	private String id;
	private String nickName;
	private String headImg;
	/**
	 * Holds whatever string was set; this class neither hashes nor checks it.
	 */
	private String password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
