/*
 * Holds one message between a user and a teacher, identified by userId and teacherId, with its
 * text, date, type and a check flag. It also carries display fields for both sides: nicknames, the
 * teacher name and photos. The seven-argument constructor sets only the core fields, so the four
 * display fields are filled solely through their setters, and toString leaves them out.
 */
package com.brisanor.xygc.entities;

import java.io.Serializable;

public class ProblemMessage implements Serializable {
    private String id;
    private String teacherId;
    private String userId;
    private String nickname_col;
    private String teacherName_col;
    private String photo_col;
    private String teacherPhoto_col;
    private String content_col;
    private String date_col;
    private String type_col;
    /**
     * isCheck_col is a Boolean wrapper, so it can be null. Unboxing it as a boolean, as in if
     * (msg.getIsCheck_col()), throws NullPointerException when it was never set, for example after
     * the no-argument constructor.
     */
    private Boolean isCheck_col;

    public ProblemMessage() {
    }

    /**
     * The first six parameters are Strings in the order id, teacherId, userId, content, date,
     * type, followed by the flag. A null passed for isCheck_col is accepted and stored as is.
     */
    public ProblemMessage(String id, String teacherId, String userId, String content_col, String date_col, String type_col, Boolean isCheck_col) {
        this.id = id;
        this.teacherId = teacherId;
        this.userId = userId;
        this.content_col = content_col;
        this.date_col = date_col;
        this.type_col = type_col;
        this.isCheck_col = isCheck_col;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getType_col() {
        return type_col;
    }

    public void setType_col(String type_col) {
        this.type_col = type_col;
    }

    public Boolean getIsCheck_col() {
        return isCheck_col;
    }

    public void setIsCheck_col(Boolean isCheck_col) {
        this.isCheck_col = isCheck_col;
    }

    /**
     * Prints only the seven constructor fields. nickname_col, teacherName_col, photo_col and
     * teacherPhoto_col never appear in the output, even when they are set.
     */
    @Override
    public String toString() {
        return "ProblemMessage{" +
                "id='" + id + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", userId='" + userId + '\'' +
                ", content_col='" + content_col + '\'' +
                ", date_col='" + date_col + '\'' +
                ", type_col='" + type_col + '\'' +
                ", isCheck_col=" + isCheck_col +
                '}';
    }

    public String getNickname_col() {
        return nickname_col;
    }

    public void setNickname_col(String nickname_col) {
        this.nickname_col = nickname_col;
    }

    public String getPhoto_col() {
        return photo_col;
    }

    public void setPhoto_col(String photo_col) {
        this.photo_col = photo_col;
    }

    public String getTeacherName_col() {
        return teacherName_col;
    }

    public void setTeacherName_col(String teacherName_col) {
        this.teacherName_col = teacherName_col;
    }

    public String getTeacherPhoto_col() {
        return teacherPhoto_col;
    }

    public void setTeacherPhoto_col(String teacherPhoto_col) {
        this.teacherPhoto_col = teacherPhoto_col;
    }
}
