/*
 * Records a String preference value for a key and whether the key was absent beforehand.
 */
package com.sysalix.trepn.utilities.common;

class StringChange extends Change {
   private final String value;

   public StringChange(PreferencesEditor owner, String key, String value, boolean isNew){
      super(owner, key, ValueType.STRING, isNew);
      this.value = value;
   }
   
   public String getValue() {
      return value;
   }
}
