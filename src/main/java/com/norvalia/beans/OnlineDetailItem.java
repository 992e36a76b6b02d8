/*
 * Plain holder for one online detail row: twelve string fields and one int, each reached through
 * its own getter and setter, with no parsing or checks between them. Whatever fills it decides
 * what each string holds.
 */
package com.norvalia.beans;

/**
 * One line of the online detail list, with the icon of its operator.
 */
public class OnlineDetailItem {
    /**
     * All twelve values are kept as strings, amount and rate included, so any sums or comparisons
     * must parse them first; a field that was never set is null.
     */
    private String code, amount, date, status, type, name, detail, rate, priority, priorityCode, rtdp, rtdr;
    /**
     * An int, so it reads 0 rather than null until setIconId is called.
     */
    private int iconId;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getPriorityCode() { return priorityCode; }
    public void setPriorityCode(String priorityCode) { this.priorityCode = priorityCode; }
    public String getRtdp() { return rtdp; }
    public void setRtdp(String rtdp) { this.rtdp = rtdp; }
    public String getRtdr() { return rtdr; }
    public void setRtdr(String rtdr) { this.rtdr = rtdr; }
    public int getIconId() { return iconId; }
    public void setIconId(int iconId) { this.iconId = iconId; }
}
