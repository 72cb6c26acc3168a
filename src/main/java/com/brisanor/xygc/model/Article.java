/*
 * Plain holder for one article's list data: id, title, summary, a small image reference, publish
 * date and author. Each field is a String that the setter stores unchecked and the getter returns,
 * null until set.
 */
package com.brisanor.xygc.model;

import java.io.Serializable;

/**
 * Serializable, so a whole article can go into an Intent extra or a Bundle; every field is a
 * String, which is serializable too.
 */
public class Article implements Serializable {

	private String id;
	private String title;
	private String summary;
	private String smallImg;
	private String publishDate;
	private String author;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
