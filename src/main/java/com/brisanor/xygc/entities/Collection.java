/*
 * Holds one record that links a user id to an object id, tagged by type_col, with an optional
 * date. The four-argument constructor fills every field except date_col, which only setDate_col
 * sets.
 */
package com.brisanor.xygc.entities;

import java.io.Serializable;

/**
 * No equals or hashCode is defined, so two instances with identical fields are still unequal and
 * stay separate entries in a HashSet.
 */
public class Collection implements Serializable {
    private String id;
    private String userId;
    private String objId;
    private String type_col;
    private String date_col;

    public Collection() {
    }

    public Collection(String id, String userId, String objId, String type_col) {
        this.id = id;
        this.userId = userId;
        this.objId = objId;
        this.type_col = type_col;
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

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getType_col() {
        return type_col;
    }

    public void setType_col(String type_col) {
        this.type_col = type_col;
    }

    /**
     * Leaves out date_col, so two instances that differ only in their date print the same.
     */
    @Override
    public String toString() {
        return "Collection{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", objId='" + objId + '\'' +
                ", type_col='" + type_col + '\'' +
                '}';
    }

    public String getDate_col() {
        return date_col;
    }

    public void setDate_col(String date_col) {
        this.date_col = date_col;
    }

}
