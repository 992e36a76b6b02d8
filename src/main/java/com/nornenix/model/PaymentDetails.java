/*
 * Mutable record of one payment's status, numbers, amount, date and related text, all held as
 * strings, with paired getters and setters and no other logic. Every field starts as "", so
 * getters do not return null unless a setter stores null.
 */
package com.nornenix.model;

public final class PaymentDetails {
   private String recordId = "";
   private String status = "";
   private String mobileNo = "";
   private String operator = "";
   /**
    * Kept as text, so any arithmetic needs the caller to parse it; "" means the amount is unset.
    */
   private String amount = "";
   private String date = "";
   private String bankRef = "";
   private String code = "";
   private String name = "";
   private String type = "";
   private String cardNo = "";
   private String message = "";

   public final String getRecordId() {
      return this.recordId;
   }

   /**
    * Setters store the value unchanged, with no trimming or format checks.
    */
   public final void setRecordId(String recordId) {
      this.recordId = recordId;
   }

   public final String getStatus() {
      return this.status;
   }

   public final void setStatus(String status) {
      this.status = status;
   }

   public final String getMobileNo() {
      return this.mobileNo;
   }

   public final void setMobileNo(String mobileNo) {
      this.mobileNo = mobileNo;
   }

   public final String getOperator() {
      return this.operator;
   }

   public final void setOperator(String operator) {
      this.operator = operator;
   }

   public final String getAmount() {
      return this.amount;
   }

   public final void setAmount(String amount) {
      this.amount = amount;
   }

   public final String getDate() {
      return this.date;
   }

   public final void setDate(String date) {
      this.date = date;
   }

   public final String getBankRef() {
      return this.bankRef;
   }

   public final void setBankRef(String bankRef) {
      this.bankRef = bankRef;
   }

   public final String getCode() {
      return this.code;
   }

   public final void setCode(String code) {
      this.code = code;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final String getType() {
      return this.type;
   }

   public final void setType(String type) {
      this.type = type;
   }

   public final String getCardNo() {
      return this.cardNo;
   }

   public final void setCardNo(String cardNo) {
      this.cardNo = cardNo;
   }

   public final String getMessage() {
      return this.message;
   }

   public final void setMessage(String message) {
      this.message = message;
   }
}
