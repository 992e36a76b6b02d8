/*
 * Holds one topup record as ten strings with plain getters and setters; the same type serves sent
 * and received topups, with separate fields for the received amount and commission. Nothing is
 * parsed or checked.
 */
package com.norvalia.data;

/**
 * One topup, sent or received: the member, its date, type, amounts and service type.
 */
public class TopupItem {
    /**
     * Amounts and commissions, sent and received, are all text, so arithmetic needs parsing first;
     * each field is null until set, and a record may leave the sent or the received pair unset.
     */
    private String name, code, description, date, type, amount, commission, receivedAmount, receivedCommission, serviceType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCommission() { return commission; }
    public void setCommission(String commission) { this.commission = commission; }
    public String getReceivedAmount() { return receivedAmount; }
    public void setReceivedAmount(String receivedAmount) { this.receivedAmount = receivedAmount; }
    public String getReceivedCommission() { return receivedCommission; }
    public void setReceivedCommission(String receivedCommission) { this.receivedCommission = receivedCommission; }
    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
}
