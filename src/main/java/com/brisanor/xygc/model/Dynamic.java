/*
 * Holds one post in a feed: the author (user id, head image, nick name), the upload time, the
 * text, like and comment counts, up to four image slots, and two int flags for whether the viewer
 * follows the author and likes the post. Setters store values unchecked and getters return them.
 */
package com.brisanor.xygc.model;

import java.io.Serializable;

/**
 * Serializable, so a whole post can travel in an Intent or a Bundle; every field is a String or an
 * int.
 */
public class Dynamic implements Serializable {

	private String articleId;
	private String userId;
	private String headImg;
	private String nickName;
	private String uploadTime;
	private String content;
	/**
	 * Counts are kept as strings, so changing one by a like or comment means parsing it and
	 * formatting it back outside this class.
	 */
	private String cntLikes;
	private String cntCommentary;
	/**
	 * Images use four fixed slots rather than a list; an unused slot stays null unless set.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	/**
	 * Unlike the String follow flags of Attentions and Ranklist, these two flags are ints and
	 * default to 0 until set.
	 */
	private int isFollowed;
	private int isLiked;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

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

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCntLikes() {
		return cntLikes;
	}

	public void setCntLikes(String cntLikes) {
		this.cntLikes = cntLikes;
	}

	public String getCntCommentary() {
		return cntCommentary;
	}

	public void setCntCommentary(String cntCommentary) {
		this.cntCommentary = cntCommentary;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getImg4() {
		return img4;
	}

	public void setImg4(String img4) {
		this.img4 = img4;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}
}
