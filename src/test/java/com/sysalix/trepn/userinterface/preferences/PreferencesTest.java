/*
 * Tests of the settings screens, driven through the preferences' listeners rather than their
 * widgets. start opens a session and the General tab's activity and keeps both in fields that
 * change, tap, confirm and choose use, so each test calls start first. Values are checked once a
 * profiling run has started, after an export, edit and import round trip, and after the demo and
 * reset entries; the @After hook ends the session.
 */
package com.sysalix.trepn.userinterface.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.*;
import android.widget.EditText;
import android.widget.ListView;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.export.*;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.main.TrepnActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** settings and data points are used by the next run; export and import, demos, reset. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

   /**
    * Set by start; null until it runs.
    */
   TrepnActivity main;
   GeneralPreferences general;

   /** Accepts the licence, enters advanced mode, and opens the General tab's activity (Robolectric embeds no tabs). */
   void start() {
      AppHost.mountStorage();
      AppHost.serviceOnBind();
      main = AppHost.launchAccepted();
      shadowOf(main).clickMenuItem(R.id.menu_settings_advanced_mode);
      AppHost.idle();
      general = Robolectric.buildActivity(GeneralPreferences.class).setup().get();
   }

   /** Hands a new value to the entry's listener, as the entry's own dialog or check box does. */
   static void change(PreferenceActivity screen, int key, Object value) {
      // Calls the listener directly, skipping the widget. The listener must accept the value, so a
      // refused value fails here, and an entry without a listener throws.
      Preference preference = screen.findPreference(screen.getString(key));
      assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
   }

   Dialog tap(int key) {
      // The newest dialog is the one this click opened only if it opened one; otherwise it is
      // whatever dialog came before.
      Preference preference = general.findPreference(general.getString(key));
      preference.getOnPreferenceClickListener().onPreferenceClick(preference);
      return ShadowDialog.getLatestDialog();
   }

   /**
    * Presses the positive button of the dialog the entry opened, then idles so the confirmed
    * action completes.
    */
   void confirm(int key) {
      ((AlertDialog) tap(key)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      AppHost.idle();
   }

   /** Picks name in the file chooser that the entry opens: typed when saving, ticked when opening. */
   void choose(int key, String name) {
      Dialog chooser = tap(key);
      ((EditText) chooser.findViewById(R.id.file_chooser_name)).setText(name);
      ListView files = chooser.findViewById(R.id.files);
      // Every listed file whose text ends with name is clicked, so a longer name with the same
      // ending would be clicked as well.
      for (int i = 0; i < files.getAdapter().getCount(); i++) {
         if (files.getAdapter().getItem(i).toString().endsWith(name)) {
            files.getAdapter().getView(i, null, files).performClick();
         }
      }
      chooser.findViewById(R.id.file_chooser_button).performClick();
   }

   int interval() {
      // Returns -1 when the interval was never written.
      return PreferenceManager.getDefaultSharedPreferences(main).getInt(main.getString(R.string.preferences_saved_general_profiling_interval), -1);
   }

   @After
   public void endSession() {
      AppHost.endSession();
   }

   @Test
   public void settingsAndDataPointsAreUsedOnTheNextRun() {
      start();
      main.findViewById(R.id.button_settings).performClick();
      // The settings button must start Preferences, which is set up here, while the tab itself is
      // driven through GeneralPreferences.
      Intent open = shadowOf(main).getNextStartedActivity();
      assertEquals(Preferences.class.getName(), open.getComponent().getClassName());
      Robolectric.buildActivity(Preferences.class, open).setup();

      change(general, R.string.preferences_saved_general_profiling_interval, "250");
      // A newly built General screen must show "250", so the change is stored and not only held by
      // the first screen.
      GeneralPreferences reopened = Robolectric.buildActivity(GeneralPreferences.class).setup().get();
      assertEquals("250", ((EditTextPreference) reopened.findPreference(main.getString(R.string.preferences_saved_general_profiling_interval))).getText());
      change(general, R.string.preferences_saved_general_temperature_units, main.getString(R.string.preferences_temperature_units_fahrenheit));
      change(general, R.string.preferences_saved_general_acquire_profiling_wakelock, false);
      change(general, R.string.preferences_saved_general_storage, main.getString(R.string.preferences_storage_memory));
      DataPointsPreferences points = Robolectric.buildActivity(DataPointsPreferences.class).setup().get();
      int cpuLoad = main.getResources().getInteger(R.integer.sensor_cpu_overall_load);
      // The data points screen is searched by title for the CPU load sensor's name and that entry
      // is clicked; the run below must then leave that sensor out.
      for (int i = 0; i < points.getPreferenceScreen().getPreferenceCount(); i++) {
         Preference p = points.getPreferenceScreen().getPreference(i);
         if (SensorManager.getInstance().getSensor(cpuLoad).getName().equals(String.valueOf(p.getTitle()))) {
            p.getOnPreferenceClickListener().onPreferenceClick(p);
         }
      }

      main.findViewById(R.id.button_profile_system).performClick();
      AppHost.idle();
      // Each setting is checked on the object that uses it once the run starts: a 250 ms interval,
      // Fahrenheit, no wake lock and memory storage.
      assertEquals(250, SensorMonitor.getInstance().getSampleInterval());
      assertTrue(SensorManager.getInstance().isFahrenheit());
      assertNull(ShadowPowerManager.getLatestWakeLock());
      assertEquals(StorageType.MEMORY, StorageManager.getCallbacks().getStorageType());
      assertFalse(SensorManager.getInstance().getEnabledSensors().containsKey(cpuLoad));
   }

   @Test
   public void exportThenImportRestoresTheSettingsAndTheValidatorsRefuseAnInvalidFile() throws Exception {
      start();
      AppHost.dataDirAtPhonePath();
      change(general, R.string.preferences_saved_general_profiling_interval, "500");
      // Export saves 500. The interval is then set to 700, and the import must bring back 500
      // while keeping the licence and advanced mode flags.
      choose(R.string.preferences_export_configuration, "mine.xml");
      assertEquals(main.getString(R.string.preferences_configuration_export_successful), ShadowToast.getTextOfLatestToast());
      change(general, R.string.preferences_saved_general_profiling_interval, "700");
      choose(R.string.preferences_import_configuration, "mine.xml");
      assertEquals(main.getString(R.string.preferences_configuration_import_successful), ShadowToast.getTextOfLatestToast());
      assertEquals(500, interval());
      assertTrue(AppPreferences.getInstance().isEulaAccepted(main) && AppPreferences.getInstance().isAdvancedMode(main));

      // A configuration whose general file holds an interval that the validators refuse.
      File bad = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.preferences_configuration_default_save_path) + "/bad.xml");
      // bad.xml is made as a directory under the default save path, holding a file named like the
      // general preferences file.
      bad.mkdirs();
      try (FileWriter out = new FileWriter(new File(bad, main.getString(R.string.preferences_saved_general_file)))) {
         // The file sets the interval to 0, which the validators refuse. The import must fail as a
         // whole and leave 500 in place.
         out.write("<map><int name=\"" + main.getString(R.string.preferences_saved_general_profiling_interval) + "\" value=\"0\" /></map>");
      }
      choose(R.string.preferences_import_configuration, "bad.xml");
      assertEquals(main.getString(R.string.preferences_configuration_import_failed), ShadowToast.getTextOfLatestToast());
      assertEquals(500, interval());
   }

   @Test
   public void demosAndResetLoadTheirSettings() {
      start();
      String appStats = main.getString(R.string.preferences_saved_general_show_app_stats);
      // The CPU analysis demo is checked through the app-stats flag, read with default false so it
      // must be written true, and through the data points file holding 9 keys.
      confirm(R.string.preferences_cpu_analysis);
      assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(appStats, false));
      assertEquals(9, main.getSharedPreferences(main.getString(R.string.preferences_saved_data_points), 0).getAll().size());

      confirm(R.string.preferences_multicore_demo);
      // Read with default true, so the multicore demo must write app stats false.
      assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(appStats, true));

      change(general, R.string.preferences_saved_general_profiling_interval, "700");
      confirm(R.string.preferences_reset);
      // 700 is set first so that the reset's value of 100 is visible; the licence and advanced
      // mode must survive the reset.
      assertEquals(100, interval());
      assertTrue(AppPreferences.getInstance().isEulaAccepted(main) && AppPreferences.getInstance().isAdvancedMode(main));
   }
}
