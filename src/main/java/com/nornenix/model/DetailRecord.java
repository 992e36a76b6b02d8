/*
 * Mutable row of account, transaction and service details, with getters and setters and no other
 * logic. Every String field starts as "", so a fresh record never returns null, though any setter
 * may store null. count starts at 0. The class is final and has only the implicit no-argument
 * constructor, so it is filled one field at a time after creation.
 */
package com.nornenix.model;

public final class DetailRecord {
   /**
    * The empty defaults let callers compare or concatenate without a null check, until a setter
    * stores null.
    */
   private String accountNo = "";
   private String ifsc = "";
   private String customerName = "";
   private String mobileNo = "";
   private String trnId = "";
   private String txnDate = "";
   private String amount = "";
   private String status = "";
   private String statusMsg = "";
   private String serviceCode = "";
   private String serviceName = "";
   private String refNo = "";
   private String cardNo = "";
   private String bankName = "";
   /**
    * The only numeric field; it is 0 unless setCount is called.
    */
   private int count;
   private String remarks = "";
   private String extra = "";

   public final String getAccountNo() {
      return this.accountNo;
   }

   /**
    * Stores the given value as is, with no trimming or validation; every setter in this class does
    * the same.
    */
   public final void setAccountNo(String accountNo) {
      this.accountNo = accountNo;
   }

   public final String getIfsc() {
      return this.ifsc;
   }

   public final void setIfsc(String ifsc) {
      this.ifsc = ifsc;
   }

   public final String getMobileNo() {
      return this.mobileNo;
   }

   public final void setMobileNo(String mobileNo) {
      this.mobileNo = mobileNo;
   }

   public final String getTrnId() {
      return this.trnId;
   }

   public final void setTrnId(String trnId) {
      this.trnId = trnId;
   }

   public final String getAmount() {
      return this.amount;
   }

   public final void setAmount(String amount) {
      this.amount = amount;
   }

   public final String getTxnDate() {
      return this.txnDate;
   }

   public final void setTxnDate(String txnDate) {
      this.txnDate = txnDate;
   }

   public final String getStatus() {
      return this.status;
   }

   public final void setStatus(String status) {
      this.status = status;
   }

   public final String getStatusMsg() {
      return this.statusMsg;
   }

   public final void setStatusMsg(String statusMsg) {
      this.statusMsg = statusMsg;
   }

   public final String getServiceCode() {
      return this.serviceCode;
   }

   public final void setServiceCode(String serviceCode) {
      this.serviceCode = serviceCode;
   }

   public final String getServiceName() {
      return this.serviceName;
   }

   public final void setServiceName(String serviceName) {
      this.serviceName = serviceName;
   }

   public final String getRefNo() {
      return this.refNo;
   }

   public final void setRefNo(String refNo) {
      this.refNo = refNo;
   }

   public final String getCardNo() {
      return this.cardNo;
   }

   public final void setCardNo(String cardNo) {
      this.cardNo = cardNo;
   }

   public final String getBankName() {
      return this.bankName;
   }

   public final void setBankName(String bankName) {
      this.bankName = bankName;
   }

   public final int getCount() {
      return this.count;
   }

   /**
    * There is no range check, so negative values are kept.
    */
   public final void setCount(int count) {
      this.count = count;
   }

   public final String getCustomerName() {
      return this.customerName;
   }

   public final void setCustomerName(String customerName) {
      this.customerName = customerName;
   }

   public final String getRemarks() {
      return this.remarks;
   }

   public final void setRemarks(String remarks) {
      this.remarks = remarks;
   }

   public final String getExtra() {
      return this.extra;
   }

   public final void setExtra(String extra) {
      this.extra = extra;
   }
}
