/*
 * Records a boolean preference value for a key and whether the key was absent beforehand.
 */
package com.sysalix.trepn.utilities.common;

class BooleanChange extends Change {
   private final boolean value;

   public BooleanChange(PreferencesEditor owner, String key, boolean value, boolean isNew){
      super(owner, key, ValueType.BOOLEAN, isNew);
      this.value = value;
   }
   
   public boolean getValue() {
      return value;
   }
}
