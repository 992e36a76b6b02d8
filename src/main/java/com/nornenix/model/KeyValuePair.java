/*
 * Mutable key and value pair of strings; both stay null until set, with no validation or equality
 * logic.
 */
package com.nornenix.model;

public final class KeyValuePair {
   private String key;
   private String value;

   public final String getKey() {
      return this.key;
   }

   public final void setKey(String key) {
      this.key = key;
   }

   public final String getValue() {
      return this.value;
   }

   public final void setValue(String value) {
      this.value = value;
   }
}
