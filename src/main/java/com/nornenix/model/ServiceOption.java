/*
 * Mutable id and label pair; ItemArrayAdapter shows its label as a list row, and label starts as
 * "".
 */
package com.nornenix.model;

public final class ServiceOption {
   private int id;
   private String label = "";

   public final int getId() {
      return this.id;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final String getLabel() {
      return this.label;
   }

   public final void setLabel(String label) {
      this.label = label;
   }
}
