/*
 * Tracks storage and charger error events and decides which of them to show. pendingErrors holds
 * every reported event that has not been removed. applyError copies an event into activeErrors
 * only when the profiling session state, storage setting and sensors make it relevant. The media
 * and charger receivers, refreshErrors and handleMediaFull feed these sets. The show methods then
 * build an ErrorDialog from activeErrors, or keep the current one when it already shows the same
 * set.
 */
package com.sysalix.trepn.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventType;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ErrorDialogManager {
  private ErrorDialog activeDialog;
  /**
   * Events reported and not yet removed; each is handled by applyError once when added and again
   * on every refreshErrors call.
   */
  private final Set pendingErrors = new HashSet();
  /**
   * Events that currently apply and are shown to the user; always filled through applyError or
   * directly by MediaReceiver.
   */
  private final Set activeErrors = new HashSet();
  private final BroadcastReceiver mediaReceiver = new MediaReceiver(this);
  private final BroadcastReceiver batteryReceiver = new ChargerReceiver(this);

  /**
   * Package-private; the shared instance comes from ReceiverHolder.
   */
  ErrorDialogManager() {
  }

  public static ErrorDialogManager getInstance() { return ReceiverHolder.instance; }

  public boolean addError(Context context, PowerEvent event) {
    // A duplicate report returns false and is not re-applied; only refreshErrors re-applies
    // pending events.
    if (pendingErrors.add(event)) {
      applyError(context, event, false);
      return true;
    }
    return false;
  }

  public boolean clearError(PowerEvent event)
  {
    // Removes the event from the active set only; it stays pending, so a later refresh can bring
    // it back.
    return activeErrors.remove(event);
  }

  public void removeExitError()
  {
    removeError(PowerEvent.EXIT_TO_MAIN);
  }

  public void addExitError(Context context)
  {
    addError(context, PowerEvent.EXIT_TO_MAIN);
  }
  public boolean removeError(PowerEvent event)
  {
    // The && short-circuits, so an event that is not pending is left in the active set even if it
    // is there.
    return pendingErrors.remove(event) && activeErrors.remove(event);
  }

  public void removeMediaFullError()
  {
    removeError(PowerEvent.MEDIA_FULL);
  }

  public Set getActiveErrors()
  {
    // The live set is returned, and callers such as MediaReceiver change it directly.
    return activeErrors;
  }

  public Set getPendingErrors()
  {
    return pendingErrors;
  }

  public void handleMediaFull(Context context) {
    // All work happens only on the first report of a full card. With database storage, storage is
    // switched off; otherwise a shown unmounted error is cleared so the full-card error replaces
    // it.
    if (addError(context, PowerEvent.MEDIA_FULL)) {
      UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.ERROR, PowerEvent.MEDIA_FULL));
      if (StorageManager.getCallbacks().getStorageType() == StorageType.DATABASE) {
        StorageManager.getCallbacks().setStorageType(StorageType.NONE);
      } else {
        clearError(PowerEvent.MEDIA_UNMOUNTED);
      }
    }
  }

  public boolean hasChargerConnected() {
    Set pendingErrors = getPendingErrors();
    return pendingErrors.contains(PowerEvent.AC_CHARGER_CONNECTED) || pendingErrors.contains(PowerEvent.USB_CHARGER_CONNECTED) ||
        pendingErrors.contains(PowerEvent.BATTERY_CHARGING);
  }

  public void applyError(Context context, PowerEvent event, boolean refreshing) {
    // Does nothing without a session. When refreshing is true, most cases accept a state other
    // than PROFILING.
    ProfileSession session = ProfilingManager.getInstance().getProfileData();
    if (session != null) {
      switch (event) {
        case MEDIA_UNMOUNTED:
          if (session.getState() == SessionState.PROFILING ||
              ((refreshing && AppPreferences.getInstance().isDatabaseStorage(context)))) {
            activeErrors.add(event);
            StorageManager.getCallbacks().trimBuffer(3);
          } else if (session.getState() == SessionState.ANALYZING) {
            activeErrors.add(event);
          }
          break;
        case MEDIA_FULL:
          // A full card is not shown while an unmounted card is already shown.
          if (!activeErrors.contains(PowerEvent.MEDIA_UNMOUNTED) &&
              (session.getState() == SessionState.PROFILING ||
                  (refreshing && AppPreferences.getInstance().isDatabaseStorage(context)))) {
            activeErrors.add(event);
            StorageManager.getCallbacks().trimBuffer(4);
          }
          break;
        case USB_CHARGER_CONNECTED:
          if ((session.getState() == SessionState.PROFILING || refreshing) &&
              AppPreferences.getInstance().isAnySensorInUse(context)) {
            // When refreshing, a battery level of 4 or more does not raise this error.
            if (!refreshing || (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() < 4)) {
              activeErrors.add(event);
              // A connected charger replaces the more general charging error.
              activeErrors.remove(PowerEvent.BATTERY_CHARGING);
              StorageManager.getCallbacks().trimBuffer(5);
            }
          }
          break;
        case AC_CHARGER_CONNECTED:
          if (((session.getState() == SessionState.PROFILING) || refreshing) &&
              AppPreferences.getInstance().isAnySensorInUse(context)) {
            activeErrors.add(event);
            activeErrors.remove(PowerEvent.BATTERY_CHARGING);
            StorageManager.getCallbacks().trimBuffer(6);
          }
          break;
        case BATTERY_CHARGING:
          if (((session.getState() == SessionState.PROFILING) || refreshing) &&
              AppPreferences.getInstance().isAnySensorInUse(context) &&
              !(getPendingErrors().contains(PowerEvent.USB_CHARGER_CONNECTED) || getPendingErrors().contains(PowerEvent.AC_CHARGER_CONNECTED))) {
            activeErrors.add(event);
            StorageManager.getCallbacks().trimBuffer(7);
          }
          break;
      }
    }
  }

  public boolean showErrorDialog(Activity activity, DialogInterface.OnClickListener listener) {
    // Builds the normal, non-exiting dialog with sensorsUsed false, so the current-sensor warning
    // is never appended.
    return showErrorDialogInternal(activity, listener, false);
  }

  /**
   * Builds the dialog in exiting mode with OK and Cancel. Cancel has no listener.
   */
  public boolean showErrorDialogWithOptions(Activity activity, DialogInterface.OnClickListener listener, boolean sensorsUsed) {
    if (activeDialog != null && activeDialog.isShowing()) {
      // A shown dialog with the same error set is kept and reported as visible; a stale one is
      // dismissed and rebuilt.
      if (!activeDialog.getErrors().equals(activeErrors)) {
        activeDialog.dismiss();
      } else {
        return true;
      }
    }

    activeDialog = new ErrorDialog(activity, listener, null);
    return activeDialog.updateErrors(activeErrors, true, sensorsUsed);
  }

  public String buildErrorMessage(Context context, String prompt, boolean currentSensor) {
    // Builds the sensor list that is inserted into prompt. With no sensors in use the list is
    // empty.
    String message = "";
    ArrayList sensorsUsed = AppPreferences.getInstance().getSensorsInUse(context);
    if (sensorsUsed.size() == 1) {
      message += "\"" + sensorsUsed.get(0) + "\"";
      message += context.getString(R.string.error_battery_dependent_data_points_message_singular);
    } else if (sensorsUsed.size() > 1) {
      String sensorsString = "";
      // Every entry is preceded by a comma separator except the last, which gets the and
      // separator. For A, B, C this gives comma"A" comma"B" and"C".
      for (int i = 0; i < sensorsUsed.size(); i++) {
        if (i == (sensorsUsed.size() - 1)) {
          sensorsString += context.getString(R.string.and_separator);
          sensorsString += "\"" + sensorsUsed.get(i) + "\"";
        } else {
          sensorsString += context.getString(R.string.comma_separator);
          sensorsString += "\"" + sensorsUsed.get(i) + "\"";
        }
      }

      // Trim leading comma.
      String commaSeparator = context.getString(R.string.comma_separator);
      // The first entry always got a comma here, since with two or more sensors index 0 is never
      // the last; the result then starts with "A".
      sensorsString = sensorsString.substring(commaSeparator.length());

      message += sensorsString;
      message += context.getString(R.string.error_battery_dependent_data_points_message_plural);
    }

    // The prompt takes the sensor text through its format specifier.
    message = String.format(prompt, message);

    // Append the red line warning when requested and the current sensor is in use.
    if (currentSensor && (AppPreferences.getInstance().isCurrentSensorInUse(context))) {
      message += context.getString(R.string.error_separator);
      message += context.getString(R.string.error_battery_power_red_line);
    }

    return message;
  }

  public boolean showErrorDialogInternal(Activity activity, DialogInterface.OnClickListener listener, boolean sensorsUsed) {
    // Same reuse-or-replace check as showErrorDialogWithOptions, but the dialog is not in exiting
    // mode and has no negative listener.
    if (activeDialog != null && activeDialog.isShowing()) {
      if (!activeDialog.getErrors().equals(activeErrors)) {
        activeDialog.dismiss();
      } else {
        return true;
      }
    }

    activeDialog = new ErrorDialog(activity, listener);
    return activeDialog.updateErrors(activeErrors, false, sensorsUsed);
  }

  public void refreshErrors(Context context) {
    // The full-card state is read again first. Pending events are then re-applied with refreshing
    // set, which can only add to activeErrors, never remove.
    if (TrepnUtils.isStorageFull()) {
      handleMediaFull(context);
    } else {
      removeMediaFullError();
    }

    for (Iterator it = getPendingErrors().iterator(); it.hasNext(); ) {
      PowerEvent event = (PowerEvent)it.next();
      applyError(context, event, true);
    }
  }

  public void clearActiveErrors() {
    // Pending events stay, so refreshErrors can show them again.
    activeErrors.clear();
  }

  public void registerMediaReceiver(Context context) {
    if (context != null) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
      intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
      intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
      intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
      intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
      // The media broadcasts carry a file URI, and a filter without a data scheme would not match
      // them.
      intentFilter.addDataScheme("file");

      // The receiver only sees later broadcasts, so the current mount state is applied once here
      // before registering.
      if (!TrepnUtils.isExternalStorageMounted()) {
        if (addError(context, PowerEvent.MEDIA_UNMOUNTED)) {
          UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.ERROR, PowerEvent.MEDIA_UNMOUNTED));
        }
      } else {
        removeError(PowerEvent.MEDIA_UNMOUNTED);
        removeMediaFullError();
      }

      context.registerReceiver(mediaReceiver, intentFilter);
    }
  }

  public void unregisterMediaReceiver(Context context) {
    if (context != null) {
      // Must follow registerMediaReceiver with the same receiver, since Android rejects
      // unregistering a receiver that is not registered.
      context.unregisterReceiver(mediaReceiver);
    }
  }

  public void registerBatteryReceiver(Context context) {
    if (context != null) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
      // Battery-changed is a sticky broadcast, so the receiver also gets the last battery state as
      // soon as it is registered.
      context.registerReceiver(batteryReceiver, intentFilter);
    }
  }

  public void unregisterBatteryReceiver(Context context) {
    if (context != null) {
      context.unregisterReceiver(batteryReceiver);
    }
  }
}
