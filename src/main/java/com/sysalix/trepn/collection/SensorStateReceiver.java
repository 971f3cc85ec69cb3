/*
 * Handles the broadcasts registered by SensorMonitor.registerSensors. Each action is mapped to a
 * sensor id and a value, which are pushed into that sensor at the end if it is a state sensor.
 * Some actions also update other sensors directly: screen on and off toggle and sample the GPU
 * sensor, and a battery change updates the charging-status and temperature sensors and the
 * monitor's charging flag. An action that matches no branch leaves id at -1, so nothing is
 * updated.
 */
package com.sysalix.trepn.collection;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.ChangeTrackedSampler;
import com.sysalix.trepn.battery.CounterMonitor;
import com.sysalix.trepn.battery.GpuSampler;
import com.sysalix.trepn.daemon.Command;
import com.sysalix.trepn.daemon.DaemonConnection;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.TrepnUtils;

class SensorStateReceiver extends BroadcastReceiver {
    final SensorMonitor monitor;

    SensorStateReceiver(SensorMonitor monitor) {
        this.monitor = monitor;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int id = -1;
        int value = -1;
        final String empty = "";
        // Default label for reset-capable sensors. Only the application-state branch replaces it,
        // possibly with null when the intent lacks the description extra.
        String name = context.getResources().getString(R.string.empty_string);
        if (action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            id = context.getResources().getInteger(R.integer.sensor_wifi_state);
            value = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
        } else if (action.equalsIgnoreCase(WifiManager.RSSI_CHANGED_ACTION)) {
            id = context.getResources().getInteger(R.integer.sensor_wifi_rssi_level);
            value = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
        } else if (action.equalsIgnoreCase(context.getResources()
                .getString(R.string.action_update_application_state))) {
            id = context.getResources().getInteger(R.integer.sensor_application_state);
            // A missing value extra gives -1, which is still written to the sensor below; the log
            // line then omits the value part.
            value = intent.getIntExtra(context.getResources()
                    .getString(R.string.action_update_application_state_value), -1);
            name = intent.getStringExtra(context.getResources()
                    .getString(R.string.action_update_application_state_description));
            String stateString = value == -1 ? empty : context.getResources()
                    .getString(R.string.logcat_intent_app_state_value) + value;
            String descString = name == null ? empty : context.getResources()
                    .getString(R.string.logcat_intent_app_state_desc) + name;
            // Each application-state update is written to the error log, with the value and
            // description appended when present.
            TrepnLog.logError(SensorMonitor.TAG, //
                    context.getResources().getString(R.string.logcat_intent_received) + //
                            action + //
                            stateString + //
                            descString //
            );
        } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
            id = context.getResources().getInteger(R.integer.sensor_screen_state);
            value = context.getResources().getInteger(R.integer.state_screen_on);

            int gpuFreqId = context.getResources().getInteger(R.integer.sensor_gpu_frequency);
            AbstractSensor gpuFreq = (AbstractSensor) monitor.sensors.get(gpuFreqId);
            // The GPU sensor is enabled together with the screen and sampled right away.
            if (gpuFreq != null && gpuFreq.isGpuAvailable()) {
                ((GpuSampler) gpuFreq).setEnabled(true);
                ((GpuSampler) gpuFreq).sample();
            }
        } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            id = context.getResources().getInteger(R.integer.sensor_screen_state);
            value = context.getResources().getInteger(R.integer.state_screen_off);

