/*
 * Holds one user account as Strings: id, credentials, personal details, school data and the id of
 * an associated teacher. The nine-argument constructor fills every field except teacherId and
 * nickname_col, which only their setters fill. toString also leaves those two fields out.
 */
package com.brisanor.xygc.entities;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    /**
     * Only a plain id String: nothing here looks up the matching Teacher, and it stays null until
     * setTeacherId is called.
     */
    private String teacherId;
    private String nickname_col;
    private String password_col;
    private String birthday_col;
    private String photo_col;
    private String tel_col;
    private String grade_col;
    private String gender_col;
    private String addr_col;
    private String school_col;

    /**
     * Leaves all eleven fields null.
     */
    public User() {
    }

    /**
     * The nine String parameters follow the order id, password, birthday, photo, tel, grade,
     * gender, addr, school. This differs from the field order, where teacherId and nickname_col
     * sit between id and password, so arguments are easy to misplace and still compile.
     */
    public User(String id, String password_col, String birthday_col, String photo_col, String tel_col, String grade_col, String gender_col, String addr_col, String school_col) {
        this.id = id;
        this.password_col = password_col;
        this.birthday_col = birthday_col;
        this.photo_col = photo_col;
        this.tel_col = tel_col;
        this.grade_col = grade_col;
        this.gender_col = gender_col;
        this.addr_col = addr_col;
        this.school_col = school_col;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword_col() {
        return password_col;
    }

    public void setPassword_col(String password_col) {
        this.password_col = password_col;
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

    public String getTel_col() {
        return tel_col;
    }

    public void setTel_col(String tel_col) {
        this.tel_col = tel_col;
    }

    public String getGrade_col() {
        return grade_col;
    }

    public void setGrade_col(String grade_col) {
        this.grade_col = grade_col;
    }

    public String getGender_col() {
        return gender_col;
    }

    public void setGender_col(String gender_col) {
        this.gender_col = gender_col;
    }

    public String getAddr_col() {
        return addr_col;
    }

    public void setAddr_col(String addr_col) {
        this.addr_col = addr_col;
    }

    public String getSchool_col() {
        return school_col;
    }

    public void setSchool_col(String school_col) {
        this.school_col = school_col;
    }

    /**
     * birthday_col is printed without quotes, unlike the other fields, so a null birthday shows as
     * birthday_col=null while a null photo shows as photo_col='null'. teacherId and nickname_col
     * are not printed at all.
     */
    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", password_col='" + password_col + '\'' +
                ", birthday_col=" + birthday_col +
                ", photo_col='" + photo_col + '\'' +
                ", tel_col='" + tel_col + '\'' +
                ", grade_col='" + grade_col + '\'' +
                ", gender_col='" + gender_col + '\'' +
                ", addr_col='" + addr_col + '\'' +
                ", school_col='" + school_col + '\'' +
                '}';
    }

    public String getNickname_col() {
        return nickname_col;
    }

    public void setNickname_col(String nickname_col) {
        this.nickname_col = nickname_col;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
