/*
 * Mutable holder for text, a code, a bank name, a flag and three ints, with getters and setters
 * only. Unlike most of the other models, its strings start as null, enabled starts as false and
 * the ints start at 0.
 */
package com.nornenix.model;

public final class ReceiptInfo {
   private String text;
   private String code;
   private String bankName;
   /**
    * Stays false until setEnabled(true) is called.
    */
   private boolean enabled;
   private int index;
   /**
    * position and index are separate fields; setting one never changes the other.
    */
   private int position;
   private int count;

   public final int getPosition() {
      return this.position;
   }

   public final void setPosition(int position) {
      this.position = position;
   }

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final String getCode() {
      return this.code;
   }

   public final void setCode(String code) {
      this.code = code;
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

   public final void setCount(int count) {
      this.count = count;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final int getIndex() {
      return this.index;
   }

   public final void setIndex(int index) {
      this.index = index;
   }
}
