package com.brisanor.xygc.model;

/**
 * Not Serializable, so writing it with Java serialization throws
 * NotSerializableException. mid is an int and reads 0 when unset.
 */
public class MenuOption{
    private String title;
    private String icn;
    private int mid;

    public MenuOption() {
    }

    public MenuOption(String title, String icn, int mid) {
        this.title = title;
        this.icn = icn;
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcn() {
        return icn;
    }

    public void setIcn(String icn) {
        this.icn = icn;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }
}
