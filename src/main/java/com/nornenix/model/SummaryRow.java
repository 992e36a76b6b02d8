/*
 * Mutable row of seven string fields such as code, name, type, value and label, with getters and
 * setters and no other logic. Every field starts as "", so getters return text rather than null
 * unless a setter stores null.
 */
package com.nornenix.model;

public final class SummaryRow {
   private String code = "";
   private String name = "";
   private String type = "";
   private String value = "";
   private String label = "";
   private String remarks = "";
   private String extra = "";

   public final String getLabel() {
      return this.label;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   /**
    * value is text like the other fields and is never parsed here.
    */
   public final String getValue() {
      return this.value;
   }

   public final void setValue(String value) {
      this.value = value;
   }

   public final String getType() {
      return this.type;
   }

   public final void setType(String type) {
      this.type = type;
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

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final String getCode() {
      return this.code;
   }

   public final void setCode(String code) {
      this.code = code;
   }
}
