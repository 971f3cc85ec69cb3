/*
 * Shows the latest value of each profiled metric on a SpeedometerView gauge. PresetBaseActivity
 * supplies the bus registration and the refresh thread while the screen is resumed. Each REFRESH
 * reads the statistics cache and binds the newest event of each series to the gauge on the UI
 * thread. ERROR shows an error dialog whose button records an exit error and closes the screen,
 * and SHOW_MAIN_ACTIVITY closes it directly.
 */
package com.sysalix.trepn.userinterface.preset;

import android.content.DialogInterface;
import android.os.Bundle;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.events.UiEvent;

import java.util.Collection;

public class MobileDataPowerMeterActivity extends PresetBaseActivity {
    private static final String TAG = MobileDataPowerMeterActivity.class.getSimpleName();

    @Override
    public void onUiCallbackMessage(UiEvent message) {
        super.onUiCallbackMessage(message);

        if (message == null) {
            // A null message is only logged, and only when TrepnLog.isMockSensor() is true.
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "The graph received a null UICallbackMessage.");
            }
        } else {
            switch (message.getState()) {

                case ERROR:
                    // Android dialogs must be shown from the UI thread, so the dialog is posted
                    // with runOnUiThread.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorDialogManager.getInstance().showErrorDialog(MobileDataPowerMeterActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ErrorDialogManager.getInstance().clearActiveErrors();
                                    ErrorDialogManager.getInstance().addExitError(MobileDataPowerMeterActivity.this);
                                    finish();
                                }
                            });
                        }
                    });
                    break;

                case REFRESH:
                    Collection<MetricSeries> allSeries = ProfilingManager.getInstance().getStatisticsCache().getSensorLineList();
                    // The gauge comes from the preset_mobile_data_power_meter layout set in
                    // onCreate. If the view is not found, the update is skipped.
                    final SpeedometerView view = (SpeedometerView)findViewById(R.id.speedometer);
                    
                    if (view != null) {
                        for (final MetricSeries series : allSeries) {
                            // SpeedometerView accepts every metric id, so each series is bound.
                            // Each bind cancels the previous needle animation, so the last series
                            // in the collection decides where the needle ends.
                            if (view.isDataPointEnabled(series.getSeriesId())) {
                                this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The read lock keeps the series from changing while its
                                        // last event is taken.
                                        series.lockRead();
                                        view.bindDataPoint(SensorManager.getInstance().getSensor(series.getSeriesId()), (TimedEvent) series.getLock().getLast());
                                        series.unlockRead();
                                    }
                                });
                            }
                        }
                    }
                    
                    break;

                case SHOW_MAIN_ACTIVITY:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preset_mobile_data_power_meter);
    }
}
