/*
 * Writes tagged Android log lines and reports fixed debug flags. Each log call fetches the app
 * version through AppPreferences with TrepnService's context and prefixes it to the message. Of
 * all the flags, only isLoggingEnabled returns true.
 */
package com.sysalix.trepn.logging;

import android.content.Context;
import android.util.Log;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;

public class TrepnLog {
  public static boolean isTestMode() {
    // Each flag is a compile-time constant, so code guarded by these checks always takes the same
    // branch.
    return false;
  }

  public static boolean isLoggingEnabled() {
    return true;
  }

  public static boolean isTraceEnabled() {
    return false;
  }

  public static boolean isMetricsEnabled() {
    return false;
  }

  public static boolean isDumpEnabled() {
    return false;
  }

  public static boolean isProfilingDebug() {
    return false;
  }

  public static boolean isStrictMode() {
    return false;
  }

  public static boolean isLeakCheckEnabled() {
    return false;
  }

  public static boolean isSimulated() {
    return false;
  }

  public static boolean isBenchmarkEnabled() {
    return false;
  }

  public static boolean isMockSensor() {
    return false;
  }

  public static boolean isDebugLogging() { return false; }

  public static void logDebugFormatted(String location, String message, Object... data) {
    // The message is a format string; a '%' that matches no argument throws instead of logging.
    message = String.format(message, data);
    // The version is looked up again on every call, so logging relies on TrepnService having a
    // context.
    Context context = TrepnService.getContext();
    Log.d("Trepn", "Trepn " + AppPreferences.getInstance().getGeneralSettings().getVersionName(context)
        + ": " + location + ": " + message);
  }

  public static void logInfoFormatted(String message, Object... data) {
    message = String.format(message, data);
    Context context = TrepnService.getContext();
    Log.i("Trepn", "Trepn " + AppPreferences.getInstance().getGeneralSettings().getVersionName(context) + ": " + message);
  }

  /**
   * Logs the message as it is, without String.format, so a '%' in it (a file name, say) is safe.
   */
  public static void logInfo(String message) {
    Context context = TrepnService.getContext();
    Log.i("Trepn", "Trepn " + AppPreferences.getInstance().getGeneralSettings().getVersionName(context) + ": " + message);
  }

  public static void logError(String location, String message) {
    Context context = TrepnService.getContext();
    Log.e("Trepn", "Trepn " + AppPreferences.getInstance().getGeneralSettings().getVersionName(context) + ": " + location + ": " + message);
  }

  public static void logErrorWithException(String location, String message, Exception exception) {
    Context context = TrepnService.getContext();
    // A null exception logs the message alone.
    if (exception == null) {
      Log.e("Trepn", "Trepn " + AppPreferences.getInstance().getGeneralSettings().getVersionName(context) + ": " + location + ": " + message);
    } else {
      Log.e("Trepn", "Trepn " + AppPreferences.getInstance().getGeneralSettings().getVersionName(context) + ": " + location + ": " + message + " " +
          exception.toString());
    }
  }

  public static void logWarningFormatted(String location, String message, Object... data) {
    // Like logDebugFormatted, a stray '%' in message makes String.format throw.
    message = String.format(message, data);
    Context context = TrepnService.getContext();
    Log.w("Trepn", "Trepn " + AppPreferences.getInstance().getGeneralSettings().getVersionName(context) + ": " + location + ": " + message);
  }
}
