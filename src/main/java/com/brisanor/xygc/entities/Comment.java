/*
 * Holds one comment record: the ids of its author, its article and commentId, plus the text, the
 * date and the author's photo and nickname. Every field is a String, filled either all at once by
 * the eight-argument constructor or one by one through setters. Nothing here checks that the ids
 * match existing records or that date_col holds a date.
 */
package com.brisanor.xygc.entities;

import java.io.Serializable;

public class Comment implements Serializable {
    private String id;
    private String userId;
    private String articleId;
    private String commentId;
    private String content_col;
    private String date_col;
    private String photo_col;
    private String nickname_col;

    /**
     * Leaves all eight fields null until the setters fill them.
     */
    public Comment() {
    }

    /**
     * All eight parameters are Strings, so the argument order must follow the order id, userId,
     * articleId, commentId, content, date, photo, nickname exactly. Swapped arguments compile
     * without error and land in the wrong fields.
     */
    public Comment(String id, String userId, String articleId, String commentId, String content_col, String date_col, String photo_col, String nickname_col) {
        this.id = id;
        this.userId = userId;
        this.articleId = articleId;
        this.commentId = commentId;
        this.content_col = content_col;
        this.date_col = date_col;
        this.photo_col = photo_col;
        this.nickname_col = nickname_col;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent_col() {
        return content_col;
    }

    public void setContent_col(String content_col) {
        this.content_col = content_col;
    }

    public String getDate_col() {
        return date_col;
    }

    public void setDate_col(String date_col) {
        this.date_col = date_col;
    }

    public String getPhoto_col() {
        return photo_col;
    }

    public void setPhoto_col(String photo_col) {
        this.photo_col = photo_col;
    }

    public String getNickname_col() {
        return nickname_col;
    }

    public void setNickname_col(String nickname_col) {
        this.nickname_col = nickname_col;
    }

    /**
     * date_col is the only field printed without surrounding quotes. An unset date therefore shows
     * as date_col=null, while an unset photo shows as photo_col='null'.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", articleId='" + articleId + '\'' +
                ", commentId='" + commentId + '\'' +
                ", content_col='" + content_col + '\'' +
                ", date_col=" + date_col +
                ", photo_col='" + photo_col + '\'' +
                ", nickname_col='" + nickname_col + '\'' +
                '}';
    }
}
