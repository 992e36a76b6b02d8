/*
 * Mutable pair of an int id and a name; id starts at 0 and name stays null until set.
 */
package com.nornenix.model;

public final class LookupEntry {
   private int id;
   private String name;

   public final int getId() {
      return this.id;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }
}
