/*
 * Carries one voucher as seven strings, each with a plain getter and setter; nothing is parsed or
 * checked, so date, time and amount stay text exactly as delivered.
 */
package com.norvalia.beans;

/**
 * One voucher: code, name, date, status, time, amount and reference.
 */
public class VoucherItem {
    /**
     * Date and time live in separate fields, so sorting by moment needs both of them; every field
     * is null until its setter runs, and amount needs parsing before any arithmetic.
     */
    private String voucherCode, voucherName, voucherDate, voucherStatus, voucherTime, amount, voucherRef;

    public String getVoucherCode() { return voucherCode; }
    public void setVoucherCode(String voucherCode) { this.voucherCode = voucherCode; }
    public String getVoucherName() { return voucherName; }
    public void setVoucherName(String voucherName) { this.voucherName = voucherName; }
    public String getVoucherDate() { return voucherDate; }
    public void setVoucherDate(String voucherDate) { this.voucherDate = voucherDate; }
    public String getVoucherStatus() { return voucherStatus; }
    public void setVoucherStatus(String voucherStatus) { this.voucherStatus = voucherStatus; }
    public String getVoucherTime() { return voucherTime; }
    public void setVoucherTime(String voucherTime) { this.voucherTime = voucherTime; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getVoucherRef() { return voucherRef; }
    public void setVoucherRef(String voucherRef) { this.voucherRef = voucherRef; }
}
