/*
 * Carries one complaint status record as six plain strings, each with a getter and a setter;
 * nothing is parsed, checked or converted on the way in or out.
 */
package com.norvalia.beans;

/**
 * One complaint and its status: code, name, value, detail, text and the reply to it.
 */
public class CmpStatusItem {
    /**
     * Each field stays null until its setter is called, so code that reads these values must allow
     * for null.
     */
    private String code, name, value, detail, text, reply;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getReply() { return reply; }
    public void setReply(String reply) { this.reply = reply; }
}
