/*
 * Plain holder for one down-line member: eight strings, each with its own getter and setter,
 * stored and returned unchanged with no checks.
 */
package com.norvalia.model;

/**
 * One down-line member as the member list delivers it.
 */
public class MemberEntry {
    /**
     * Every field, status and phone included, is text and starts as null until its setter runs;
     * nothing checks formats or duplicates.
     */
    private String id, email, name, code, status, address, phone, extra;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
