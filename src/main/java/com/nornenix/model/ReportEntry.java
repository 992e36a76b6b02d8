/*
 * Mutable row for one transaction report, which CardReportAdapter reads field by field when it
 * fills a card. Every String starts as "", so an unset field shows as blank text. The adapter
 * compares status without regard to case to choose the status colour.
 */
package com.nornenix.model;

public final class ReportEntry {
   private String trnId = "";
   private String trnDate = "";
   private String mobileNo = "";
   private String cardNo = "";
   /**
    * Kept as text; CardReportAdapter puts "Rs : " in front of it when it is shown.
    */
   private String amount = "";
   private String cardType = "";
   private String bankRefNo = "";
   private String bankName = "";
   /**
    * CardReportAdapter gives PENDING, SUCCESS, FAILED, Hold, Refunded and Under Queue their own
    * colours; other values get no colour change.
    */
   private String status = "";
   private String statusMsg = "";

   public final String getTrnId() {
      return this.trnId;
   }

   public final void setTrnId(String trnId) {
      this.trnId = trnId;
   }

   public final String getTrnDate() {
      return this.trnDate;
   }

   public final void setTrnDate(String trnDate) {
      this.trnDate = trnDate;
   }

   public final String getMobileNo() {
      return this.mobileNo;
   }

   public final void setMobileNo(String mobileNo) {
      this.mobileNo = mobileNo;
   }

   public final String getCardNo() {
      return this.cardNo;
   }

   public final void setCardNo(String cardNo) {
      this.cardNo = cardNo;
   }

   public final String getAmount() {
      return this.amount;
   }

   public final void setAmount(String amount) {
      this.amount = amount;
   }

   public final String getCardType() {
      return this.cardType;
   }

   public final void setCardType(String cardType) {
      this.cardType = cardType;
   }

   public final String getBankRefNo() {
      return this.bankRefNo;
   }

   public final void setBankRefNo(String bankRefNo) {
      this.bankRefNo = bankRefNo;
   }

   public final String getBankName() {
      return this.bankName;
   }

   public final void setBankName(String bankName) {
      this.bankName = bankName;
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
}
