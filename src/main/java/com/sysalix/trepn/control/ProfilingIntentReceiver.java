package com.sysalix.trepn.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysalix.trepn.R;
import com.sysalix.trepn.logging.TrepnLog;

class ProfilingIntentReceiver extends BroadcastReceiver {

   final BroadcastRegistrar service;

   ProfilingIntentReceiver(BroadcastRegistrar parent) {
      this.service = parent;
   }

   @Override
   public void onReceive(Context context, final Intent intent) {
      String action = intent.getAction();

      if (action.equals(service.getResources().getString(R.string.action_start_profiling))) {
         String filename = intent.getStringExtra(service.getResources().getString(R.string.action_start_profiling_database_file));
         String filenameDebug = filename == null ? "" :
            service.getResources().getString(R.string.logcat_intent_filename) + filename;
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action + filenameDebug);
         service.listener.startProfiling(filename);
      } else if (action.equals(service.getResources().getString(R.string.action_stop_profiling))) {
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action);
         service.listener.stopTrepn();
      } else if (action.equals(service.getResources().getString(R.string.action_load_preferences))) {
         String filename = intent.getStringExtra(service.getResources().getString(R.string.action_load_preferences_file));
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action +
               service.getResources().getString(R.string.logcat_intent_filename) + filename);
         service.listener.loadConfiguration(filename);
      } else if (action.equals(service.getResources().getString(R.string.action_save_preferences))) {
         String filename = intent.getStringExtra(service.getResources().getString(R.string.action_save_preferences_file));
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action +
               service.getResources().getString(R.string.logcat_intent_filename) + filename);
         service.listener.saveConfiguration(filename);
      } else if (action.equals(service.getResources().getString(R.string.action_stop_mpdecision))) {
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action);
         service.listener.setMpdecisionEnabled(false, true);
      } else if (action.equals(service.getResources().getString(R.string.action_start_mpdecision))) {
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action);
         service.listener.setMpdecisionEnabled(true, true);
      } else if (action.equals(service.getResources().getString(R.string.action_hide_overlays))) {
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action);
         service.listener.setOverlaysVisible(false);
      } else if (action.equals(service.getResources().getString(R.string.action_show_overlays))) {
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action);
         service.listener.setOverlaysVisible(true);
      } else if (action.equals(service.getResources().getString(R.string.action_export_to_csv))) {
         String filenameDB = intent.getStringExtra(service.getResources().getString(R.string.action_export_db_input_file));
         String filenameCSV = intent.getStringExtra(service.getResources().getString(R.string.action_export_csv_output_file));
         String filenameDebug = service.getResources().getString(R.string.logcat_intent_received) + action +
            service.getResources().getString(R.string.logcat_intent_filename) + filenameDB +
            service.getResources().getString(R.string.logcat_intent_filename) + filenameCSV;
         TrepnLog.logInfo(filenameDebug);
         service.listener.exportToCsv(filenameDB, filenameCSV);
      } else if (action.equals(service.getResources().getString(R.string.action_atuk_start_profiling))) {
         String packagename = intent.
            getStringExtra(service.getResources().
                  getString(R.string.intent_extra_atuk_start_profiling_package_name));
         int delay = intent.
            getIntExtra(service.getResources().
                  getString(R.string.intent_extra_atuk_start_profiling_delay),
                  service.getResources().
                  getInteger(R.integer.tuneupkit_intent_extra_atuk_start_profiling_delay_default)
                  );
         String filename = intent.
            getStringExtra(service.getResources().
                  getString(R.string.intent_extra_atuk_start_profiling_database_file));

         String packageNameDebug = packagename == null ? "" :
            service.getResources().getString(R.string.logcat_intent_package_name) + packagename;
         String delayDebug = service.getResources().getString(R.string.logcat_intent_profiling_delay) + delay;
         String filenameDebug = filename == null ? "" :
            service.getResources().getString(R.string.logcat_intent_filename) + filename;
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action +
               packageNameDebug + delayDebug + filenameDebug);
         service.listener.launchApplication(packagename, delay, filename);
      } else if (action.equals(service.getResources().getString(R.string.action_atuk_stop_profiling))) {
         TrepnLog.logInfo(service.getResources().getString(R.string.logcat_intent_received) + action);
         service.listener.stopTrepn();
      }
   }
}
