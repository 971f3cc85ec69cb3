/*
 * Reads the current cellular data activity on a worker thread and turns it into the data-state
 * sensor's value. DataStateListener starts one task per activity callback. The task reads and
 * writes the listener's shared dataState field and pushes the new value into the matching sensor
 * in the monitor's sensor map.
 */
package com.sysalix.trepn.collection;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.ChangeTrackedSampler;

class DataActivityTask implements Runnable {
    final DataStateListener listener;

    DataActivityTask(DataStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Short pause before reading. An interrupt during it ends the task without touching
            // any state.
            Thread.sleep(5);
            TelephonyManager telephonyManager = (TelephonyManager) listener.monitor.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int value = 0;
            // The callback's direction argument is never passed in; the activity is read fresh
            // here, so it reflects the state when the task runs.
            int state = telephonyManager.getDataActivity();
            if (listener.monitor.getContext() != null) {
                int id = listener.monitor.getContext().getResources()
                        .getInteger(R.integer.sensor_data_state);
                // Activity codes outside these five cases leave value at 0, which still passes the
                // value >= 0 test below.
                switch (state) {
                    case TelephonyManager.DATA_ACTIVITY_INOUT:
                        value = listener.monitor.getContext().getResources()
                                .getInteger(R.integer.state_data_connected_sending_and_receiving);
                        break;
                    case TelephonyManager.DATA_ACTIVITY_DORMANT:
                        value = listener.monitor.getContext().getResources()
                                .getInteger(R.integer.state_data_dormant);
                        break;
                    case TelephonyManager.DATA_ACTIVITY_IN:
                        value = listener.monitor.getContext().getResources()
                                .getInteger(R.integer.state_data_connected_receiving);
                        break;
                    case TelephonyManager.DATA_ACTIVITY_OUT:
                        value = listener.monitor.getContext().getResources()
                                .getInteger(R.integer.state_data_connected_sending);
                        break;
                    case TelephonyManager.DATA_ACTIVITY_NONE:
                        value = listener.monitor.getContext().getResources()
                                .getInteger(R.integer.state_data_connected);
                        break;
                }
                // Updates are dropped while the listener's dataState is zero or below. The field
                // starts at 0, so activity readings only reach the sensor after
                // onDataConnectionStateChanged has stored a positive value.
                if (id >= 0 && value >= 0 && listener.dataState > 0) {
                    listener.dataState = value;
                    AbstractSensor dataSensor = (AbstractSensor) listener.monitor.sensors.get(id);
                    if (dataSensor != null && dataSensor.supportsDelta()) {
                        ((ChangeTrackedSampler) dataSensor).setValue(listener.dataState);
                        ((ChangeTrackedSampler) dataSensor).sample();
                    }
                }
            }
        } catch (InterruptedException e) {
            // Do nothing.
        }
    }
}
