/*
 * Wraps a SharedPreferences editor so that each put is written and applied at once, while the
 * first put of each key records what was stored before. applyChanges later replays those records.
 * Keys that did not exist are removed, the rest get their earlier value back, and the batch is
 * then applied. Only the five typed put methods record anything; remove, clear and string sets
 * leave the record as it is.
 */
package com.sysalix.trepn.utilities.common;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/** Recording changes to preferences */
public class PreferencesEditor implements Editor {

   /**
    * Key to first recorded Change. A later put of the same key keeps the first entry, so the entry
    * holds the value from before this wrapper's first write.
    */
   private final HashMap changes = new HashMap<>();
   final SharedPreferences preferences;
   final Editor editor;
   
   public PreferencesEditor(SharedPreferences preferences) {
      this.preferences = preferences;
      this.editor = preferences.edit();
   }
   
   /**
    * Restores each recorded key to its state before its first put. Entries stay in the map
    * afterwards, so a second call writes the same values again.
    */
   public void applyChanges(){
      for (Change change : (Collection<Change>) changes.values()){
         // For example, putInt("x", 5) on a missing key records isNew as true, so the replay
         // removes x.
         if (change.isNew()){
            editor.remove(change.getKey());
         } else {
            // The type selects the cast, which matches because each subclass passes its own
            // ValueType to Change.
            switch (change.getType()) {
               case BOOLEAN: {
                  editor.putBoolean(change.getKey(), ((BooleanChange)change).getValue());
                  break;
               }
               case FLOAT: {
                  editor.putFloat(change.getKey(), ((FloatChange)change).getValue());
                  break;
               }
               case INT: {
                  editor.putInt(change.getKey(), ((IntChange)change).getValue());
                  break;
               }
               case LONG: {
                  editor.putLong(change.getKey(), ((LongChange)change).getValue());
                  break;
               }
               case STRING: {
                  editor.putString(change.getKey(), ((StringChange)change).getValue());
                  break;
               }
               default: {
                  break;
               }
            }
         }
      }
      editor.apply();
   }
   
   @Override
   public void apply() {
      editor.apply();
   }

   @Override
   public Editor clear() {
      return editor.clear();
   }

   @Override
   public boolean commit() {
      return editor.commit();
   }

   @Override
   public Editor putBoolean(String key, boolean value) {
      Editor result = editor.putBoolean(key, value);
      if (!changes.containsKey(key)){
         // Reads preferences before apply runs, so the old value is captured. When the key is
         // missing, the new value only fills the default, and isNew marks the key for removal.
         changes.put(key, new BooleanChange(this, key, preferences.getBoolean(key, value), !preferences.contains(key)));
      }
      // Each put is applied immediately, so readers see it without the caller's own apply or
      // commit.
      result.apply();
      return result;
   }

   @Override
   public Editor putFloat(String key, float value) {
      Editor result = editor.putFloat(key, value);
      if (!changes.containsKey(key)){
         changes.put(key, new FloatChange(this, key, preferences.getFloat(key, value), !preferences.contains(key)));
      }
      result.apply();
      return result;
   }

   @Override
   public Editor putInt(String key, int value) {
      Editor result = editor.putInt(key, value);
      if (!changes.containsKey(key)){
         changes.put(key, new IntChange(this, key, preferences.getInt(key, value), !preferences.contains(key)));
      }
      result.apply();
      return result;
   }

   @Override
   public Editor putLong(String key, long value) {
      Editor result = editor.putLong(key, value);
      if (!changes.containsKey(key)){
         changes.put(key, new LongChange(this, key, preferences.getLong(key, value), !preferences.contains(key)));
      }
      result.apply();
      return result;
   }

   @Override
   public Editor putString(String key, String value) {
      Editor result = editor.putString(key, value);
      if (!changes.containsKey(key)){
         changes.put(key, new StringChange(this, key, preferences.getString(key, value), !preferences.contains(key)));
      }
      result.apply();
      return result;
   }
   
   @Override
   public Editor putStringSet(String key, Set<String> values) {
      // String sets are not stored; the underlying editor is returned unchanged
      return editor;
   }

   @Override
   public android.content.SharedPreferences.Editor remove(String key) {
      // Removals are applied at once but not recorded, so only a key that was put earlier comes
      // back in applyChanges.
      Editor result = editor.remove(key);
      result.apply();
      return result;
   }
 
}
