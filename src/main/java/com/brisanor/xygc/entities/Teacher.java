/*
 * Holds one teacher's profile as Strings: id, name, title, resume, domain and a photo. The
 * five-argument constructor leaves photo_col null, and only setPhoto_col fills it.
 */
package com.brisanor.xygc.entities;

import java.io.Serializable;

/**
 * No equals or hashCode is defined, so two Teacher objects with the same id are still unequal.
 */
public class Teacher implements Serializable {
    private String id;
    private String name_col;
    private String title_col;
    private String resume_col;
    private String domain_col;
    private String photo_col;

    public Teacher() {
    }

    public Teacher(String id, String name_col, String title_col, String resume_col, String domain_col) {
        this.id = id;
        this.name_col = name_col;
        this.title_col = title_col;
        this.resume_col = resume_col;
        this.domain_col = domain_col;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName_col() {
        return name_col;
    }

    public void setName_col(String name_col) {
        this.name_col = name_col;
    }

    public String getTitle_col() {
        return title_col;
    }

    public void setTitle_col(String title_col) {
        this.title_col = title_col;
    }

    public String getResume_col() {
        return resume_col;
    }

    public void setResume_col(String resume_col) {
        this.resume_col = resume_col;
    }

    public String getDomain_col() {
        return domain_col;
    }

    public void setDomain_col(String domain_col) {
        this.domain_col = domain_col;
    }

    /**
     * Prints every field except photo_col, so the output looks the same whether or not a photo is
     * set.
     */
    @Override
    public String toString() {
        return "Teacher{" +
                "id='" + id + '\'' +
                ", name_col='" + name_col + '\'' +
                ", title_col='" + title_col + '\'' +
                ", resume_col='" + resume_col + '\'' +
                ", domain_col='" + domain_col + '\'' +
                '}';
    }

    public String getPhoto_col() {
        return photo_col;
    }

    public void setPhoto_col(String photo_col) {
        this.photo_col = photo_col;
    }
}
