/*
 * Holds one member's outstanding record as eight strings with plain getters and setters; values
 * pass through unchanged.
 */
package com.norvalia.model;

/**
 * One member's outstanding: name, code, date, amount, type, reference, note and balance.
 */
public class OutstandingEntry {
    /**
     * Amount and balance are kept as text, so totals need parsing first; each field is null until
     * set, and type is whatever string the filler gives, with no fixed set checked here.
     */
    private String name, code, date, amount, type, ref, note, balance;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRef() { return ref; }
    public void setRef(String ref) { this.ref = ref; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
