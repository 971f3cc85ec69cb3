/*
 * Listens for cellular data changes and keeps the data-state sensor's value in dataState.
 * Connection-state callbacks update dataState directly and push it to the sensor. Activity
 * callbacks hand off to a new DataActivityTask thread, which refines the state and shares the same
 * field.
 */
package com.sysalix.trepn.collection;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.ChangeTrackedSampler;

class DataStateListener extends PhoneStateListener {
    final SensorMonitor monitor;
    /**
     * Current data-state value, read and written both here and by DataActivityTask threads; it
     * starts at 0.
     */
    public int dataState;

    DataStateListener(SensorMonitor monitor) {
        this.monitor = monitor;
    }

    /*
     * (non-Javadoc)
     * @see android.telephony.PhoneStateListener#onDataActivity(int)
     */
    @Override
    public void onDataActivity(int direction) {
        // Each callback starts its own thread. The direction is not passed on, because the task
        // re-reads the activity itself.
        new Thread(new DataActivityTask(this)).start();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.telephony.PhoneStateListener#onDataConnectionStateChanged(int)
     */
    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        if (monitor.getContext() != null) {
            int id = monitor.getContext().getResources().getInteger(R.integer.sensor_data_state);
            switch (state) {
                case TelephonyManager.DATA_CONNECTED:
                    // A connected report only replaces a disconnected or connecting state. If
                    // dataState already holds a connected or activity-specific value it is kept,
                    // so repeated connected callbacks don't overwrite it.
                    if (dataState == monitor.getContext().getResources()
                            .getInteger(R.integer.state_data_disconnected)
                            || dataState == monitor.getContext().getResources()
                            .getInteger(R.integer.state_data_connecting)) {
                        dataState = monitor.getContext().getResources()
                                .getInteger(R.integer.state_data_connected);
                    }
                    break;
                case TelephonyManager.DATA_CONNECTING:
                    dataState = monitor.getContext().getResources()
                            .getInteger(R.integer.state_data_connecting);
                    break;
                case TelephonyManager.DATA_DISCONNECTED:
                    dataState = monitor.getContext().getResources()
                            .getInteger(R.integer.state_data_disconnected);
                    break;
                // A suspended connection is reported with the same value as a disconnected one.
                case TelephonyManager.DATA_SUSPENDED:
                    dataState = monitor.getContext().getResources()
                            .getInteger(R.integer.state_data_disconnected);
                    break;
            }
            // Unlike in DataActivityTask, a zero dataState is still pushed here; only negative
            // values are held back.
            if (id >= 0 && dataState >= 0) {
                AbstractSensor dataSensor = (AbstractSensor) monitor.sensors.get(id);
                if (dataSensor != null && dataSensor.supportsDelta()) {
                    ((ChangeTrackedSampler) dataSensor).setValue(dataState);
                    ((ChangeTrackedSampler) dataSensor).sample();
                }
            }
        }
    }
}
