/*
 * Holds one recent transaction as ten strings and one int, each with its own getter and setter;
 * values go in and come out unchanged, with no parsing or checks.
 */
package com.norvalia.beans;

/**
 * One recent transaction with its status.
 */
public class TrnStatusItem {
    /**
     * Timestamp and amount are kept as text, so ordering or totals need parsing first; every
     * string is null until set.
     */
    private String operatorName, serviceName, statusMessage, orderId, timestamp, amount, serviceType,
            serviceLabel, serviceId, imageSuffix;
    /**
     * Kept apart from imageSuffix: this int reads 0 until set and the suffix reads null, and
     * nothing here derives one from the other.
     */
    private int imageResId;

    public String getOperatorName() { return operatorName; }
    public void setOperatorName(String value) { operatorName = value; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String value) { serviceName = value; }
    public String getStatusMessage() { return statusMessage; }
    public void setStatusMessage(String value) { statusMessage = value; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String value) { orderId = value; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String value) { timestamp = value; }
    public String getAmount() { return amount; }
    public void setAmount(String value) { amount = value; }
    public String getServiceType() { return serviceType; }
    public void setServiceType(String value) { serviceType = value; }
    public String getServiceLabel() { return serviceLabel; }
    public void setServiceLabel(String value) { serviceLabel = value; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String value) { serviceId = value; }
    public String getImageSuffix() { return imageSuffix; }
    public void setImageSuffix(String value) { imageSuffix = value; }
    public int getImageResId() { return imageResId; }
    public void setImageResId(int value) { imageResId = value; }
}
