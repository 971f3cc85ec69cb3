/*
 * Checks that PreferencesEditor writes each change through at once, so the stored int already
 * reads 9 before applyChanges. It then checks that applyChanges restores the starting values and
 * removes a key the edit added.
 */
package com.sysalix.trepn.utilities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cancel in the overlay settings rests on this: applyChanges brings back the values before the edit. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesEditorTest {

   @Test
   public void applyChangesRestoresEarlierValuesAndRemovesNewKeys() {
      SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("test", Context.MODE_PRIVATE);
      preferences.edit().putInt("k", 5).putString("title", "CPU").commit();

      PreferencesEditor editor = new PreferencesEditor(preferences);
      editor.putInt("k", 7);
      // Putting the same key twice shows that the value restored is the one from before the first
      // put (5), not the intermediate 7.
      editor.putInt("k", 9);
      editor.putString("title", "GPU");
      editor.putBoolean("added", true);
      assertEquals(9, preferences.getInt("k", 0));

      editor.applyChanges();
      assertEquals(5, preferences.getInt("k", 0));
      assertEquals("CPU", preferences.getString("title", null));
      assertFalse(preferences.contains("added"));
   }
}
