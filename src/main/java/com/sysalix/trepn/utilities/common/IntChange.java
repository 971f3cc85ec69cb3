/*
 * Records an int preference value for a key and whether the key was absent beforehand.
 */
package com.sysalix.trepn.utilities.common;

class IntChange extends Change {
   private final int value;

   public IntChange(PreferencesEditor owner, String key, int value, boolean isNew){
      super(owner, key, ValueType.INT, isNew);
      this.value = value;
   }
   
   public int getValue() {
      return value;
   }
}
