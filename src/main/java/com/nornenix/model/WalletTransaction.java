/*
 * A plain holder for one report row: eleven string fields, each with a getter and a setter, with
 * no checks or logic.
 */
package com.nornenix.model;

/**
 * One row of the wallet transfer and fund settlement reports.
 */
public class WalletTransaction {
    /**
     * Every value is a String, including the date, amount and charge, so a caller doing arithmetic
     * must parse them first. Fields that are never set stay null.
     */
    private String transactionId, date, mobileNo, amount, bankName, status, message, bankRef, transactionMode,
            charge, ifsc;

    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String value) { transactionId = value; }
    public String getDate() { return date; }
    public void setDate(String value) { date = value; }
    public String getMobileNo() { return mobileNo; }
    public void setMobileNo(String value) { mobileNo = value; }
    public String getAmount() { return amount; }
    public void setAmount(String value) { amount = value; }
    public String getBankName() { return bankName; }
    public void setBankName(String value) { bankName = value; }
    public String getStatus() { return status; }
    public void setStatus(String value) { status = value; }
    public String getMessage() { return message; }
    public void setMessage(String value) { message = value; }
    public String getBankRef() { return bankRef; }
    public void setBankRef(String value) { bankRef = value; }
    public String getTransactionMode() { return transactionMode; }
    public void setTransactionMode(String value) { transactionMode = value; }
    public String getCharge() { return charge; }
    public void setCharge(String value) { charge = value; }
    public String getIfsc() { return ifsc; }
    public void setIfsc(String value) { ifsc = value; }
}