            int gpuFreqId = context.getResources().getInteger(R.integer.sensor_gpu_frequency);
            AbstractSensor gpuFreq = (AbstractSensor) monitor.sensors.get(gpuFreqId);
            if (gpuFreq != null && gpuFreq.isGpuAvailable()) {
                ((GpuSampler) gpuFreq).setEnabled(false);
                ((GpuSampler) gpuFreq).sample();
            }
        } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            id = context.getResources().getInteger(R.integer.sensor_percent_battery_remaining);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Percent as in registerSensors: level 45 of scale 100 gives 45. The result goes to
            // the battery-remaining sensor through the common path below.
            value = (int) (100 * ((float) level) / ((float) scale));
            {
                // The battery-status sensor shares this broadcast, so it is updated here directly
                // through getChargingStatus, since the common path below handles only one id.
                AbstractSensor statusSensor = (AbstractSensor) monitor.sensors
                        .get(context.getResources().getInteger(R.integer.sensor_battery_status));
                if (statusSensor != null && statusSensor.supportsDelta()) {
                    int status = monitor.getChargingStatus(context, intent);
                    ((ChangeTrackedSampler) statusSensor).setValue(status);
                    ((ChangeTrackedSampler) statusSensor).sample();
                }
            }
            // Here charging means a status of charging or full; unlike getChargingStatus, the plug
            // type is not considered.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            // Fires only on a change from charging to not charging, and only when
            // SensorCollectionManager reports charging as disabled; the daemon is then sent
            // DISABLE_CHARGING. The old flag must be compared before it is overwritten with the
            // new reading.
            if (monitor.charging && !charging && SensorCollectionManager.getInstance().isChargingDisabled()) {
                DaemonConnection.getCallbacks().sendSimpleCommand(Command.DISABLE_CHARGING);
            }
            monitor.charging = charging;
            AbstractSensor tempSensor = (AbstractSensor) monitor.sensors
                    .get(context.getResources().getInteger(R.integer.sensor_battery_temperature));
            if (tempSensor != null && tempSensor.supportsDelta()) {
                // -10000 is used when the intent has no temperature extra, matching
                // registerSensors.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -10000);
                ((ChangeTrackedSampler) tempSensor).setValue(temperature);
                ((ChangeTrackedSampler) tempSensor).sample();
            }

        } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            id = context.getResources().getInteger(R.integer.sensor_bluetooth_state);
            // Same mapping as registerSensors: 0 off, 1 turning on, 2 on, 3 turning off. A missing
            // extra counts as off.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                case BluetoothAdapter.STATE_ON:
                    value = 2;
                    break;
                case BluetoothAdapter.STATE_OFF:
                    value = 0;
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    value = 1;
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    value = 3;
                    break;
                default:
                    value = 0;
                    break;
            }
        }
        // Only state sensors take the value; a sensor that is absent or not change-tracked is left
        // untouched.
        if (id >= 0) {
            AbstractSensor sensor = (AbstractSensor) monitor.sensors.get(id);
            if (sensor != null) {
                if (sensor.supportsDelta()) {
                    ((ChangeTrackedSampler) sensor).setValue(value);
                    // Reset-capable sensors also take the label in name. At sensor level 4 or above, the
                    // two trigger values save CPU frequency state for indices 0 and 4 into the
                    // before or after file.
                    if (sensor.supportsReset()) {
                        ((CounterMonitor) sensor).setLabel(name);
                        ((CounterMonitor) sensor).sample();
                        if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
                            if (value == context.getResources().getInteger(
                                    R.integer.application_state_trigger_time_in_state_before)) {
                                TrepnUtils.saveCpuFrequencyState(0,
                                        context.getString(R.string.demo_time_in_state_A53_before));
                                TrepnUtils.saveCpuFrequencyState(4,
                                        context.getString(R.string.demo_time_in_state_A57_before));
                            } else if (value == context.getResources().getInteger(
                                    R.integer.application_state_trigger_time_in_state_after)) {
                                TrepnUtils.saveCpuFrequencyState(0,
                                        context.getString(R.string.demo_time_in_state_A53_after));
                                TrepnUtils.saveCpuFrequencyState(4,
                                        context.getString(R.string.demo_time_in_state_A57_after));
                            }
                        }
                    } else {
                        ((ChangeTrackedSampler) sensor).sample();
                    }
                }

            }
        }
    }
}
