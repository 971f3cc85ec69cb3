/*
 * Base record of one preference key's earlier state, holding the key, its value type and isNew,
 * which is true when the key was not stored before.
 */
package com.sysalix.trepn.utilities.common;

abstract class Change {
   final PreferencesEditor owner;
   private final String key;
   private final ValueType type;
   private final boolean isNew;
   
   public Change(PreferencesEditor owner, String key, ValueType type, boolean isNew){
      this.owner = owner;
      this.key = key;
      this.type = type;
      this.isNew = isNew;
   }
   
   public boolean isNew() { 
      return isNew;
   }
   
   public String getKey() {
      return key;
   }
   
   public ValueType getType() {
      return type;
   }
}
