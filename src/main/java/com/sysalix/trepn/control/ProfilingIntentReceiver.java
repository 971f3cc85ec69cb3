/*
 * Turns broadcast intents into calls on the controller held by its BroadcastRegistrar. The call is
 * chosen by comparing the intent's action with action strings read from the app's resources. Each
 * recognised action is logged through TrepnLog before the controller is called, with any file
 * names, package name or delay taken from the intent extras appended to the log line. An action
 * that matches none of the resource strings is ignored without logging.
 */
package com.sysalix.trepn.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysalix.trepn.R;
import com.sysalix.trepn.logging.TrepnLog;

/**
 * Keeps its BroadcastRegistrar so that each onReceive can reach both the resources used for
 * matching and the registrar's controller field.
 */
class ProfilingIntentReceiver extends BroadcastReceiver {

   final BroadcastRegistrar registrar;

   ProfilingIntentReceiver(BroadcastRegistrar parent) {
      this.registrar = parent;
   }

   @Override
   public void onReceive(Context context, final Intent intent) {
      String action = intent.getAction();

      // Action names and extra keys are read from resources on every broadcast, and only the first
      // matching branch runs.
      if (action.equals(registrar.getResources().getString(R.string.action_start_profiling))) {
         String filename = intent.getStringExtra(registrar.getResources().getString(R.string.action_start_profiling_database_file));
         // When the database extra is absent, filename is null: the log omits the file part, and
         // null is still passed to startProfiling.
         String filenameDebug = filename == null ? "" :
            registrar.getResources().getString(R.string.logcat_intent_filename) + filename;
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action + filenameDebug);
         registrar.controller.startProfiling(filename);
      } else if (action.equals(registrar.getResources().getString(R.string.action_stop_profiling))) {
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action);
         registrar.controller.stopTrepn();
      } else if (action.equals(registrar.getResources().getString(R.string.action_load_preferences))) {
         String filename = intent.getStringExtra(registrar.getResources().getString(R.string.action_load_preferences_file));
         // Unlike the start branch, load and save append the filename even when the extra is
         // absent, so string concatenation writes it as "null" in the log.
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action +
               registrar.getResources().getString(R.string.logcat_intent_filename) + filename);
         registrar.controller.loadConfiguration(filename);
      } else if (action.equals(registrar.getResources().getString(R.string.action_save_preferences))) {
         String filename = intent.getStringExtra(registrar.getResources().getString(R.string.action_save_preferences_file));
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action +
               registrar.getResources().getString(R.string.logcat_intent_filename) + filename);
         // This is the one-argument saveConfiguration, not the three-argument form
         // CommandDispatcher calls.
         registrar.controller.saveConfiguration(filename);
      } else if (action.equals(registrar.getResources().getString(R.string.action_stop_mpdecision))) {
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action);
         // The first argument selects disabled or enabled; both mpdecision actions pass true as
         // the second.
         registrar.controller.setMpdecisionEnabled(false, true);
      } else if (action.equals(registrar.getResources().getString(R.string.action_start_mpdecision))) {
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action);
         registrar.controller.setMpdecisionEnabled(true, true);
      } else if (action.equals(registrar.getResources().getString(R.string.action_hide_overlays))) {
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action);
         registrar.controller.setOverlaysVisible(false);
      } else if (action.equals(registrar.getResources().getString(R.string.action_show_overlays))) {
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action);
         registrar.controller.setOverlaysVisible(true);
      } else if (action.equals(registrar.getResources().getString(R.string.action_export_to_csv))) {
         String filenameDB = intent.getStringExtra(registrar.getResources().getString(R.string.action_export_db_input_file));
         String filenameCSV = intent.getStringExtra(registrar.getResources().getString(R.string.action_export_csv_output_file));
         String filenameDebug = registrar.getResources().getString(R.string.logcat_intent_received) + action +
            registrar.getResources().getString(R.string.logcat_intent_filename) + filenameDB +
            registrar.getResources().getString(R.string.logcat_intent_filename) + filenameCSV;
         TrepnLog.logInfo(filenameDebug);
         // Either extra may be null, and both are passed to exportToCsv as read.
         registrar.controller.exportToCsv(filenameDB, filenameCSV);
      } else if (action.equals(registrar.getResources().getString(R.string.action_atuk_start_profiling))) {
         String packagename = intent.
            getStringExtra(registrar.getResources().
                  getString(R.string.intent_extra_atuk_start_profiling_package_name));
         // When the delay extra is absent, getIntExtra returns the integer resource default
         // instead.
         int delay = intent.
            getIntExtra(registrar.getResources().
                  getString(R.string.intent_extra_atuk_start_profiling_delay),
                  registrar.getResources().
                  getInteger(R.integer.tuneupkit_intent_extra_atuk_start_profiling_delay_default)
                  );
         String filename = intent.
            getStringExtra(registrar.getResources().
                  getString(R.string.intent_extra_atuk_start_profiling_database_file));

         String packageNameDebug = packagename == null ? "" :
            registrar.getResources().getString(R.string.logcat_intent_package_name) + packagename;
         String delayDebug = registrar.getResources().getString(R.string.logcat_intent_profiling_delay) + delay;
         String filenameDebug = filename == null ? "" :
            registrar.getResources().getString(R.string.logcat_intent_filename) + filename;
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action +
               packageNameDebug + delayDebug + filenameDebug);
         // Unlike the plain start action, this one goes through launchApplication and carries the
         // package name and delay along with the database file.
         registrar.controller.launchApplication(packagename, delay, filename);
      } else if (action.equals(registrar.getResources().getString(R.string.action_atuk_stop_profiling))) {
         TrepnLog.logInfo(registrar.getResources().getString(R.string.logcat_intent_received) + action);
         // This stop variant ends in the same stopTrepn call as the plain stop action.
         registrar.controller.stopTrepn();
      }
   }
}
