/*
 * Holds one service of the service list as six strings with plain getters and setters;
 * ServiceListFetcher fills each field from the JSON key it was given.
 */
package com.norvalia.model;

/**
 * One service of the service list.
 */
public class ServiceEntry {
    /**
     * Ids are kept as text, not numbers, and each field is null until set.
     */
    private String serviceId, serviceName, smsCode, serviceType, serviceMode, operatorId;

    public String getServiceId() { return serviceId; }
    public void setServiceId(String value) { serviceId = value; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String value) { serviceName = value; }
    public String getSmsCode() { return smsCode; }
    public void setSmsCode(String value) { smsCode = value; }
    public String getServiceType() { return serviceType; }
    public void setServiceType(String value) { serviceType = value; }
    public String getServiceMode() { return serviceMode; }
    public void setServiceMode(String value) { serviceMode = value; }
    public String getOperatorId() { return operatorId; }
    public void setOperatorId(String value) { operatorId = value; }
}
