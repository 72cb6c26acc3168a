/*
 * Holds a flat view of a teacher account. It combines login and personal fields (password, gender,
 * birthday, photo, nickname, telephone) with teacher-prefixed copies of the profile fields that
 * Teacher keeps as name_col, title_col, resume_col and domain_col. Nothing links these copies to a
 * Teacher instance, so changing one leaves the other as it was. With no constructor declared, only
 * the implicit no-argument one exists, so every field starts null and is filled through setters.
 */
package com.brisanor.xygc.entities;

import java.io.Serializable;

public class TeacherInfo implements Serializable {
    private String id;
    private String teacherId;
    private String password_col;
    private String gender_col;
    /**
     * birthday_col and tel_col are plain Strings, so no date or number format is enforced; any
     * text passed to their setters is stored unchanged.
     */
    private String birthday_col;
    private String photo_col;
    private String nickname_col;
    private String tel_col;
    /**
     * These four fields parallel Teacher's name_col, title_col, resume_col and domain_col but are
     * set independently of them.
     */
    private String teacherName_col;
    private String teacherTitle_col;
    private String teacherResume_col;
    private String teacherDomain_col;

    /**
     * Writes all twelve fields in declaration order, each wrapped in single quotes. A null field
     * therefore prints as 'null' and cannot be told apart from the four-letter text null.
     */
    @Override
    public String toString() {
        return "TeacherInfo{" +
                "id='" + id + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", password_col='" + password_col + '\'' +
                ", gender_col='" + gender_col + '\'' +
                ", birthday_col='" + birthday_col + '\'' +
                ", photo_col='" + photo_col + '\'' +
                ", nickname_col='" + nickname_col + '\'' +
                ", tel_col='" + tel_col + '\'' +
                ", teacherName_col='" + teacherName_col + '\'' +
                ", teacherTitle_col='" + teacherTitle_col + '\'' +
                ", teacherResume_col='" + teacherResume_col + '\'' +
                ", teacherDomain_col='" + teacherDomain_col + '\'' +
                '}';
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

    public String getPassword_col() {
        return password_col;
    }

    public void setPassword_col(String password_col) {
        this.password_col = password_col;
    }

    public String getGender_col() {
        return gender_col;
    }

    public void setGender_col(String gender_col) {
        this.gender_col = gender_col;
    }

    public String getBirthday_col() {
        return birthday_col;
    }

    public void setBirthday_col(String birthday_col) {
        this.birthday_col = birthday_col;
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

    public String getTel_col() {
        return tel_col;
    }

    public void setTel_col(String tel_col) {
        this.tel_col = tel_col;
    }

    public String getTeacherName_col() {
        return teacherName_col;
    }

    public void setTeacherName_col(String teacherName_col) {
        this.teacherName_col = teacherName_col;
    }

    public String getTeacherTitle_col() {
        return teacherTitle_col;
    }

    public void setTeacherTitle_col(String teacherTitle_col) {
        this.teacherTitle_col = teacherTitle_col;
    }

    public String getTeacherResume_col() {
        return teacherResume_col;
    }

    public void setTeacherResume_col(String teacherResume_col) {
        this.teacherResume_col = teacherResume_col;
    }

    public String getTeacherDomain_col() {
        return teacherDomain_col;
    }

    public void setTeacherDomain_col(String teacherDomain_col) {
        this.teacherDomain_col = teacherDomain_col;
    }
}
