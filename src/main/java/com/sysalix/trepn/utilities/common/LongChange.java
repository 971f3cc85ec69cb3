/*
 * Records a long preference value for a key and whether the key was absent beforehand.
 */
package com.sysalix.trepn.utilities.common;

class LongChange extends Change {
   private final long value;

   public LongChange(PreferencesEditor owner, String key, long value, boolean isNew){
      super(owner, key, ValueType.LONG, isNew);
      this.value = value;
   }
   
   public long getValue() {
      return value;
   }
}
