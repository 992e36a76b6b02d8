package com.nornenix;

/**
 * One complaint description choice of a biller.
 */
public class Biller {
    /**
     * Both fields stay null until set, and the getters return them unchanged.
     */
    private String id, name;

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public String getName() { return name; }
    public void setName(String value) { name = value; }
}
