package com.norvalia.model;

/**
 * One row of the registration lists: a pattern, a group or a scheme. Patterns and groups hold an
 * id and a name; the scheme loader fills name and code from the keys it is given.
 */
public class ListItem {
    /**
     * Fields start empty, not null, so getters return null only after a setter is given null.
     */
    private String id = "", name = "", code = "";

    /**
     * Pattern and group ids share one field, so an item holds one or the other.
     */
    public String getPatternId() { return id; }
    public String getGroupId() { return id; }
    /** The scheme loader keeps the scheme id under name (its first key, SCMID). */
    public String getSchemeId() { return name; }
    public String getName() { return name; }
    public String getCode() { return code; }
    public void setId(String value) { id = value; }
    public void setName(String value) { name = value; }
    public void setCode(String value) { code = value; }
    public void setGroupId(String value) { id = value; }
    public void setGroupName(String value) { name = value; }

    /** What a spinner row shows by default. */
    @Override
    public String toString() { return name; }
}
