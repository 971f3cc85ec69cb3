/*
 * Turns battery broadcasts into charger errors on the shared ErrorDialogManager and posts matching
 * UI error events. Each broadcast reads the charge status and plug type, then adds or removes the
 * BATTERY_CHARGING, USB_CHARGER_CONNECTED and AC_CHARGER_CONNECTED entries. When nothing is
 * charging during a profiling session that uses a sensor, the storage buffer may first be trimmed.
 */
package com.sysalix.trepn.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventType;

class ChargerReceiver extends BroadcastReceiver {
	final ErrorDialogManager monitor;

	ChargerReceiver(ErrorDialogManager m) {
		monitor = m;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives -1, which counts as not charging.
		int ch_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		boolean battery_charging = false;
		if (ch_status == BatteryManager.BATTERY_STATUS_CHARGING
				|| ch_status == BatteryManager.BATTERY_STATUS_FULL) {
			battery_charging = true;
		}

		boolean usb_charging = false;
		boolean ac_charging = false;

		// Only the USB and AC plug types are recognised; any other value, including the -1
		// default, leaves both flags false.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			usb_charging = true;
		} else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
			ac_charging = true;
		}

		if (!battery_charging && !usb_charging && !ac_charging) {
			ProfileSession data = ProfilingManager.getInstance()
					.getProfileData();
			// The buffer is trimmed only while a session is actively profiling with a sensor in
			// use, and only if the monitor still reports a charger connected; this check runs
			// before the charger errors are cleared further down.
			if ((data != null)
					&& (data.getState() == SessionState.PROFILING)
					&& AppPreferences.getInstance().isAnySensorInUse(context)) {
				if (monitor.hasChargerConnected()) {
					StorageManager.getCallbacks().trimBuffer(8);
				}
			}

			monitor.removeError(PowerEvent.BATTERY_CHARGING);
		} else {
			if (battery_charging) {
				// The UI event is posted only when addError returns true.
				if (monitor.addError(context, PowerEvent.BATTERY_CHARGING)) {
					UiEvent uie = new UiEvent(UiEventType.ERROR,
							PowerEvent.BATTERY_CHARGING);
					UiEventBus.getCallbacks().notifyCallbacks(uie);
				}
			}
		}

		// Example: status charging and plugged into USB gives BATTERY_CHARGING added, AC removed
		// and USB added.
		if (!usb_charging) {
			monitor.removeError(PowerEvent.USB_CHARGER_CONNECTED);
		}
		
		if (!ac_charging) {
			monitor.removeError(PowerEvent.AC_CHARGER_CONNECTED);
		}

		if (usb_charging) {
			if (monitor.addError(context, PowerEvent.USB_CHARGER_CONNECTED)) {
				UiEvent uie = new UiEvent(UiEventType.ERROR,
						PowerEvent.USB_CHARGER_CONNECTED);
				UiEventBus.getCallbacks().notifyCallbacks(uie);
			}
		}
		
		if (ac_charging) {
			if (monitor.addError(context, PowerEvent.AC_CHARGER_CONNECTED)) {
				UiEvent uie = new UiEvent(UiEventType.ERROR,
						PowerEvent.AC_CHARGER_CONNECTED);
				UiEventBus.getCallbacks().notifyCallbacks(uie);
			}
		}
	}
}
