package com.norvalia.model;

/**
 * One ledger line: its id, amount, type (credit or debit), the balance after it and its date.
 */
public class LedgerEntry {
    /**
     * value is the balance after this line. Like amount and type, it is kept as text and is null
     * until set.
     */
    private String id, amount, type, value, date;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
