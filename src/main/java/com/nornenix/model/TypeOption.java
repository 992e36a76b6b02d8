/*
 * Mutable id and label pair; id starts at 0 and label at "" until set.
 */
package com.nornenix.model;

public final class TypeOption {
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
