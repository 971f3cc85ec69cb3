/*
 * Records a float preference value for a key and whether the key was absent beforehand.
 */
package com.sysalix.trepn.utilities.common;

class FloatChange extends Change {
   private final float value;

   public FloatChange(PreferencesEditor owner, String key, float value, boolean isNew){
      super(owner, key, ValueType.FLOAT, isNew);
      this.value = value;
   }
   
   public float getValue() {
      return value;
   }
}
