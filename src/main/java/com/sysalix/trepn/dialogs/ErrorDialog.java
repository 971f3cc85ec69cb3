/*
 * Shows the current power and storage errors in a single alert. ErrorDialogManager builds it and
 * calls updateErrors with its active error set. updateErrors copies that set, joins one message
 * per error that applies to the session state, picks a title, sets buttons through setupButtons
 * and shows the dialog once. The showing flag is set here and cleared by DialogDismissListener;
 * isShowing reports that flag, and the manager reads it to decide whether to reuse or replace the
 * dialog.
 */
package com.sysalix.trepn.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ErrorDialog extends AlertDialog {
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener negativeListener;
  /**
   * A copy of the events passed to the last updateErrors call. The manager compares it with its
   * active set to tell whether the shown dialog is stale.
   */
  private HashSet errors = new HashSet();
  /**
   * Package-visible so DialogDismissListener can reset it on dismiss.
   */
  boolean showing = false;

  /**
   * Leaves the negative listener null, so a negative button set from this dialog does nothing
   * beyond closing.
   */
  public ErrorDialog(final Context context, DialogInterface.OnClickListener listener) { this(context, null, listener); }

  public ErrorDialog(final Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
    super(context, AlertDialog.THEME_HOLO_LIGHT);
    this.positiveListener = positiveListener;
    this.negativeListener = negativeListener;
  }

  /**
   * When exiting, OK and Cancel are used whatever the events are. Otherwise storage errors take
   * priority over charger errors. If neither group is present, no buttons are set here.
   */
  private void setupButtons(final Set events, boolean exiting) {
    if (exiting) {
      setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), positiveListener);
      setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), negativeListener);

    } else if (events.contains(PowerEvent.MEDIA_FULL) || events.contains(PowerEvent.MEDIA_UNMOUNTED)) {
      // Replaces the listener given at construction, so the keep button for a storage error always
      // runs StopClickListener, and that change stays for later calls.
      positiveListener = new StopClickListener(this);

      ProfileSession session = ProfilingManager.getInstance().getProfileData();
      // The labels depend on whether the session is analyzing; any other state, or no session,
      // gets the profiling labels.
      if (session != null && session.getState() == SessionState.ANALYZING) {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.sdcard_keep_analyzing), positiveListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.stop_analyzing), negativeListener);
      } else {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.sdcard_keep_profiling), positiveListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.stop_profiling), negativeListener);
      }

    } else if (events.contains(PowerEvent.USB_CHARGER_CONNECTED) || events.contains(PowerEvent.AC_CHARGER_CONNECTED) || events.contains(PowerEvent.BATTERY_CHARGING)) {
      setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), positiveListener);
    }
  }

  public HashSet getErrors() { return errors; }

  @Override
  public boolean isShowing() { return showing; }

  public boolean updateErrors(final Set activeErrors, boolean exiting, boolean sensorsUsed) {
    // The copy is rebuilt on every call, even when there is no session.
    errors.clear();

    boolean errorVisible = false;
    ProfileSession session = ProfilingManager.getInstance().getProfileData();
    // With no session, nothing is built or shown and the method returns false.
    if (session != null) {
      int errorCount = 0;
      boolean profilingError = false;
      boolean analyzingError = false;

      // title keeps only the last matched error's title; it is used only when exactly one error
      // matched.
      String title = "", message = "";
      for (Iterator it = activeErrors.iterator(); it.hasNext(); ) {
        PowerEvent event = (PowerEvent)it.next();
        // Every event is recorded, including ones that add no text, such as EXIT_TO_MAIN.
        errors.add(event);

        switch (event) {
          case MEDIA_UNMOUNTED:
            // An unmounted card adds text only while profiling or analyzing; in other states it is
            // recorded but neither shown nor counted.
            if (session.getState() == SessionState.PROFILING) {
              title = getContext().getResources().getString(R.string.sdcard_unmounted_title);
              message += getContext().getResources().getString(R.string.sdcard_unmounted_prompt);
              message += getContext().getResources().getString(R.string.error_separator);
              profilingError = true;
              errorCount++;
              errorVisible = true;
            } else if (session.getState() == SessionState.ANALYZING) {
              title = getContext().getResources().getString(R.string.sdcard_unmounted_title);
              message += getContext().getResources().getString(R.string.sdcard_unmounted_prompt_analyzing);
              message += getContext().getResources().getString(R.string.error_separator);
              analyzingError = true;
              errorCount++;
              errorVisible = true;
            }
            break;
          case MEDIA_FULL:
            // A full card is not reported when exiting.
            if (!exiting) {
              title = getContext().getResources().getString(R.string.sdcard_full_title);
              message += getContext().getResources().getString(R.string.sdcard_full_prompt);
              message += getContext().getResources().getString(R.string.error_separator);
              profilingError = true;
              errorCount++;
              errorVisible = true;
            }
            break;
          case BATTERY_CHARGING:
            // Unlike the AC and USB cases, a charging battery is reported without checking whether
            // a sensor is in use.
            title = getContext().getResources().getString(R.string.charger_plugged_title);
            message += ErrorDialogManager.getInstance().buildErrorMessage(getContext(), getContext().getResources().getString(R.string.charger_plugged_prompt), sensorsUsed);
            message += getContext().getResources().getString(R.string.error_separator);
            errorCount++;
            errorVisible = true;
            break;
          case AC_CHARGER_CONNECTED:
            if (AppPreferences.getInstance().isAnySensorInUse(getContext())) {
              title = getContext().getResources().getString(R.string.ac_charger_plugged_title);
              message += ErrorDialogManager.getInstance().buildErrorMessage(getContext(), getContext().getResources().getString(R.string.ac_charger_plugged_prompt), sensorsUsed);
              message += getContext().getResources().getString(R.string.error_separator);
              errorCount++;
              errorVisible = true;
            }
            break;
          case USB_CHARGER_CONNECTED:
            if (AppPreferences.getInstance().isAnySensorInUse(getContext())) {
              title = getContext().getResources().getString(R.string.usb_charger_plugged_title);
              message += ErrorDialogManager.getInstance().buildErrorMessage(getContext(), getContext().getResources().getString(R.string.usb_charger_plugged_prompt), sensorsUsed);
              message += getContext().getResources().getString(R.string.error_separator);
              errorCount++;
              errorVisible = true;
            }
            break;
        }
      }

      // The closing prompt depends on the mode: exiting asks to start anyway; otherwise a
      // profiling error takes precedence over an analyzing one, and if neither is set nothing is
      // added.
      if (exiting) {
        message += getContext().getResources().getString(R.string.start_profiling_anyway_prompt);
        message += getContext().getResources().getString(R.string.error_separator);
      } else {
        if (profilingError) {
          message += getContext().getResources().getString(R.string.sdcard_keep_profiling_prompt);
          message += getContext().getResources().getString(R.string.error_separator);
        } else if (analyzingError) {
          message += getContext().getResources().getString(R.string.sdcard_keep_analyzing_prompt);
          message += getContext().getResources().getString(R.string.error_separator);
        }
      }

      // A count of 0 or of 2 or more gets the generic title, e.g. unmounted plus USB charger while
      // profiling gives count 2.
      if (errorCount == 1) {
        setTitle(title);
      } else {
        setTitle(getContext().getResources().getString(R.string.errors));
      }

      // Trimming drops surrounding whitespace left by the final separator.
      setMessage(message.trim());
      setupButtons(activeErrors, exiting);

      // The dialog is shown at most once until it is dismissed. Later calls while it is showing
      // only update its title, message and buttons.
      if (!showing && errorVisible) {
        showing = true;
        TrepnUtils.showDialog(this);
        setOnDismissListener(new DialogDismissListener(this));
      }
    }

    return errorVisible;
  }
}
